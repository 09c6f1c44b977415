/*
 * Keeps one UserEntity in a private preferences file as Base64 text of its Java serialization.
 * getUser and putUser share that encoding, so a change to one must be matched in the other. The
 * single instance is created by initSharedPreference; getInstance returns null until then, and a
 * second init replaces it.
 */
package com.belmevik.comlib.InfoStorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 保存当前用户的 UserEntity：序列化后 Base64 存在 SharedPreferences 中。
 * 使用前须在 Application 中调用 initSharedPreference。
 */
public class SharedPreUtil {
    private static final String FILE_NAME = "user_info";
    private static final String KEY_USER = "user";

    private static SharedPreUtil instance;
    private SharedPreferences mSp;

    private SharedPreUtil(Context context) {
        mSp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void initSharedPreference(Context context) {
        instance = new SharedPreUtil(context);
    }

    public static SharedPreUtil getInstance() {
        return instance;
    }

    /**
     * 没有保存过或读取失败时返回新的空 UserEntity
     */
    public UserEntity getUser() {
        // The empty default marks "never saved" and skips decoding; a decode or class failure is
        // logged and also ends in a new empty UserEntity.
        String str = mSp.getString(KEY_USER, "");
        if (!str.isEmpty()) {
            try {
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.DEFAULT)));
                UserEntity user = (UserEntity) ois.readObject();
                ois.close();
                return user;
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return new UserEntity();
    }

    public void putUser(UserEntity user) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(user);
            oos.close();
            // apply updates the in-memory preferences at once and writes to disk in the
            // background; a serialization failure leaves the stored user unchanged.
            mSp.edit().putString(KEY_USER, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录时删除保存的用户
     */
    public void DeleteUser() {
        // After this, getUser finds the empty default and returns a new UserEntity.
        mSp.edit().remove(KEY_USER).apply();
    }
}
