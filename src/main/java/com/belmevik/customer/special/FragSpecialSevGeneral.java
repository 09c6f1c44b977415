/*
 * Shows one special service's detail page: an optional two-tab title, a picture scaled to the
 * container's width, and a consult button. The tab labels arrive as fragment arguments through
 * newInstance. The pictures, service labels and active service index come from the host
 * ActCustSpecialServ, which onAttach stores. Tapping the left or right tab highlights it and swaps
 * in picture 0 or 1 from the host's mImgContext. The consult button asks for confirmation, dials a
 * fixed number, and posts an apply-service record whose type code is looked up from the host's
 * mActiveType.
 */
package com.belmevik.customer.special;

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
import com.belmevik.customer.ActCustSpecialServ;
import com.belmevik.dialog.DlgTextSelcet;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FragSpecialSevGeneral extends Fragment {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mStrLeft;
    private String mStrRight;
    private RelativeLayout mRlayTitle, mRlayLeft, mRlayRight, mRlayContext;
    private TextView mTextLeft, mTextRight;
    private ImageView mImgLeft, mImgRight, mImgContext;
    private Button mBtnTel;

    ActCustSpecialServ mActivity = null;

    /**
     * Maps the host's mActiveType to the Type code posted by carSevHttp, e.g. index 1 posts "2"
     * and index 3 posts "1".
     */
    private int[] mSevType = new int[]{0, 2, 3, 1};

    /**
     * Both labels are read in onCreate and checked with isEmpty in setTitleText; if either is
     * empty, the title bar is hidden.
     */
    public static FragSpecialSevGeneral newInstance(String param1, String param2) {
        FragSpecialSevGeneral fragment = new FragSpecialSevGeneral();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mStrLeft = getArguments().getString(ARG_PARAM1);
            mStrRight = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_vehicle_sev_general, container, false);

        mRlayTitle = (RelativeLayout) view.findViewById(R.id.frag_vehicle_sev_general_rlay_title);

        mRlayLeft = (RelativeLayout) view.findViewById(R.id.frag_vehicle_sev_general_rlay_left);
        mRlayRight = (RelativeLayout) view.findViewById(R.id.frag_vehicle_sev_general_rlay_right);

        mTextLeft = (TextView) view.findViewById(R.id.frag_vehicle_sev_general_tv_left);
        mTextRight = (TextView) view.findViewById(R.id.frag_vehicle_sev_general_tv_right);

        mImgLeft = (ImageView) view.findViewById(R.id.frag_vehicle_sev_general_img_left);
        mImgRight = (ImageView) view.findViewById(R.id.frag_vehicle_sev_general_img_right);

        mRlayContext = (RelativeLayout) view.findViewById(R.id.frag_vehicle_sev_general_rlay);
        // The picture view is created in code rather than inflated; setImgContext later adds it to
        // mRlayContext with a computed height.
        mImgContext = new ImageView(getActivity());

        mBtnTel = (Button) view.findViewById(R.id.frag_vehicle_sev_general_btn);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setTitleText();
        // setImgContext reads mRlayContext.getWidth(), which is zero before layout, so the first
        // picture is set through post instead of directly.
        mImgContext.post(new Runnable() {
            @Override
            public void run() {
                setImgContext(0);
            }
        });
        setConsultBtn();
    }

    // ---------------------------------------------------------------------------------
    // 设置标题文字
    // ---------------------------------------------------------------------------------
    private void setTitleText() {
        // An empty label on either side hides the whole title bar and skips both tab listeners.
        if (mStrLeft.isEmpty() || mStrRight.isEmpty()) {
            mRlayTitle.setVisibility(View.GONE);
            return;
        }
        if (mTextLeft != null) {
            mTextLeft.setText(mStrLeft);
            // Resource 0 clears any image on the left tab's indicator view.
            mImgLeft.setImageResource(0);
        }
        if (mTextRight != null) {
            mTextRight.setText(mStrRight);
        }
        if (mRlayLeft != null)
            mTextLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setImg(true);
                    setImgContext(0);
                }
            });
        if (mRlayRight != null) {
            mRlayRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setImg(false);
                    setImgContext(1);
                }
            });
        }
        // Starts with the left tab selected, matching picture 0, which onActivityCreated posts.
        setImg(true);
    }

    /**
     * Both tabs are first given the active look, then the unselected one is reset: with isFlag
     * true the right tab loses its line and turns light black, and with false the left tab does.
     */
    private void setImg(Boolean isFlag) {
        if ((mImgLeft != null) && (mImgRight != null)) {
            mImgLeft.setBackgroundResource(R.drawable.img_vehicle_sev_line);
            mImgRight.setBackgroundResource(R.drawable.img_vehicle_sev_line);
            mTextLeft.setTextColor(getActivity().getResources().getColor(R.color.color_active));
            mTextRight.setTextColor(getActivity().getResources().getColor(R.color.color_active));
        }
        if (isFlag) {
            mImgRight.setBackgroundResource(0);
            mTextRight.setTextColor(getActivity().getResources().getColor(R.color.color_lightblack));
        } else {
            mImgLeft.setBackgroundResource(0);
            mTextLeft.setTextColor(getActivity().getResources().getColor(R.color.color_lightblack));
        }
    }

    private void setImgContext(int index) {
        if (mImgContext != null) {
            // index must be a valid position in the host's mImgContext array; only 0 and 1 are
            // passed here.
            mImgContext.setImageResource(mActivity.mImgContext[index]);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), mActivity.mImgContext[index]);
            // The height keeps the bitmap's aspect ratio at the container's width, e.g. a width of
            // 1080 and an 800x400 bitmap give 1080*400/800 = 540; multiplying before dividing
            // keeps integer division from dropping precision.
            RelativeLayout.LayoutParams rlayParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    mRlayContext.getWidth() * bitmap.getHeight() / bitmap.getWidth());
            // mImgContext is reused across calls, and a view can have only one parent, so the
            // container is emptied before the view is added again.
            mRlayContext.removeAllViews();
            mRlayContext.addView(mImgContext, rlayParams);
        }
    }

    private void setConsultBtn() {
        if (mBtnTel != null) {
            mBtnTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                }
            });
        }
    }

    public void showDialog() {
        DlgTextSelcet dialog = new DlgTextSelcet(getActivity());
        dialog.setTitleText("提示");
        // The label is looked up with the host's current mActiveType, so the text names whichever
        // service the host has selected.
        dialog.setBodyText("您确定拨打 " + mActivity.mSpecialGridviewIconText[mActivity.mActiveType] + " 咨询电话？");
        dialog.setRightButton("确定", new SimpleFuncListener() {
            @Override
            public void run() {
                // The same fixed consult number is dialed directly here and sent as ServiceTel in
                // carSevHttp.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                startActivity(intent);
                carSevHttp();
            }
        });
        dialog.setLeftButton("取消", null);
        dialog.show();
    }

    public void carSevHttp() {
        Map<String, String> postSet = new HashMap<>();
        postSet.put("AUID", GlobalData.getUserData("UserID"));
        postSet.put("AUName", GlobalData.getUserData("RealName"));
        postSet.put("AUTel", GlobalData.getUserData("Tel"));
        // Type comes through mSevType rather than directly from mActiveType, while TypeName uses
        // the host's label at that same index.
        postSet.put("Type", ComFunc.Obj2Str(mSevType[mActivity.mActiveType]));        // 服务分类
        postSet.put("TypeName", mActivity.mSpecialGridviewIconText[mActivity.mActiveType]);
        postSet.put("ServiceTel", "4000000000");
        postSet.put("Remark", "");
        GetItemHttpData httpAsync = new GetItemHttpData();
        httpAsync.setPostData("oalapp_ApplyService", postSet);
        try {
            // A malformed URL only prints the stack trace, and the record is not sent even though
            // the call has started.
            httpAsync.execute(new URL(GlobalData.linkApiUrl() + "UserService/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Every later use of mActivity depends on this cast, which throws ClassCastException if
        // any other activity hosts this fragment.
        mActivity = (ActCustSpecialServ) activity;
    }
}
