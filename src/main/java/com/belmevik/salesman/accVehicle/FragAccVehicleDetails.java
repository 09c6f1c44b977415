/*
 * Shows one claim record, fetched by the host activity's mAccVehicleId, and lets the user call the
 * contact or the surveyor, accept or reject a pending claim, expand the description, and move to
 * the order or send screens. onAttach stores the host, and onCreateView binds the views and click
 * handlers. onActivityCreated starts the fetch; on success the record goes into the host's
 * mDetailData, setData fills the views and derives mAccVehicleState, and initPop reacts to that
 * state. State "2" opens an accept or reject popup and formats the phones with the false flag
 * until accepted. State "7" greys the order and send buttons, and onClick blocks both.
 */
package com.belmevik.salesman.accVehicle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.DateUtil;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.PhoneUtil;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.util.HashMap;
import java.util.Map;

public class FragAccVehicleDetails extends BaseFragment implements View.OnClickListener {

    TextView sendTv, orderTv, date, lpn, autoBrand, contacts, phone, spot, desc, surveyMember, surveyTel, bxCom, unfold;
    ImageButton surveyDialing, dialing;
    LinearLayout send, order;
    ImageView disConnect;
    ActSalesAccVehicle mActivity;
    String mContactTel, mSurveyTel, mAccVehicleState;
    /**
     * mAsyncFlag stops a second detail request while one is running. recv records that the claim
     * was accepted, so closing the popup does not send the user back to the list.
     */
    boolean mAsyncFlag, recv;
    PopupWindow pop;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sales_acc_vehicle_detail, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        sendTv = (TextView) view.findViewById(R.id.acc_vehicle_detail_send_tv);
        orderTv = (TextView) view.findViewById(R.id.acc_vehicle_detail_order_tv);
        disConnect = (ImageView) view.findViewById(R.id.frag_acc_vehicle_detail_disconnect);
        date = (TextView) view.findViewById(R.id.acc_vehicle_detail_date);
        lpn = (TextView) view.findViewById(R.id.acc_vehicle_detail_lpn);
        autoBrand = (TextView) view.findViewById(R.id.acc_vehicle_detail_brand);
        contacts = (TextView) view.findViewById(R.id.acc_vehicle_detail_contacts);
        phone = (TextView) view.findViewById(R.id.acc_vehicle_detail_mobile);
        spot = (TextView) view.findViewById(R.id.acc_vehicle_detail_spot);
        desc = (TextView) view.findViewById(R.id.acc_vehicle_detail_desc);
        surveyMember = (TextView) view.findViewById(R.id.acc_vehicle_detail_survey_members);
        surveyTel = (TextView) view.findViewById(R.id.acc_vehicle_telephone_survey);
        bxCom = (TextView) view.findViewById(R.id.acc_vehicle_detail_bx_company);
        dialing = (ImageButton) view.findViewById(R.id.acc_vehicle_detail_dial);
        dialing.setOnClickListener(this);
        surveyDialing = (ImageButton) view.findViewById(R.id.acc_vehicle_vehicle_survey_dial);
        surveyDialing.setOnClickListener(this);
        send = (LinearLayout) view.findViewById(R.id.acc_vehicle_detail_send);
        send.setOnClickListener(this);
        order = (LinearLayout) view.findViewById(R.id.acc_vehicle_detail_order);
        order.setOnClickListener(this);
        unfold = (TextView) view.findViewById(R.id.acc_vehicle_detail_unfold);
        unfold.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        httpGetAccVehicleDetails();
    }

    /**
     * Full-screen popup anchored at the bottom. Reject posts state "5" and accept posts "4".
     * mAccVehicleState is not updated afterwards, so the dismiss listener relies on recv. Any
     * close without acceptance, by reject or otherwise, returns to the list. Each close restores
     * the window alpha that initPop lowered to 0.3.
     */
    private void showPop() {
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.acc_vehicle_details_pop, null);
        TextView cancel = (TextView) popView.findViewById(R.id.pop_acc_detail_cancel);
        TextView ok = (TextView) popView.findViewById(R.id.pop_acc_detail_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.modifyAccVehicleState("5"); //修改事故状态，5为拒绝
                pop.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.modifyAccVehicleState("4"); //修改事故状态，4为接收
                // recv must be set before pop.dismiss(), because the dismiss listener reads it
                // immediately to decide whether to return to the list.
                recv = true;
                phone.setText("联系电话: " + PhoneUtil.showPhoneNumber(mContactTel, true));
                surveyTel.setText("查勘员电话: " + PhoneUtil.showPhoneNumber(mSurveyTel, true));
                pop.dismiss();
            }
        });
        pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(false);
        pop.setFocusable(true);
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (TextUtils.equals(mAccVehicleState, "2") && !recv) {
                    mActivity.switchViewType(ActSalesAccVehicle.TYPE_ACC_LIST);
                }
                setWindowBackground(1f);
            }
        });
        pop.setAnimationStyle(R.style.popupAnimation);
        pop.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
    }

    private void setData() {
        // An empty or missing "cl_State" becomes "-1", which initPop treats as a failed load;
        // otherwise the server's value is kept as is.
        mAccVehicleState = TextUtils.isEmpty(ComFunc.Obj2Str(mActivity.mDetailData.get("cl_State"))) ? "-1" : ComFunc.Obj2Str(mActivity.mDetailData.get("cl_State"));
        String time = ComFunc.Obj2Str(mActivity.mDetailData.get("HappenTime"));
        date.setText(DateUtil.getStringFormat(time));
        lpn.setText(ComFunc.Obj2Str(mActivity.mDetailData.get("cl_AutoNO")));
        autoBrand.setText("车辆型号:" + ComFunc.Obj2Str(mActivity.mDetailData.get("cl_AutoBrand")));
        mContactTel = ComFunc.Obj2Str(mActivity.mDetailData.get("cl_ContactTel"));
        mSurveyTel = ComFunc.Obj2Str(mActivity.mDetailData.get("cl_WaiterTel"));
        contacts.setText("联系人: " + ComFunc.Obj2Str(mActivity.mDetailData.get("cl_Contact")));
        // While pending (state "2") the phones are formatted with the flag false; accepting in
        // showPop re-renders them with true.
        if (TextUtils.equals(mAccVehicleState, "2")) {
            phone.setText("联系电话: " + PhoneUtil.showPhoneNumber(mContactTel, false));
        } else {
            phone.setText("联系电话: " + PhoneUtil.showPhoneNumber(mContactTel, true));
        }
        spot.setText("地点: " + ComFunc.Obj2Str(mActivity.mDetailData.get("cl_HappenAddr")));
        desc.setText("事故详情: " + ComFunc.Obj2Str(mActivity.mDetailData.get("cl_AcciInfo")));
        surveyMember.setText("查勘员: " + ComFunc.Obj2Str(mActivity.mDetailData.get("cl_WaiterName")));
        if (TextUtils.equals(mAccVehicleState, "2")) {
            surveyTel.setText("查勘员电话: " + PhoneUtil.showPhoneNumber(mSurveyTel, false));
        } else {
            surveyTel.setText("查勘员电话: " + PhoneUtil.showPhoneNumber(mSurveyTel, true));
        }
        bxCom.setText("保险公司: " + ComFunc.Obj2Str(mActivity.mDetailData.get("cl_InsuOrgName")));
        // State "7" gives both action buttons the disabled background and dark text; any other
        // state gives the active look with white text.
        order.setBackgroundResource((TextUtils.equals(mAccVehicleState, "7") ? R.drawable.shape_sales_insu_pkg_bg_disenabled : R.drawable.shape_sales_insu_pkg_bg_active));
        orderTv.setTextColor((TextUtils.equals(mAccVehicleState, "7") ? getResources().getColor(R.color.color_slight_black) : getResources().getColor(R.color.color_white)));
        send.setBackgroundResource((TextUtils.equals(mAccVehicleState, "7") ? R.drawable.shape_sales_insu_pkg_bg_disenabled : R.drawable.shape_sales_insu_pkg_bg_active));
        sendTv.setTextColor((TextUtils.equals(mAccVehicleState, "7") ? getResources().getColor(R.color.color_slight_black) : getResources().getColor(R.color.color_white)));
        // A description longer than two lines is clamped to two, and the unfold toggle is shown;
        // shorter text hides the toggle.
        if (desc.getLineCount() <= 2) {
            unfold.setVisibility(View.GONE);
        } else {
            unfold.setVisibility(View.VISIBLE);
            desc.setMaxLines(2);
        }
    }

    /**
     * Must run after setData, since it switches on the state that setData derives. "-1" shows a
     * network toast and goes back a step; "2" dims the window to 0.3 and opens the accept or
     * reject popup.
     */
    private void initPop() {
        switch (mAccVehicleState) {
            case "-1":
                ToastUtil.showToast(mActivity, "网络连接失败,请检查设置");
                mActivity.onBackPressed();
                break;
            case "2":
                setWindowBackground(0.3f);
                showPop();
                break;
            default:
                break;
        }
    }

    /**
     * When offline, only the disconnect image is shown and no request is sent; this method does
     * not retry on its own.
     */
    public void httpGetAccVehicleDetails() {
        if (!mAsyncFlag) {
            if (!NetUtils.isConnected(mActivity)) {
                disConnect.setVisibility(View.VISIBLE);
            } else {
                disConnect.setVisibility(View.GONE);
                Map<String, String> postMap = new HashMap<>();
                postMap.put("ID", mActivity.mAccVehicleId);
                putItemAsyncTask(new HttpGeneralItemRequest("oalapp_DsCaseDetailsByID3", "DsCaseInfo/API", postMap, new HttpItemAsyncCallBack() {
                    @Override
                    public void onPreCallBack() {
                        mAsyncFlag = true;
                    }

                    @Override
                    public void onSuccess(Map<String, Object> mData) {
                        mAsyncFlag = false;
                        // The record is stored on the host first, because setData reads it through
                        // mActivity, and order, send and modifyAccVehicleState use it later.
                        mActivity.mDetailData = mData;
                        setData();
                        initPop();
                    }

                    @Override
                    public void onFailed(String ErrorInfo) {
                        mAsyncFlag = false;
                        ComFunc.showTxtChkDlg(mActivity, "事故详情", ErrorInfo);
                    }
                }));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acc_vehicle_detail_dial:
                // An empty number opens no dialog. Confirming fires the CALL action, which dials
                // directly rather than opening the dialer.
                if (!TextUtils.isEmpty(mContactTel)) {
                    ComFunc.showTxtSelDlg(mActivity, "联系 " + ComFunc.Obj2Str(mActivity.mDetailData.get("cl_Contact")), mContactTel, "取消", "呼叫", new SimpleFuncListener() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mContactTel));
                            startActivity(intent);
                        }
                    });
                }
                break;
            case R.id.acc_vehicle_vehicle_survey_dial:
                if (!TextUtils.isEmpty(mSurveyTel)) {
                    ComFunc.showTxtSelDlg(mActivity, "联系 " + ComFunc.Obj2Str(mActivity.mDetailData.get("cl_WaiterName")), mSurveyTel, "取消", "呼叫", new SimpleFuncListener() {
                        @Override
                        public void run() {
                            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + mSurveyTel));
                            startActivity(intent);
                        }
                    });
                }
                break;
            case R.id.acc_vehicle_detail_order:
                // A completed record ("7") only gets an info dialog; any other state, including
                // "2", moves on.
                if (TextUtils.equals(mAccVehicleState, "7")) {
                    ComFunc.showTxtChkDlg(mActivity, "理赔订单", "该订单已完成");
                } else {
                    mActivity.switchViewType(ActSalesAccVehicle.TYPE_ACC_ORDER);
                }

                break;
            case R.id.acc_vehicle_detail_send:
                if (TextUtils.equals(mAccVehicleState, "7")) {
                    ComFunc.showTxtChkDlg(mActivity, "理赔订单", "该订单已完成");
                } else {
                    mActivity.switchViewType(ActSalesAccVehicle.TYPE_ACC_SEND);
                }
                break;
            case R.id.acc_vehicle_detail_unfold:
                // The toggle is driven by the label text. "展开" expands to 100 / 5 = 20 lines and
                // switches the label to "收起"; "收起" collapses back to 2 lines. Any other label text
                // does nothing.
                if (TextUtils.equals(unfold.getText().toString(), "展开")) {
                    desc.setMaxLines(100 / 5);
                    unfold.setText("收起");
                } else if (TextUtils.equals(unfold.getText().toString(), "收起")) {
                    desc.setMaxLines(2);
                    unfold.setText("展开");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be ActSalesAccVehicle or the cast fails; every later step reaches shared
        // data and navigation through mActivity.
        mActivity = (ActSalesAccVehicle) activity;
    }
}
