/*
 * Shows one vehicle service page. It has an optional two-tab title, a content image from the host
 * activity chosen by tab index and scaled to the container's width, and a call button. The call
 * button asks for confirmation, dials a fixed number, and posts a service request record.
 * newInstance stores the tab strings as arguments, onCreate reads them, and onCreateView binds the
 * views. onActivityCreated then sets up the title, defers the first image until layout, and wires
 * the button. The host's mActiveType picks both the service code and the service name that are
 * sent.
 */
package com.belmevik.userapp.vehiclesev;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.dialog.DlgTextSelcet;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.ActVehicleSevAgent;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FragVehicleSevGeneral extends Fragment {
    //标题左右字串

    private String mStrLeft;
    /**
     * Tab titles from the arguments; the tabs are shown only when both are non-empty, otherwise
     * the title bar is hidden.
     */
    private String mStrRight;
    private TextView mTextLeft;
    private TextView mTextRight;
    private ImageView mImgLeft;
    private ImageView mImgRight;
    private RelativeLayout mRlayLeft;
    private RelativeLayout mRlayRight;
    private RelativeLayout mRlayTitle;
    //画面内容
    private RelativeLayout mRlayContext;
    /**
     * Created in code rather than the layout, and re-added to mRlayContext each time the tab
     * changes.
     */
    private ImageView mImgContext;

    /**
     * Set in onAttach; supplies the image array, the active service index and the labels.
     */
    ActVehicleSevAgent mActivity = null;

    //服务类型
    private int[] mSevType = new int[]{
            4, //汽车转籍
            5, //上牌
            6, //过户
            8, //车辆查验预约
            9, //理赔流程
            10, //临牌
    };

    private Button mBtnTel;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Passing the strings through arguments lets the system recreate the fragment with them
     * through the empty constructor.
     */
    public static FragVehicleSevGeneral newInstance(String param1, String param2) {
        FragVehicleSevGeneral fragment = new FragVehicleSevGeneral();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public FragVehicleSevGeneral() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the constructor directly; both
        // strings then stay null.
        if (getArguments() != null) {
            mStrLeft = getArguments().getString(ARG_PARAM1);
            mStrRight = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View xmlView = inflater.inflate(R.layout.frag_vehicle_sev_general, container, false);

        mRlayTitle = (RelativeLayout) xmlView.findViewById(R.id.frag_vehicle_sev_general_rlay_title);
        mRlayLeft = (RelativeLayout) xmlView.findViewById(R.id.frag_vehicle_sev_general_rlay_left);
        mRlayRight = (RelativeLayout) xmlView.findViewById(R.id.frag_vehicle_sev_general_rlay_right);
        mTextLeft = (TextView) xmlView.findViewById(R.id.frag_vehicle_sev_general_tv_left);
        mTextRight = (TextView) xmlView.findViewById(R.id.frag_vehicle_sev_general_tv_right);
        mImgLeft = (ImageView) xmlView.findViewById(R.id.frag_vehicle_sev_general_img_left);
        mImgRight = (ImageView) xmlView.findViewById(R.id.frag_vehicle_sev_general_img_right);

        mRlayContext = (RelativeLayout) xmlView.findViewById(R.id.frag_vehicle_sev_general_rlay);
        mImgContext = new ImageView(getActivity());

        mBtnTel = (Button) xmlView.findViewById(R.id.frag_vehicle_sev_general_btn);
        return xmlView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setTitleText();
        // Posting defers the work until after layout. Before layout getWidth returns 0, which
        // would make the image height 0.
        mRlayContext.post(new Runnable() {
            @Override
            public void run() {
                // The page opens on the left tab's image, index 0.
                setImgContext(0);
            }
        });
        setConsultBtn();
    }

    private void setTitleText(){
        if(!mStrLeft.isEmpty() && !mStrRight.isEmpty()){
            if(mTextLeft != null){
                mTextLeft.setText(mStrLeft);
                // Clears the left indicator's image so it is drawn only by the background that
                // setImg sets.
                mImgLeft.setImageResource(0);
            }
            if(mTextRight != null)  mTextRight.setText(mStrRight);
            if(mRlayLeft != null)
                mRlayLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The left tab shows image index 0 and the right tab index 1.
                        setImg(true);
                        setImgContext(0);
                    }
                });
            if(mRlayRight != null)
                mRlayRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setImg(false);
                        setImgContext(1);
                    }
                });
            // The left tab starts selected.
            setImg(true);
        }else {
            mRlayTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Both indicators first get the line background and the active text color, then the unselected
     * side loses its line and turns light black. For example, true keeps the left tab highlighted
     * and dims the right.
     */
    private void setImg(Boolean isFlag){
        if(mImgLeft != null && mImgRight != null){
            mImgLeft.setBackgroundResource(R.drawable.img_vehicle_sev_line);
            mImgRight.setBackgroundResource(R.drawable.img_vehicle_sev_line);
            //设置左右文字颜色
            mTextLeft.setTextColor(getActivity().getResources().getColor(R.color.color_active));
            mTextRight.setTextColor(getActivity().getResources().getColor(R.color.color_active));
        }

        if(isFlag) {
            mImgRight.setBackgroundResource(0);
            //设置右字黑色
            mTextRight.setTextColor(getActivity().getResources().getColor(R.color.color_lightblack));
        }
        else{
            mImgLeft.setBackgroundResource(0);
            //设置左字黑色
            mTextLeft.setTextColor(getActivity().getResources().getColor(R.color.color_lightblack));
        }
    }

    private void setImgContext(int index){
        if(mImgContext != null){
            mImgContext.setImageResource(mActivity.mImgContext[index]);
            // The bitmap is decoded only to read its pixel size for the aspect ratio.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mActivity.mImgContext[index]);
            int width = bitmap.getWidth();
            int height= bitmap.getHeight();
            int rlayWidth = mRlayContext.getWidth();
            // The height keeps the image's aspect ratio at the container's width. For example, a
            // 750x1500 bitmap in a 1080-wide container gets 1080*1500/750 = 2160. Multiplying
            // before dividing avoids integer truncation of the ratio.
            RelativeLayout.LayoutParams rlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(rlayWidth * height / width));
            // Clearing first is needed because adding a view that already has a parent throws
            // IllegalStateException.
            mRlayContext.removeAllViews();
            mRlayContext.addView(mImgContext, rlayParams);
        }
    }

    //设置拨打电话按钮
    private void setConsultBtn(){
        if(mBtnTel != null){
            mBtnTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog();
                }
            });
        }
    }

    //拨打电话提示对话框
    public void showDialog(){
        DlgTextSelcet dialog = new DlgTextSelcet(getActivity());
        dialog.setTitleText("提示");
        dialog.setBodyText("您确定拨打 4000000000 咨询电话？");
        // On confirm it dials first and then records the request. ACTION_CALL places the call
        // directly and needs the CALL_PHONE permission.
        dialog.setRightButton("呼叫", new SimpleFuncListener() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
                startActivity(intent);
                carSevHttp();
            }
        });
        dialog.setLeftButton("取消", null);
        dialog.show();
    }

    //提交用户申请服务记录
    public void carSevHttp(){
        // Caller details come from GlobalData. Type is the mSevType code at the host's
        // mActiveType, and TypeName is the grid label at the same index, so both arrays must
        // follow the grid's order. For example, index 2 sends 6 and the third label.
        Map<String, String> postSet = new HashMap<>();
        postSet.put("AUID", GlobalData.getUserData("UserID"));
        postSet.put("AUName", GlobalData.getUserData("RealName"));
        postSet.put("AUTel", GlobalData.getUserData("Tel"));
        postSet.put("Type", ComFunc.Obj2Str(mSevType[mActivity.mActiveType]));
        postSet.put("TypeName", mActivity.mVehicleGridviewIconText[mActivity.mActiveType]);
        postSet.put("ServiceTel", "4000000000");
        postSet.put("Remark", "");

        // The base task is used with no callbacks overridden, so this fragment does not react to
        // the reply.
        GetItemHttpData httpAsync = new GetItemHttpData();
        httpAsync.setPostData("oalapp_ApplyService", postSet);
        try {
            httpAsync.execute(new URL(GlobalData.linkApiUrl() + "UserService/API"));
        } catch (MalformedURLException e) {
            // With a malformed URL nothing is sent, even though the call has already been started.
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any other activity type throws ClassCastException here.
        mActivity = (ActVehicleSevAgent)activity;
    }
}
