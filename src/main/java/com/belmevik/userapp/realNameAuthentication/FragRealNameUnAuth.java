/*
 * Collects the user's real name, ID number and an ID photo, then uploads them in the background.
 * Tapping the photo offers camera or gallery; the fragment registers a picture callback with the
 * host, and the host's onActivityResult delivers the bitmap, which is rescaled to a named JPEG
 * whose path is kept in mResFile. The host's bottom button runs checkData and, when it passes,
 * starts FirstUploadIdCard, which first uploads the picture and then submits the name and ID
 * number. While the task runs, setupState locks the button and picture and shows a spinner.
 */
package com.belmevik.userapp.realNameAuthentication;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ComSrcFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.IDCardUtil;
import com.belmevik.comlib.ImageFunc;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.PicGeneralUtil;
import com.belmevik.comlib.ScalePicture;
import com.belmevik.comlib.SyncPicHttpConn;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 未实名认证的用户
 */

public class FragRealNameUnAuth extends BaseFragment {
    private ActAuthentication mActivity;
    private View view;
    private EditText etName;
    private EditText etIdCard;
    private ImageView idcardImg;
    private SwipeRefreshLayout mSwipe;
    /**
     * True while an upload runs; uploadImg2Server refuses to start another.
     */
    private boolean mAsyncFlag;
    /**
     * Path of the last prepared photo. It stays empty until one is picked, and checkData rejects
     * an empty path.
     */
    private String mResFile;
    /**
     * Filled by checkData and read by the background task, so checkData must run first.
     */
    private String nameStr;
    private String idCardNoStr;
    FirstUploadIdCard mFirstAsync;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (ActAuthentication) getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_real_name_unauthentication, container, false);
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListener();
    }

    private void initListener() {
        idcardImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] items = new String[]{"选择拍照", "选择相册"};
                new AlertDialog.Builder(mActivity)
                        .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                // Item 0 is the camera and any other item the gallery. Both
                                // register the same callback, which turns the returned bitmap into
                                // the stored photo.
                                if (which == 0) {
                                    ImageFunc.takeCamera(mActivity, ActAuthentication.TAKE_CAMERA);
                                    mActivity.setCameraResultUri(new ActAuthentication.SimlpeCameraResult() {
                                        @Override
                                        public void sendCameraResultUri(Bitmap dealBmp) {
                                            buildSinglePicData(dealBmp);
                                        }
                                    });
                                } else {
                                    ImageFunc.pickPictrue(mActivity, ActAuthentication.VIEW_PIC);
                                    mActivity.setCameraResultUri(new ActAuthentication.SimlpeCameraResult() {
                                        @Override
                                        public void sendCameraResultUri(Bitmap dealBmp) {
                                            buildSinglePicData(dealBmp);
                                        }
                                    });
                                }
                            }
                        }).show();
            }
        });

        // Overwrites whatever action the host's button had, such as the reapply action from the
        // status view.
        mActivity.listener = new SimpleFuncListener() {
            @Override
            public void run() {
                if (checkData()) {
                    uploadImg2Server(mResFile);
                }
            }
        };
    }

    private void buildSinglePicData(Bitmap dealBmp) {
        String photoaName = makePhotoName();
        // The bitmap is scaled to 800 by 600 and written under the null-subfolder picture path
        // with the generated name.
        ScalePicture scalePic = ScalePicture.getInstance();
        scalePic.setDealBmp(dealBmp);
        scalePic.setPicSize(800, 600);
        scalePic.transPhoto(photoaName, ComSrcFunc.getPicPath(mActivity, null), getResources());

        // The preview and the upload both use this path in the "Image" subfolder with a .jpg
        // suffix.
        mResFile = ComSrcFunc.getPicPath(mActivity, "Image") + photoaName + ".jpg";
        if (mResFile != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(mResFile);
            idcardImg.setImageBitmap(bitmap);
        }
    }

    private void uploadImg2Server(String resFile) {
        if (!NetUtils.isConnected(mActivity)) {
            ToastUtil.showToast(mActivity, mNoNetwork);
        } else {
            // A tap while an upload runs is ignored; the button is also disabled during that time.
            if (!mAsyncFlag) {
                mFirstAsync = new FirstUploadIdCard(resFile);
                mFirstAsync.execute();
            }
        }
    }

    private void setupState(boolean asyncFlag) {
        mAsyncFlag = asyncFlag;
        // Null text keeps the button label, so only its enabled state flips, opposite to busy.
        mActivity.setupBottomActive(!asyncFlag, null);
        mSwipe.setRefreshing(asyncFlag);
        idcardImg.setClickable(!asyncFlag);
    }

    private String makePhotoName() {
        // The name joins "idCard", a 17-digit timestamp down to milliseconds and the UnitID with
        // plus signs, so photos taken in different milliseconds get different names.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        String timeStr = formatter.format(new Date());

        String str = "idCard" + "+" + timeStr + "+" + GlobalData.getUserData("UnitID");

        return str;
    }

    class FirstUploadIdCard extends AsyncTask<Void, Void, Boolean> {
        private Map<String, Object> mDataSet;
        private String mResFile;
        PicGeneralUtil picUtil;

        public FirstUploadIdCard(String resFile) {
            mResFile = resFile;
            mDataSet = new HashMap<>();
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the work, locking the UI and putting the photo path
            // under the key "ImagePic".
            setupState(true);
            mDataSet.put("ImagePic", mResFile);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            picUtil = new PicGeneralUtil(mActivity, mDataSet, GlobalData.getUserData("UserID"), "1");
            // The ID details are submitted only if the picture upload returned true, because &&
            // stops at the first false.
            return picUtil.uploadPic() && picUtil.uploadIDCardPicUrl(GlobalData.getUserData("UserID"), nameStr, idCardNoStr);
        }

        @Override
        protected void onPostExecute(Boolean succeed) {
            super.onPostExecute(succeed);
            // The UI is unlocked whatever the outcome.
            setupState(false);

            // The error code comes from the shared connection singleton's last item data, not from
            // this task's result.
            int errorCode = SyncPicHttpConn.getInstance().mItemData.ErrorCode;
            if (!succeed || errorCode != 0) {
                // Codes 11, 12, 13 and 55 each show a dialog. Any other failure, including a false
                // result with code 0, shows nothing.
                switch (errorCode) {
                    case 11:
                        ComFunc.showTxtChkDlg(mActivity, "实名认证", "用户信息不存在");
                        break;

                    case 12:
                        ComFunc.showTxtChkDlg(mActivity, "实名认证", "实名认证正在审核中");
                        break;

                    case 13:
                        ComFunc.showTxtChkDlg(mActivity, "实名认证", "用户已经实名认证");
                        break;

                    case 55:
                        ComFunc.showTxtChkDlg(mActivity, "实名认证", "认证失败");
                        break;

                    default:
                        break;
                }
            } else {
                ToastUtil.showToast(mActivity, "上传成功");
                // On success the screen closes through the host's back handling.
                mActivity.onBackPressed();
            }
        }
    }

    /**
     * Checks the name, then the ID number, then the photo, and stops at the first problem. It
     * shows a dialog for a missing name or photo, leaves the ID check to IDCardUtil.validateIDNum,
     * and returns true only when all three pass.
     */
    private boolean checkData() {
        boolean flag = false;
        nameStr = etName.getText().toString();
        idCardNoStr = etIdCard.getText().toString();
        if (TextUtils.isEmpty(nameStr)) {
            ComFunc.showTxtChkDlg(mActivity, "实名认证", "真实姓名为空！");
        } else if (IDCardUtil.validateIDNum(idCardNoStr, mActivity, "实名认证")) {
            if (TextUtils.isEmpty(mResFile)) {
                ComFunc.showTxtChkDlg(mActivity, "实名认证", "请先选择证件照片");
            } else {
                flag = true;
            }
        }


        return flag;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.frag_real_name_unauth_swipe);
        // Pull-to-refresh is disabled; the layout serves only as a busy indicator through
        // setRefreshing.
        mSwipe.setEnabled(false);
        etName = (EditText) view.findViewById(R.id.frag_real_name_unauth_name_et);
        etIdCard = (EditText) view.findViewById(R.id.frag_real_name_unauth_idcard_et);
        idcardImg = (ImageView) view.findViewById(R.id.frag_real_name_unauth_idcard_img);
        // 初始化图片为4:3规格
        idcardImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the height is set only on the first layout pass.
                idcardImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                ViewGroup.LayoutParams layoutParams = idcardImg.getLayoutParams();
                // Height is three quarters of the measured width; for example, 800 wide gives 600
                // high.
                layoutParams.height = idcardImg.getWidth() * 3 / 4;
                idcardImg.setLayoutParams(layoutParams);
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancelling with interruption stops the upload when the fragment leaves its host, and
        // AsyncTask then skips onPostExecute.
        if (mFirstAsync != null && !mFirstAsync.isCancelled()) {
            mFirstAsync.cancel(true);
        }
    }
}
