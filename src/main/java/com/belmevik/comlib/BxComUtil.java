/*
 * Looks up one entry in the user's company list by code or by name and returns the whole entry or
 * one field of it. The list is stored on the UserEntity from SharedPreUtil as a serialized string.
 * Each lookup deserializes it again into maps with the keys "Code", "Name" and "Logo". The
 * single-field getters return "" whenever the map lookup returns null.
 */
package com.belmevik.comlib;

import android.text.TextUtils;

import com.belmevik.comlib.InfoStorage.SerializableUtil;
import com.belmevik.comlib.InfoStorage.SharedPreUtil;
import com.belmevik.comlib.InfoStorage.UserEntity;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class BxComUtil {
    public static String getBxComCode2Pic(String bxCode) {
        Map<String, String> map = getBxComMap(bxCode);
        // For example, if no entry has the given code, the result is "" rather than null.
        return map != null ? ComFunc.Obj2Str(map.get("Logo")) : "";
    }

    public static String getBxComName(String bxCode) {
        Map<String, String> map = getBxComMap(bxCode);
        return map != null ? ComFunc.Obj2Str(map.get("Name")) : "";
    }

    /**
     * Returns the first map whose "Code" equals bxCode. It returns null if the stored string is
     * empty, if it fails to deserialize, or if nothing matches.
     */
    public static Map<String, String> getBxComMap(String bxCode) {
        UserEntity user = SharedPreUtil.getInstance().getUser();
        String bxComList = user.getBxComList();
        if (!TextUtils.isEmpty(bxComList)) {
            try {
                List<Map<String, String>> mBxComList = SerializableUtil.string2List(bxComList);
                if (mBxComList != null) {
                    for (Map<String, String> map : mBxComList) {
                        String code = ComFunc.Obj2Str(map.get("Code"));
                        if (TextUtils.equals(code, bxCode)) {
                            return map;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getBxComName2Code(String bxname) {
        Map<String, String> map = getBxComName2Map(bxname);
        return map != null ? ComFunc.Obj2Str(map.get("Code")) : "";
    }

    public static String getBxComPic(String bxname) {
        Map<String, String> map = getBxComName2Map(bxname);
        return map != null ? ComFunc.Obj2Str(map.get("Logo")) : "";
    }


    /**
     * Works the same way as getBxComMap, but compares the "Name" field. With duplicate names, the
     * earliest entry in the list wins.
     */
    public static Map<String, String> getBxComName2Map(String bxName) {
        UserEntity user = SharedPreUtil.getInstance().getUser();
        String bxComList = user.getBxComList();
        if (!TextUtils.isEmpty(bxComList)) {
            try {
                List<Map<String, String>> mBxComList = SerializableUtil.string2List(bxComList);
                if (mBxComList != null) {
                    for (Map<String, String> map : mBxComList) {
                        String name = ComFunc.Obj2Str(map.get("Name"));
                        if (TextUtils.equals(name, bxName)) {
                            return map;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
