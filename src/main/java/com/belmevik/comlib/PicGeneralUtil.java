/*
 * Uploads a picture in two steps. uploadPic first sends the local image file to the image server
 * and keeps the full-size and thumbnail URLs built from its XML reply. A register call then posts
 * that URL pair, together with record fields, to one API action through the SyncPicHttpConn
 * singleton, and succeeds only when the resulting ErrorCode is 0. Every register call except
 * modifyBxIdPicUrlNoUpload returns false without a request until uploadPic has stored both URLs,
 * so the order of calls matters.
 */
package com.belmevik.comlib;

import android.content.Context;

import com.belmevik.http.XmlItemData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The context, data map, user id and type come from the constructor; both URL fields start null
 * and are only set by a parsed reply in uploadPic.
 */
public class PicGeneralUtil {
    private Context mContext = null;
    private Map<String, Object> mDataSet = null;
    private String bigPicUrl = null;
    private String smallPicUrl = null;

    String mUserId = null;
    String mType = null;

    /**
     * mType is sent as ImageType by the quick, Bx, Auto, LPN and VIN calls; mUserId is used by
     * uploadQuickPicUrl and firstUploadAccVehicleUrl.
     */
    public PicGeneralUtil(Context context, Map<String, Object> dataSet, String userID, String type) {
        mContext = context;
        mDataSet = dataSet;
        mUserId = userID;
        mType = type;
    }

    /**
     * Null until uploadPic has parsed a reply carrying the image URLs.
     */
    public String getSmallPicUrl() {
        return smallPicUrl;
    }

    /**
     * Requires both a data set and a context; the local file path is read from the "ImagePic"
     * entry through ComFunc.Obj2Str and handed to UploadPicUtil together with the upload address.
     */
    public boolean uploadPic() {
        boolean bRet =false;

        if (mDataSet == null)
            return bRet;

        if (mContext == null)
            return bRet;

        bRet = true;

        String picFile = ComFunc.Obj2Str(mDataSet.get("ImagePic"));
        String res = UploadPicUtil.getInstance().uploadFile(picFile, "http://image.example/ImgAPI.aspx");
        if (res != null) {
            try {
                // The reply text is turned into UTF-8 bytes and parsed as XML, collecting the
                // "Prop" items into Items; a nonzero ErrorCode makes the upload count as failed
                // and leaves both URL fields unchanged.
                XmlItemData mItemData = new XmlItemData(new ByteArrayInputStream(res.getBytes("UTF-8")), "Prop");
                Map<String, Object> dataSet = mItemData.Items;
                if (mItemData.ErrorCode != 0) {
                    bRet = false;
                    return bRet;
                }

                // Each stored URL is the reply's "web" base joined to a relative path: the base
                // plus BigImg gives the full-size URL, and the base plus SmallImg gives the
                // thumbnail.
                bigPicUrl = dataSet.get("web").toString() + dataSet.get("BigImg").toString();
                smallPicUrl = dataSet.get("web").toString() + dataSet.get("SmallImg").toString();
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();

                bRet = false;
                return bRet;
            }
        }

        return bRet;
    }

    /**
     * Links the uploaded pair to the user id and type alone, through oalapp_AddInsuImage on the
     * InsuranceSnap endpoint.
     */
    public boolean uploadQuickPicUrl() {
        boolean bRet = false;
        // This guard appears in each register call that relies on uploadPic: with either URL
        // missing, false is returned before any request is made.
        if (bigPicUrl == null || smallPicUrl == null)
            return bRet;

        Map<String, String> postSet=new HashMap<>();
        postSet.put("UserID", ""+mUserId);
        postSet.put("ImageType", mType);
        postSet.put("Image", bigPicUrl);
        postSet.put("Thumb", smallPicUrl);

        // The request goes through a shared singleton, and its outcome is read back from that
        // singleton's mItemData after UploadPicConnect returns; the register calls below follow
        // the same pattern.
        SyncPicHttpConn.getInstance().UploadPicConnect(GlobalData.linkApiUrl() + "InsuranceSnap/API", "oalapp_AddInsuImage", postSet);
        int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;
        if (errorCode == 0) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Creates an image record under a BxID through oalapp_CreateBxImage3, labelled by typeName and
     * sent with an empty remark.
     */
    public boolean uploadBxIdPicUrl(String bxId, String typeName, Boolean isSales) {
        boolean bRet = false;
        if (bigPicUrl == null || smallPicUrl == null)
            return bRet;

        Map<String, String> postSet = new HashMap<>();
        postSet.put("BxID", ""+bxId);
        postSet.put("ImageType", mType);
        postSet.put("TypeName", typeName);
        postSet.put("Image", bigPicUrl);
        postSet.put("Thumb", smallPicUrl);
        postSet.put("Remark", "");

        SyncPicHttpConn.getInstance().UploadPicConnect(GlobalData.linkApiUrl() + "InsuranceSnap/API", "oalapp_CreateBxImage3", postSet);
        int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;
        if (errorCode == 0) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Posts URLs the caller already has: the parameters shadow the fields of the same names, so
     * the values passed in are sent and no uploadPic call is needed first.
     */
    public boolean modifyBxIdPicUrlNoUpload(String bxId, String typeName, String bigPicUrl, String smallPicUrl) {
        boolean bRet = false;

        Map<String, String> postSet = new HashMap<>();
        postSet.put("BxID", ""+bxId);
        postSet.put("ImageType", mType);
        postSet.put("TypeName", typeName);
        postSet.put("Image", bigPicUrl);
        postSet.put("Thumb", smallPicUrl);
        postSet.put("Remark", "");

        SyncPicHttpConn.getInstance().UploadPicConnect(GlobalData.linkApiUrl() + "InsuranceSnap/API", "oalapp_CreateBxImage3", postSet);
        int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;
        if (errorCode == 0) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Sends the newly uploaded pair for the image ImageID within a BxID through
     * oalapp_ExtBxImage3.
     */
    public boolean modifyBxIdPicUrl(String bxId, String ImageId, String typeName, Boolean isSales) {
        boolean bRet = false;
        if (bigPicUrl == null || smallPicUrl == null)
            return bRet;

        Map<String, String> postSet=new HashMap<>();
        postSet.put("BxID", ""+bxId);
        postSet.put("ImageID", ""+ImageId);
        postSet.put("ImageType", mType);
        postSet.put("TypeName", typeName);
        postSet.put("Image", bigPicUrl);
        postSet.put("Thumb", smallPicUrl);
        postSet.put("Remark", "");

        SyncPicHttpConn.getInstance().UploadPicConnect(GlobalData.linkApiUrl() + "InsuranceSnap/API", "oalapp_ExtBxImage3", postSet);
        int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;
        if (errorCode == 0) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Same shape as the Bx create call, but keyed by ID on the Auto endpoint through
     * oalapp_CreateAutoImage3.
     */
    public boolean uploadAutoIdPicUrl(String autoId, String typeName) {
        boolean bRet = false;
        if (bigPicUrl == null || smallPicUrl == null)
            return bRet;

        Map<String, String> postSet = new HashMap<>();
        postSet.put("ID", ""+autoId);
        postSet.put("ImageType", mType);
        postSet.put("TypeName", typeName);
        postSet.put("Image", bigPicUrl);
        postSet.put("Thumb", smallPicUrl);
        postSet.put("Remark", "");

        SyncPicHttpConn.getInstance().UploadPicConnect(GlobalData.linkApiUrl() + "Auto/API", "oalapp_CreateAutoImage3", postSet);
        int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;
        if (errorCode == 0) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Auto counterpart of modifyBxIdPicUrl; here the record key is AutoID, while the Auto create
     * call uses ID.
     */
    public boolean modifyAutoIdPicUrl(String autoId, String ImageId, String typeName) {
        boolean bRet = false;
        if (bigPicUrl == null || smallPicUrl == null)
            return bRet;

        Map<String, String> postSet=new HashMap<>();
        postSet.put("AutoID", ""+autoId);
        postSet.put("ImageID", ""+ImageId);
        postSet.put("ImageType", mType);
        postSet.put("TypeName", typeName);
        postSet.put("Image", bigPicUrl);
        postSet.put("Thumb", smallPicUrl);
        postSet.put("Remark", "");

        SyncPicHttpConn.getInstance().UploadPicConnect(GlobalData.linkApiUrl() + "Auto/API", "oalapp_ExtAutoImage3", postSet);
        int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;
        if (errorCode == 0) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Besides the URLs under IMGURL_N and IMGURL_S, this posts AutoNO, the remark, time, address,
     * LNG and LAT, and province, city and district names, with the constructor's user id as AUID.
     */
    public boolean firstUploadAccVehicleUrl(String autoNO, String autoRemark, String accTime, String accAddress, String lng, String lat, String province, String city, String district) {
        boolean bRet = false;
        if (bigPicUrl == null || smallPicUrl == null)
            return bRet;

        Map<String, String> postSet=new HashMap<>();
        postSet.put("AUID", mUserId);
        postSet.put("AutoNO", autoNO);
        postSet.put("AutoRemark", autoRemark);
        postSet.put("IMGURL_N", bigPicUrl);
        postSet.put("IMGURL_S", smallPicUrl);

        postSet.put("AccTime", accTime);
        postSet.put("AccAddress", accAddress);
        postSet.put("LNG", lng);
        postSet.put("LAT", lat);

        postSet.put("ProvinceName", province);
        postSet.put("CityName", city);
        postSet.put("DistrictName", district);

        SyncPicHttpConn.getInstance().UploadPicConnect(GlobalData.linkApiUrl() + "Accident/API", "oalapp_AccidentIMGCreateFirst3", postSet);
        int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;
        if (errorCode == 0) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Adds another image to an existing accident given AccID and AutoID, with no time or location
     * fields.
     */
    public boolean uploadAccVehicleUrl(String accID, String autoID, String autoNO, String autoRemark) {
        boolean bRet = false;
        if (bigPicUrl == null || smallPicUrl == null)
            return bRet;

        Map<String, String> postSet = new HashMap<>();
        postSet.put("AccID", accID);
        postSet.put("AutoID", autoID);
        postSet.put("AutoNO", autoNO);
        postSet.put("AutoRemark", autoRemark);
        postSet.put("IMGURL_N", bigPicUrl);
        postSet.put("IMGURL_S", smallPicUrl);

        SyncPicHttpConn.getInstance().UploadPicConnect(GlobalData.linkApiUrl() + "Accident/API", "oalapp_AccidentIMGCreate3", postSet);
        int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;
        if (errorCode == 0) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Sends only the new URL pair for the accident image IMGID.
     */
    public boolean modifyAccVehicleUrl(String imgID) {
        boolean bRet = false;
        if (bigPicUrl == null || smallPicUrl == null)
            return bRet;

        Map<String, String> postSet=new HashMap<>();
        postSet.put("IMGID", imgID);
        postSet.put("IMGURL_N", bigPicUrl);
        postSet.put("IMGURL_S", smallPicUrl);

        SyncPicHttpConn.getInstance().UploadPicConnect(GlobalData.linkApiUrl() + "Accident/API", "oalapp_AccidentIMGModify3", postSet);
        int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;
        if (errorCode == 0) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Sends the uploaded image as IDCardIMG plus the thumbnail, using the userID argument rather
     * than mUserId, together with the name and IDCardNO given.
     */
    public boolean uploadIDCardPicUrl(String userID, String realName, String idCardNO) {
        boolean bRet = false;
        if (bigPicUrl == null || smallPicUrl == null)
            return bRet;

        Map<String, String> postSet=new HashMap<>();
        postSet.put("UserID", userID);
        postSet.put("Realname", realName);
        postSet.put("IDCardNO", idCardNO);
        postSet.put("IDCardIMG", bigPicUrl);
        postSet.put("Thumb", smallPicUrl);

        SyncPicHttpConn.getInstance().UploadPicConnect(GlobalData.linkApiUrl() + "InsUser/API", "oalapp_UserRealnameAuthApply3", postSet);
        int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;
        if (errorCode == 0) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Keyed by LPN instead of BxID on the same oalapp_CreateBxImage3 action.
     */
    public boolean uploadLpnPicUrl(String lpn, String typeName, Boolean isSales) {
        boolean bRet = false;
        if (bigPicUrl == null || smallPicUrl == null)
            return bRet;

        Map<String, String> postSet = new HashMap<>();
        postSet.put("LPN", ""+lpn);
        postSet.put("ImageType", mType);
        postSet.put("TypeName", typeName);
        postSet.put("Image", bigPicUrl);
        postSet.put("Thumb", smallPicUrl);

        // isSales is unboxed here, so it must not be null; when false, the logged-in UserID from
        // GlobalData is added to the post.
        if (!isSales) {
            postSet.put("UserID", GlobalData.getUserData("UserID"));
        }

        SyncPicHttpConn.getInstance().UploadPicConnect(GlobalData.linkApiUrl() + "InsuranceSnap/API", "oalapp_CreateBxImage3", postSet);
        int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;
        if (errorCode == 0) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Keyed by VIN through oalapp_AddBxImage2, with the same UserID rule as the LPN call.
     */
    public boolean uploadVinPicUrl(String vin, String typeName, Boolean isSales) {
        boolean bRet = false;
        if (bigPicUrl == null || smallPicUrl == null)
            return bRet;

        Map<String, String> postSet = new HashMap<>();
        postSet.put("VIN", ""+vin);
        postSet.put("ImageType", mType);
        postSet.put("TypeName", typeName);
        postSet.put("Image", bigPicUrl);
        postSet.put("Thumb", smallPicUrl);

        if (!isSales) {
            postSet.put("UserID", GlobalData.getUserData("UserID"));
        }

        SyncPicHttpConn.getInstance().UploadPicConnect(GlobalData.linkApiUrl() + "InsuranceSnap/API", "oalapp_AddBxImage2", postSet);
        int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;
        if (errorCode == 0) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Product image on the ProductCenter endpoint, keyed by ProID, with TypeName fixed to
     * "picture" and a fixed remark string.
     */
    public boolean uploadProducePicUrl(String productId) {
        boolean bRet = false;
        if (bigPicUrl == null || smallPicUrl == null)
            return bRet;

        Map<String, String> postSet=new HashMap<>();
        postSet.put("ProID", ""+productId);
        postSet.put("TypeName", "picture");
        postSet.put("Image", bigPicUrl);
        postSet.put("Thumb", smallPicUrl);
        postSet.put("Remark", "备注");

        SyncPicHttpConn.getInstance().UploadPicConnect(GlobalData.linkApiUrl() + "ProductCenter/API", "oalapp_AddProductImage", postSet);
        int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;
        if (errorCode == 0) {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Keyed by BYID on the BaoYang endpoint through oalapp_AddByImage, with fixed TypeName and
     * Remark strings and Type "3".
     */
    public boolean uploadAutoMaintainPicUrl(String BYId) {
        boolean bRet =false;

        if (bigPicUrl == null || smallPicUrl == null)
            return bRet;

        Map<String, String> postSet=new HashMap<>();
        postSet.put("BYID", ""+BYId);
        postSet.put("TypeName", "保养图片");
        postSet.put("Type", "3");
        postSet.put("Image", bigPicUrl);
        postSet.put("Thumb", smallPicUrl);
        postSet.put("Remark", "备注");

        SyncPicHttpConn.getInstance().UploadPicConnect(GlobalData.linkApiUrl() + "BaoYang/API", "oalapp_AddByImage", postSet);
        int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;
        if (errorCode == 0) {
            bRet = true;
        }

        return bRet;
    }
}
