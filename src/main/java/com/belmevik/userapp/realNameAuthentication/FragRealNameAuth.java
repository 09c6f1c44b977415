/*
 * Shows the stored verification details (real name, a masked ID number and the user's logo) for
 * states 1 to 3, and labels the status from the host activity's state code. When the state is 3,
 * it installs the bottom button action that switches the host back to the input form.
 */
package com.belmevik.userapp.realNameAuthentication;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

/**
 * 已实名认证的用户
 */

public class FragRealNameAuth extends BaseFragment {

    private ActAuthentication mActivity;
    private View view;
    private ImageView iconIv;
    private TextView nameTv;
    private TextView idCardTv;
    private TextView authStateTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be ActAuthentication, or the cast fails; the state read and the listener
        // assignment below depend on it.
        mActivity = (ActAuthentication) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_real_name_authentication, container, false);
        initView();
        setupData();
        return view;
    }

    private void setupData() {
        // 实名认证姓名
        nameTv.setText(GlobalData.getUserData("RealnameAuthRealname"));
        // 身份证号码
        String idCardNO = GlobalData.getUserData("RealnameAuthIDCardNO");
        // Only 18-character numbers are masked. The first two and last two characters stay and 14
        // asterisks replace the middle, so the result is still 18 long; any other length is shown
        // as stored.
        if (idCardNO.length() == 18) {
            idCardNO = idCardNO.substring(0, 2) + "**************" + idCardNO.substring(idCardNO.length() - 2, idCardNO.length());
        }
        idCardTv.setText(idCardNO);
        // 头像
        HttpDownLoadPic.downLoadLogo(mActivity, GlobalData.getUserData("Logo"), "Logo", new OnDownLoadFin() {
            @Override
            public void run(Bitmap resBmp) {
                iconIv.setImageBitmap(NewStyleBmp.cretaBmp(resBmp, 0));
            }
        });
    }

    private void initView() {
        iconIv = (ImageView) view.findViewById(R.id.frag_real_name_auth_icon);
        nameTv = (TextView) view.findViewById(R.id.frag_real_name_auth_name);
        idCardTv = (TextView) view.findViewById(R.id.frag_real_name_auth_id_card);
        authStateTv = (TextView) view.findViewById(R.id.frag_real_name_auth_state);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so authStateTv exists. switchBodyType stores the state before
        // adding this fragment, so the value here is current.
        switch (mActivity.mRealNameAuthState) {
            case 1://正在审核
                authStateTv.setText("正在审核");
                break;

            case 2://认证成功
                authStateTv.setText("认证成功");
                break;

            case 3://认证失败
                authStateTv.setText("认证失败");
                // Replaces the host's button action. States 1 and 2 leave the action as it is,
                // since the host hides the button for them.
                mActivity.listener = new SimpleFuncListener() {
                    @Override
                    public void run() {
                        mActivity.switchBodyType(0);
                    }
                };
                break;

            default:
                break;
        }
    }
}
