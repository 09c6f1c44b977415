/*
 * Runs the self-service maintenance feature in one activity that swaps among four screens: list,
 * details, new entry and image upload. switchViewType records the mode in mActiveType and rebuilds
 * both the title fragment and the body fragment in their two containers, so each switch replaces
 * mTitleFrag. Body fragments report back through the public setters, installing title-button
 * listeners and result callbacks, which onActivityResult routes by request code and current mode.
 * The back key and the title back buttons walk the same path: upload to details, details or new
 * entry to list, and list out of the activity.
 */
package com.belmevik.userapp.maintain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleImageTakeCallBack;
import com.belmevik.userapp.R;

import java.util.HashMap;
import java.util.Map;

public class ActAutoMaintain extends BaseActivity {
    /**
     * These are the mode values for mActiveType and switchViewType. Any other value leaves the
     * current fragments in place and makes the back key call finish().
     */
    public static final int TYPE_MAINTAIN_LSIT = 0;
    public static final int TYPE_MAINTAIN_DETAILS = 1;
    public static final int TYPE_MAINTAIN_NEW_INFO = 2;
    public static final int TYPE_MAINTAIN_UPLOAD = 3;
    /**
     * An OK result for this request code runs mSimpleImagePicBack.
     */
    final int VIEW_CAMERA = 103;
    int mActiveType = TYPE_MAINTAIN_LSIT;
    FragTitle mTitleFrag = null;
    /**
     * This is public so a fragment can fill it. setMaintainPic reads its BYID entry, so it must
     * hold the record before the switch to TYPE_MAINTAIN_UPLOAD.
     */
    public Map<String,Object> mDetailsMap = new HashMap<>();
    private String mAUID = "";
    /**
     * It starts true, but recvIntentData overwrites it with false whenever extras exist without an
     * "addble" key. It controls the add icon on the list and the 上传 button on the upload screen.
     */
    public Boolean mAddble = true;
    SimpleEditCallBack mSimpleEditCallBack = null;
    SimpleFuncListener mSimpleImagePicBack = null;
    SimpleImageTakeCallBack mAutoMaintainCamera = null;
    SimpleImageTakeCallBack mAutoMaintainViewPic = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_maintain);
        // Extras must be read before the first screen is built, because the list screen uses mAUID
        // and mAddble.
        recvIntentData();
        switchViewType(mActiveType);
    }
    private void recvIntentData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mAUID = b.getString("UserID","");
            mAddble = b.getBoolean("addble",false);
        }
    }

    public void switchViewType(int type) {
        mActiveType = type;
        switch (mActiveType) {
            case TYPE_MAINTAIN_LSIT:
                setMaintainLsit();
                break;
            case TYPE_MAINTAIN_DETAILS:
                setMaintainDetails();
                break;
            case TYPE_MAINTAIN_NEW_INFO:
                setMaintainNewInfo();
                break;
            case TYPE_MAINTAIN_UPLOAD:
                setMaintainPic();
                break;
        }
    }

    /**
     * Replaces the right-button listener on the title currently shown. Every switchViewType builds
     * a new FragTitle, so the listener lasts only until the next switch. It must be called only
     * after onCreate has built the first title.
     */
    public void setTitleListener(SimpleFuncListener listener){
        mTitleFrag.setNextImageButtonListener(listener);
    }

    private void setMaintainLsit() {
        mTitleFrag = FragTitle.newInstance("自助保养");
        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        if(mAddble)
            mTitleFrag.setRight(true, null, R.drawable.nav_add);
        // The add listener is attached whether or not mAddble set the add icon.
        mTitleFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                switchViewType(TYPE_MAINTAIN_NEW_INFO);
            }
        });
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActAutoMaintain.this);
            }
        });
        ComFunc.setupFragment(this,R.id.act_auto_maintain_flay_title,mTitleFrag);

        // A missing or empty UserID extra falls back to the logged-in user's id, so the list shows
        // that user's records unless another id was passed.
        FragAutoMaintainList bodyFrag = FragAutoMaintainList.newInstance(mAUID.isEmpty() ? GlobalData.getUserData("UserID") : mAUID);
        ComFunc.setupFragment(this,R.id.act_auto_maintain_flay_body,bodyFrag);
    }

    private void setMaintainDetails() {
        mTitleFrag = FragTitle.newInstance("保养详情");
        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                switchViewType(TYPE_MAINTAIN_LSIT);
            }
        });
        ComFunc.setupFragment(this,R.id.act_auto_maintain_flay_title,mTitleFrag);

        FragAutoMaintainDetails bodyFrag = FragAutoMaintainDetails.newInstance();
        ComFunc.setupFragment(this,R.id.act_auto_maintain_flay_body,bodyFrag);
    }


    private void setMaintainNewInfo() {
        mTitleFrag = FragTitle.newInstance("新增保养");
        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                switchViewType(TYPE_MAINTAIN_LSIT);
            }
        });
        // No listener is attached to 保存 here. setTitleListener attaches one to this title.
        mTitleFrag.setRight(true,"保存",null);
        ComFunc.setupFragment(this,R.id.act_auto_maintain_flay_title,mTitleFrag);

        FragAutoMaintainNewInfo bodyFrag = FragAutoMaintainNewInfo.newInstance();
        ComFunc.setupFragment(this,R.id.act_auto_maintain_flay_body,bodyFrag);
    }
    private void setMaintainPic() {
        mTitleFrag = FragTitle.newInstance("上传图片");
        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                switchViewType(TYPE_MAINTAIN_DETAILS);
            }
        });
        if(mAddble)
            mTitleFrag.setRight(true,"上传",null);
        ComFunc.setupFragment(this,R.id.act_auto_maintain_flay_title,mTitleFrag);

        // The upload fragment is keyed by the BYID stored in mDetailsMap, which is filled before
        // the details screen switches here.
        ComFunc.setupFragment(this,R.id.act_auto_maintain_flay_body, FragAutoMaintainUpload.newInstance(ComFunc.Obj2Str(mDetailsMap.get("BYID"))));
    }
    public void setMaintainUploadSimpleEditCallBack(SimpleFuncListener simpleEditCallBack) { mTitleFrag.setNextImageButtonListener(simpleEditCallBack);}
    /**
     * Both this setter and the one below store into the same mSimpleEditCallBack, so the later
     * call wins. onActivityResult delivers to it only while the mode is details or new entry.
     */
    public void setMaintainDetailsSimpleEditCallBack(SimpleEditCallBack callBack) { mSimpleEditCallBack = callBack; }
    public void setMaintainNewInfoSimpleEditCallBack(SimpleEditCallBack callBack) { mSimpleEditCallBack = callBack; }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled. A cancelled result reaches no listener.
        if (resultCode == RESULT_OK) {
            switch (requestCode)    // 特殊处理拍照结果
            {
                case VIEW_CAMERA: // 图片回调
                    if (mSimpleImagePicBack != null)
                        mSimpleImagePicBack.run();
                    break;
                case 203: {  // 拍照回调
                    if (mAutoMaintainCamera != null)
                        mAutoMaintainCamera.takeFin(data);
                    break;
                }
                case 204: // 查看图片回调
                    if(mAutoMaintainViewPic != null)
                        mAutoMaintainViewPic.takeFin(data);
                    break;
            }

            // This forwarding runs after the request-code switch for every request code, so a
            // camera result that carries extras also reaches the edit callback. ACT_NUM and
            // ACT_RES default to 0 and an empty string.
            if (data != null) {
                Bundle b = data.getExtras();
                if(mActiveType ==TYPE_MAINTAIN_DETAILS && mSimpleEditCallBack != null)
                    mSimpleEditCallBack.onEditCallback(b.getInt("ACT_NUM", 0), b.getString("ACT_RES", ""));
                if(mActiveType == TYPE_MAINTAIN_NEW_INFO && mSimpleEditCallBack != null)
                    mSimpleEditCallBack.onEditCallback(b.getInt("ACT_NUM", 0), b.getString("ACT_RES", ""));
            }
        }
    }

    public void setAutoMaintainCameraListener(SimpleImageTakeCallBack listener) {mAutoMaintainCamera = listener;}
    public void setAutoMaintainPicLisener(SimpleImageTakeCallBack listener) {mAutoMaintainViewPic = listener;}
    public void setAutoMaintainPicBackLisener(SimpleFuncListener listener) {mSimpleImagePicBack = listener;}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press navigates. Auto-repeat events from a held key are still consumed by
        // the return below but do nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            switch (mActiveType) {
                case TYPE_MAINTAIN_LSIT:
                    ComActFun.backAct4Flag(this);
                    break;
                case TYPE_MAINTAIN_DETAILS:
                    switchViewType(TYPE_MAINTAIN_LSIT);
                    break;
                case TYPE_MAINTAIN_NEW_INFO:
                    switchViewType(TYPE_MAINTAIN_LSIT);
                    break;
                case TYPE_MAINTAIN_UPLOAD:
                    switchViewType(TYPE_MAINTAIN_DETAILS);
                    break;
                default:
                    finish();
                    break;
            }
        }
        // Back key events are reported as handled; other keys go to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
