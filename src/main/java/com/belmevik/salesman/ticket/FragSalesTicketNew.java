/*
 * Builds the form for creating a coupon. A popup picks the coupon type, two radio tabs switch
 * between a validity length in months and a fixed end date, and a toggle sets whether the coupon
 * is published. When the view is built, it records today's date as the start date and asks the
 * server for the business unit's name. Submitting checks the date mode and then the other fields,
 * and posts the form. On success, the values are copied into the host activity's mTicketData and
 * the activity switches to view type 4.
 */
package com.belmevik.salesman.ticket;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.dialog.DlgDatePicker;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.ActSalesTicket;
import com.belmevik.userapp.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FragSalesTicketNew extends BaseFragment{

    /**
     * Host activity, assigned in onAttach. setupPop already uses it inside onCreateView, which
     * works because onAttach runs before onCreateView.
     */
    ActSalesTicket mActivity 				= null;
    private TextView mTypeMore;
    private PopupWindow popupWindow;

    private EditText mEditTitle, mEditPrice, mEditRule,mEditDesc;
    private EditText mOverTime;
    private ToggleButton mTogBtn;
    private Button mButton;

    /**
     * mAsyncFlag is true while a create request is running, so repeated taps send nothing.
     * isPublish mirrors the toggle and is sent as IsPublish "1" or "0".
     */
    boolean mAsyncFlag, isPublish;
    
    /**
     * Snapshots of the form taken in checkNewInfo, plus the unit name from the server. The success
     * handler copies these snapshots to the activity, not the live EditText values.
     */
    private String mTitle= "", mPrice= "", lineMoney= "", mTimeOver= "", mBUName="";
    private String mStartTime = "";
    private String endTime = "";
    private String validTime = "";

    /**
     * Date mode, sent as ClassValue: 2 is a validity length in months (the default tab) and 1 is a
     * fixed end date.
     */
    private int timeSelector = 2;
    /**
     * Type code set by the popup: "1" cash, "2" service, "3" goods. It stays empty until a choice
     * is made, and checkNewInfo rejects it while empty.
     */
    private String typeString = "";

    private RadioGroup dateRg;
    private RadioButton durDate;
    private RadioButton endDate;
    private EditText etDurDate;
    private LinearLayout llDurDate;
    private LinearLayout llEndDate;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sales_ticket_new, container, false);
        // Views must be bound first, because the radio group, the popup and the date setup all
        // read the fields set here.
        initView(view);
        initRadioGroup();
        setupPop();
        editTimeListener();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Click listeners are attached after onCreateView, so every view they touch is already
        // bound.
        initListener();
    }

    private void initView(View view) {
        mTypeMore = view.findViewById(R.id.frag_sales_ticket_new_type_more);
        mEditTitle = view.findViewById(R.id.frag_sales_ticket_new_name_edit_title);
        mEditPrice = view.findViewById(R.id.frag_sales_ticket_new_price_edit_title);
        mEditRule = view.findViewById(R.id.frag_sales_ticket_new_rule_edit_title);
        mEditDesc = view.findViewById(R.id.frag_sales_ticket_new_desc_edit_title);
        mOverTime = view.findViewById(R.id.frag_sales_ticket_new_end_time_edit_title);
        mTogBtn = view.findViewById(R.id.frag_sales_ticket_new_open_tog_btn);
        mButton = view.findViewById(R.id.frag_sales_ticket_new_btn_sel);
        dateRg = view.findViewById(R.id.date_tab_selector);
        durDate = view.findViewById(R.id.dur_date);
        endDate = view.findViewById(R.id.end_date);
        etDurDate = view.findViewById(R.id.edittext_dur_date);
        llDurDate = view.findViewById(R.id.ll_dur_date);
        llEndDate = view.findViewById(R.id.ll_end_date);
    }


    private void initRadioGroup() {
        // Starts on the months tab to match the default timeSelector of 2. The listener is
        // attached only afterwards, so the tab styling below is applied by hand here.
        dateRg.check(R.id.dur_date);
        // 选中状态颜色
        durDate.setTextColor(getResources().getColor(R.color.color_white));
        durDate.setBackgroundResource(R.drawable.shape_frag_switch_title_left_unactive);
        endDate.setTextColor(getResources().getColor(R.color.color_orange));
        endDate.setBackgroundColor(0);
        radioGroupListener();
    }

    private void setupPop() {
        View popupWindowView = LayoutInflater.from(mActivity).inflate(R.layout.pop_sales_ticket_new_type_more,null);
        TextView wupinTv =  popupWindowView.findViewById(R.id.wupinquan);
        TextView xianjinTv = popupWindowView.findViewById(R.id.xianjinquan);
        TextView fuwuTv = popupWindowView.findViewById(R.id.fuwuquan);
        View outside = popupWindowView.findViewById(R.id.pop_outside);
        // The popup is focusable, outside-touchable and given a background drawable, so a tap
        // outside it or the back key closes it.
        popupWindow =new PopupWindow(popupWindowView,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Every dismissal, whether from a choice or an outside tap, undoes the 0.7 dimming applied
        // when the popup was shown.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowBackground(1f);
            }
        });
        // Each type choice updates the label, stores its code in typeString and closes the popup.
        xianjinTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypeMore.setText("现金券");
                mTypeMore.setTextColor(getResources().getColor(R.color.color_black));
                typeString = "1";
                popupWindow.dismiss();
            }
        });
        fuwuTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypeMore.setText("服务券");
                mTypeMore.setTextColor(getResources().getColor(R.color.color_black));
                typeString = "2";
                popupWindow.dismiss();
            }
        });
        wupinTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTypeMore.setText("物品券");
                mTypeMore.setTextColor(getResources().getColor(R.color.color_black));
                typeString = "3";
                popupWindow.dismiss();
            }
        });
        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.popupAnimation);
    }

    private void radioGroupListener() {
        dateRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs clears the other mode's stored value. The months tab clears
                // endTime and the shown end date; the end-date tab clears validTime. Visibility
                // swaps so only one input row shows.
                switch (checkedId) {
                    case R.id.dur_date:
                        timeSelector=2;
                        endTime = "";
                        mOverTime.setText("");
                        // Checking a button that is already checked does not fire this listener
                        // again, so this does not recurse.
                        dateRg.check(R.id.dur_date);
                        durDate.setTextColor(getResources().getColor(R.color.color_white));
                        durDate.setBackgroundResource(R.drawable.shape_frag_switch_title_left_unactive);
                        endDate.setTextColor(getResources().getColor(R.color.color_orange));
                        endDate.setBackgroundColor(0);
                        llDurDate.setVisibility(View.VISIBLE);
                        llEndDate.setVisibility(View.GONE);
                        break;
                    case R.id.end_date:
                        timeSelector=1;
                        validTime = "";
                        dateRg.check(R.id.end_date);
                        durDate.setTextColor(getResources().getColor(R.color.color_orange));
                        durDate.setBackgroundColor(0);
                        endDate.setTextColor(getResources().getColor(R.color.color_white));
                        endDate.setBackgroundResource(R.drawable.shape_frag_switch_title_right_unactive);
                        llEndDate.setVisibility(View.VISIBLE);
                        llDurDate.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    private void initListener() {
        // 选择优惠券类型
        mTypeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard so it does not cover the popup.
                ComFunc.hideKeyboard(mActivity);
                popupWindow.showAtLocation(mTypeMore, Gravity.CENTER,0,0);
                setWindowBackground(0.7f);
            }
        });
        // 新建提交
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // validTime is read from the months field only here, at submit time. Typing alone
               // never updates it.
               validTime = etDurDate.getText().toString();
               // The active mode's date must be present before requestNewHttp runs. requestNewHttp
               // then validates again through checkNewInfo.
               if (timeSelector==1 && endTime.equals("")){
                   ComFunc.showTxtChkDlg(mActivity, "新建优惠券", "请填写截止日期！");
               }else if (timeSelector==2 && validTime.equals("")){
                   ComFunc.showTxtChkDlg(mActivity, "新建优惠券", "请填写有效日期！");
               }else {
                   requestNewHttp();
               }
            }
        });
        // 选择日期 listener
        mOverTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgDateShow();
            }
        });
        // 是否发布  ToggleButton
        mTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPublish = isChecked;
            }
        });
    }

    public void editTimeListener() {
        // 日期格式
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // 获取当前时间
        Date curDate = new Date(System.currentTimeMillis());
        // Today's date as yyyy-MM-dd in the device's default time zone. It is sent as StartTime
        // and is the lower bound for any end date.
        mStartTime = formatter.format(curDate);
        // Fetched while the form is shown so the unit name is ready for the success handler. If
        // this request fails, mBUName stays "".
        requestBUNameHttp();
    }

    public void dlgDateShow() {
        final DlgDatePicker dataDlg = new DlgDatePicker(mActivity);
        // Opens the picker on the end date already shown, if any.
        dataDlg.setTimeString(mOverTime.getText().toString());
        dataDlg.setRightListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // 开始时间与截止时间比较
                if (java.sql.Date.valueOf(mStartTime).after(java.sql.Date.valueOf(dataDlg.getDateStr()))) {
                    endTime = "";
                    ToastUtil.showToast(mActivity, "请选择正确的截止时间");
                } else {
                    // Stores the accepted date in endTime and shows it in one step.
                    mOverTime.setText(endTime = dataDlg.getDateStr());
                }
            }
        });
        dataDlg.show();
    }

    /** 验证 发布优惠券信息 */
    public boolean checkNewInfo() {
        // Takes the values that the request and the success handler use.
        mTitle = mEditTitle.getText().toString();
        mPrice = mEditPrice.getText().toString();
        lineMoney = mEditRule.getText().toString();
        mTimeOver = mOverTime.getText().toString();

        // Checks run in order and only the first failure is shown. True is returned only when
        // every check passes. Price is checked only for being non-empty.
        if (TextUtils.isEmpty(typeString)) {
            ComFunc.showTxtChkDlg(mActivity, "新建优惠券", "请选择优惠券类型！");
        } else if (mTitle.isEmpty()) {
            ComFunc.showTxtChkDlg(mActivity, "新建优惠券", "请填写优惠券名称！");
        } else if (mPrice.isEmpty()) {
            ComFunc.showTxtChkDlg(mActivity, "新建优惠券", "请填写优惠金额！");
        } else if ((timeSelector == 1 && mTimeOver.isEmpty()) || (timeSelector == 2 && validTime.isEmpty())) {
            ComFunc.showTxtChkDlg(mActivity, "新建优惠券", "请完善日期！");
        } else return true;

        return false;
    }

    /** 发布优惠券 */
    public void requestNewHttp() {
        // Validation runs first, then the in-flight guard. A tap while a request is running is
        // dropped without a message.
        if(!checkNewInfo() || mAsyncFlag) return;

        Map<String, String> mDetails = new HashMap<>();
        mDetails.put("BUID", ComFunc.Obj2Str(GlobalData.getUserData("UnitID")));
        mDetails.put("Title", mEditTitle.getText().toString());
        mDetails.put("Content", mEditDesc.getText().toString());
        // "2" for months or "1" for an end date. Both MonthsValid and OverTime are sent whatever
        // the mode.
        mDetails.put("ClassValue",timeSelector+"");
        mDetails.put("MonthsValid",validTime);
        mDetails.put("StartTime", mStartTime);
        mDetails.put("OverTime", endTime);
        mDetails.put("Price", mPrice);
        // 不能等于空 统一转换为0
        if(TextUtils.isEmpty(lineMoney)){
            lineMoney = "0";
        }
        mDetails.put("LineMoney", lineMoney);
        mDetails.put("Type", typeString);
        mDetails.put("IsPublish", isPublish?"1":"0");

        HttpNewTicketAsync httpMaintain = new HttpNewTicketAsync();
        httpMaintain.setPostData("oalapp_CouponsCreate3", mDetails);

        try {
            // If the base URL is malformed, only the stack trace is printed: no request runs and
            // mAsyncFlag stays false.
            httpMaintain.execute(new URL(GlobalData.linkApiUrl() + "Coupons/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /** 获取商户信息 */
    public void requestBUNameHttp() {
        Map<String, String> mDetails = new HashMap<>();
        // The unit id comes from the logged-in user's global data, the same value sent as BUID
        // when creating.
        mDetails.put("BUID", ComFunc.Obj2Str(GlobalData.getUserData("UnitID")));

        HttpBuNameAsync httpMaintain = new HttpBuNameAsync();
        httpMaintain.setPostData("oalapp_GetBuInfo", mDetails);

        try {
            httpMaintain.execute(new URL(GlobalData.linkApiUrl() + "BuCarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (ActSalesTicket)activity;
    }

    /**
     * On a completed request with ErrorCode 0, stores the Name field of the reply. Any other
     * outcome shows a toast and leaves mBUName unchanged.
     */
    class HttpBuNameAsync extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            if(aBoolean && ErrorCode == 0){
                mBUName = ComFunc.Obj2Str(getXmlData().get("Name"));

            } else {
                ToastUtil.showToast(mActivity, "获取商户信息失败");
            }
        }
    }

    class HttpNewTicketAsync extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread inside execute, so the guard in requestNewHttp sees true
            // before a second tap can be handled.
            mAsyncFlag = true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Cleared on both success and failure, so a failed attempt can be resubmitted.
            mAsyncFlag = false;

            if(aBoolean && ErrorCode == 0){
                String mCpmId = ComFunc.Obj2Str(getXmlData().get("CPMID"));

                // Copies the snapshots taken at validation. The Content entry receives lineMoney,
                // the threshold, which the send screen shows on its content line.
                mActivity.mTicketData.put("Title", mTitle);
                mActivity.mTicketData.put("Content", lineMoney);
                mActivity.mTicketData.put("OverTime", mTimeOver);
                mActivity.mTicketData.put("Price", mPrice);
                mActivity.mTicketData.put("BUName", mBUName);
                mActivity.mTicketData.put("ClassValue", timeSelector+"");
                mActivity.mTicketData.put("MonthsValid",validTime);
                mActivity.mTicketData.put("CPMID", mCpmId);

                // Hands control to the activity's view type 4 now that mTicketData is filled.
                mActivity.switchViewType(4);

            } else {
                // The server's ErrorInfo is shown only when the request completed. The toast
                // appears on every failure.
                if(aBoolean) ComFunc.showTxtChkDlg(mActivity, "新建优惠券失败", ErrorInfo);
                ToastUtil.showToast(mActivity, "新建优惠券失败");
            }
        }
    }

}
