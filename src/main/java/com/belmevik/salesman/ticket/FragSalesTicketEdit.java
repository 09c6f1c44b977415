/*
 * Edits an existing coupon: it fills a form from the host activity's mTicketData map, lets the
 * user change the fields, and posts the changes to the Coupons API. onAttach must run before
 * onCreateView, because onCreateView binds the views and then initView and setupPop read
 * mActivity; onActivityCreated attaches the remaining listeners. The validity is set in one of two
 * modes held in dateSelector: an end date (1) or a number of months (2). Switching modes clears
 * the other mode's value. On save, the view text is copied into string fields, checked by
 * checkUpdateInfo, and sent by a GetItemHttpData subclass. mRunAsync blocks a second post while
 * one is running, and success calls switchViewType(0) on the host.
 */
package com.belmevik.salesman.ticket;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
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
import java.util.Locale;
import java.util.Map;

/**
 * The form reuses the coupon-creation layout; only the button label and the data loaded in
 * initView make it an edit screen.
 */
public class FragSalesTicketEdit extends BaseFragment{
    /**
     * Set in onAttach; initView reads mTicketData from it during onCreateView, and the request
     * tasks report back through it.
     */
    ActSalesTicket mActivity = null;
    /**
     * True from a request task's onPreExecute until its onPostExecute, so that both request
     * methods return at once while a post is in flight.
     */
    boolean mRunAsync;
    private EditText mEditTitle;
    private EditText mEditPrice;
    private EditText mEditRule;
    private EditText mEditDesc;
    private TextView mTypeMore;
    private Button   mButton;
    private ToggleButton openTogBtn;
    private RadioGroup dateRg;
    private RadioButton durDate;
    private RadioButton endDate;
    /**
     * Mirrors the toggle button and is sent as IsPublish, "1" when checked and "0" otherwise.
     */
    boolean mIsOpen;
    private EditText mOverTime;
    private LinearLayout llDurDate;
    private LinearLayout llEndDate;

    /**
     * The months-valid text, sent as MonthsValid; it is required only when dateSelector is 2 and
     * is cleared when the user switches to end-date mode.
     */
    private String mValidTime = "";
    /**
     * Today's date as yyyy-MM-dd, set in editTimeListener; it is sent as StartTime and is the
     * earliest end date the picker accepts.
     */
    private String mStartTime = "";
    /**
     * The end date, sent as OverTime; it is required only when dateSelector is 1. It is set only
     * by initView or the date picker, never read back from the view.
     */
    private String mEndTime = "";
    private String mTitle;
    private String mPrice;
    private String mDesc;
    /**
     * Coupon type code "1", "2" or "3", loaded from Type and replaced by the popup choices.
     */
    private String typeString;
    /**
     * Sent as LineMoney; an empty value is replaced by "-1" just before sending.
     */
    private String mLineMoney;
    private PopupWindow popupWindow;
    /**
     * 1 means end-date mode and 2 means months-valid mode, matching ClassValue. It stays at 2 if
     * the loaded ClassValue is neither.
     */
    private int dateSelector = 2;
    private EditText etDurDate;
    private ScrollView mScrollview;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sales_ticket_new, container, false);
        mTypeMore    = (TextView)view.findViewById(R.id.frag_sales_ticket_new_type_more);
        mEditTitle   = (EditText)view.findViewById(R.id.frag_sales_ticket_new_name_edit_title);
        mEditPrice   = (EditText)view.findViewById(R.id.frag_sales_ticket_new_price_edit_title);
        mEditRule    = (EditText)view.findViewById(R.id.frag_sales_ticket_new_rule_edit_title);
        mEditDesc    = (EditText)view.findViewById(R.id.frag_sales_ticket_new_desc_edit_title);
        mOverTime    = (EditText)view.findViewById(R.id.frag_sales_ticket_new_end_time_edit_title);
        mButton      = (Button)view.findViewById(R.id.frag_sales_ticket_new_btn_sel);
        // The layout's button is relabelled for modifying a coupon.
        mButton.setText("修改优惠券");
        dateRg       = (RadioGroup)view.findViewById(R.id.date_tab_selector);
        durDate      = (RadioButton)view.findViewById(R.id.dur_date);
        openTogBtn   = (ToggleButton)view.findViewById(R.id.frag_sales_ticket_new_open_tog_btn);
        endDate      = (RadioButton)view.findViewById(R.id.end_date);
        mScrollview  = (ScrollView)view.findViewById(R.id.frag_sales_ticket_new_scrollview);
        etDurDate = (EditText)view.findViewById(R.id.edittext_dur_date);
        llDurDate = (LinearLayout)view.findViewById(R.id.ll_dur_date);
        llEndDate = (LinearLayout)view.findViewById(R.id.ll_end_date);
        // initView must come after every findViewById above, since it writes into all of these
        // views.
        initView();
        setupPop();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listeners are attached here, after onCreateView has bound the views and initView has
        // loaded the data, so loading the data does not trigger them.
        initListener();
        editTimeListener();
        setEditScrollview();
    }

    private void initListener() {
        openTogBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only records the state; it takes effect when the next request is built.
                mIsOpen = isChecked;
            }
        });


        mTypeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The keyboard is hidden first, and then the type popup is centred. The 0.7 window
              // background set here is undone by the popup's dismiss listener, which restores 1.0.
              ComFunc.hideKeyboard(mActivity);
              popupWindow.showAtLocation(mTypeMore, Gravity.CENTER,0,0);
              setWindowBackground(0.7f);
            }
        });

    }

    /**
     * Used only to post the delayed scroll in setEditScrollview.
     */
    Handler mHandler = new Handler();
    private void setupPop(){
        View popupWindowView = LayoutInflater.from(mActivity).inflate(R.layout.pop_sales_ticket_new_type_more, null);
        TextView wupinTv    = (TextView)popupWindowView.findViewById(R.id.wupinquan);
        TextView xianjinTv  = (TextView)popupWindowView.findViewById(R.id.xianjinquan);
        TextView fuwuTv     = (TextView)popupWindowView.findViewById(R.id.fuwuquan);
        View outside     = popupWindowView.findViewById(R.id.pop_outside);
        // The popup is focusable and fills the width. Outside touches dismiss it, and the empty
        // BitmapDrawable background is what lets the outside-touch setting take effect on older
        // platform versions.
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable() );
        // Every way of closing the popup (an item click, the outside view, or an outside touch)
        // ends here, so the window background is always reset.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowBackground(1.0f);
            }
        });
        // Each of the three options sets the label text, turns the label black, stores its type
        // code in typeString and closes the popup.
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
        // A tap on the popup's own pop_outside area closes it without changing the type.
        outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setAnimationStyle(R.style.popupAnimation);
    }

    private void setEditScrollview() {
        etDurDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scroll to the bottom runs 100 ms after the click instead of at once, so it
                // happens after this click has been handled.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScrollview.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                }, 100);
            }

        });
    }


    public void initView() {
        mEditTitle.setText(ComFunc.Obj2Str(mActivity.mTicketData.get("Title")));
        mEditPrice.setText((ComFunc.Obj2Str(mActivity.mTicketData.get("Price"))));
        typeString = ComFunc.Obj2Str(mActivity.mTicketData.get("Type"));
        // A Type other than "1" to "3" leaves the layout's default label, but typeString still
        // holds the raw value and is sent unchanged.
        switch (typeString){
            case "1":
              mTypeMore.setText("现金券");
              break;
            case "2":
              mTypeMore.setText("服务券");
              break;
            case"3":
              mTypeMore.setText("物品券");
              break;
        }
        mLineMoney = ComFunc.Obj2Str(mActivity.mTicketData.get("LineMoney"));
        mEditRule.setText(mLineMoney);
        // Only an IsPublish of exactly "1" counts as published; any other value, including an
        // empty one, leaves the toggle off.
        mIsOpen = TextUtils.equals(ComFunc.Obj2Str(mActivity.mTicketData.get("IsPublish")),"1");
        openTogBtn.setChecked(mIsOpen);
        mEditDesc.setText(ComFunc.Obj2Str(mActivity.mTicketData.get("Content")));

        // mTicketData must contain ClassValue, because it is read with toString() directly, unlike
        // the Obj2Str reads above.
        String timeSelector = mActivity.mTicketData.get("ClassValue").toString().trim();
        // ClassValue "1" shows the end-date row and loads OverTime, and "2" shows the months row
        // and loads MonthsValid. Any other value leaves dateSelector at 2 and changes neither
        // row's visibility.
        if (timeSelector.equals("1")){
            dateSelector = 1;
            dateRg.check(R.id.end_date);
            durDate.setTextColor(getResources().getColor(R.color.color_orange));
            durDate.setBackgroundColor(0x00000000);
            endDate.setTextColor(getResources().getColor(R.color.color_white));
            endDate.setBackgroundResource(R.drawable.shape_frag_switch_title_right_unactive);
            llEndDate.setVisibility(View.VISIBLE);
            llDurDate.setVisibility(View.GONE);
            mEndTime = ComFunc.Obj2Str(mActivity.mTicketData.get("OverTime"));
            mOverTime.setText(mEndTime);

        }else if(timeSelector.equals("2")){
            dateSelector = 2;
            dateRg.check(R.id.dur_date);
            durDate.setTextColor(getResources().getColor(R.color.color_white));
            durDate.setBackgroundResource(R.drawable.shape_frag_switch_title_left_unactive);
            endDate.setTextColor(getResources().getColor(R.color.color_orange));
            endDate.setBackgroundColor(0x00000000);
            llDurDate.setVisibility(View.VISIBLE);
            llEndDate.setVisibility(View.GONE);
            mValidTime = ComFunc.Obj2Str(mActivity.mTicketData.get("MonthsValid"));
            etDurDate.setText(mValidTime);
        }
        // initRadioGroup checks the buttons before it attaches the change listener, so the initial
        // check cannot fire the listener and clear the values just loaded.
        initRadioGroup();
    }

    private void initRadioGroup() {
        switch (dateSelector) {
            case 1:
                dateRg.check(R.id.end_date);
                durDate.setTextColor(getResources().getColor(R.color.color_orange));
                durDate.setBackgroundColor(0x00000000);
                endDate.setTextColor(getResources().getColor(R.color.color_white));
                endDate.setBackgroundResource(R.drawable.shape_frag_switch_title_right_unactive);
                break;
            case 2:
                dateRg.check(R.id.dur_date);
                durDate.setTextColor(getResources().getColor(R.color.color_white));
                durDate.setBackgroundResource(R.drawable.shape_frag_switch_title_left_unactive);
                endDate.setTextColor(getResources().getColor(R.color.color_orange));
                endDate.setBackgroundColor(0x00000000);
                break;
        }

        radioGroupListener();
    }

    /**
     * Each mode switch clears the other mode's value and view. The result is that only the active
     * mode's field is non-empty when the request is built.
     */
    private void radioGroupListener() {
        dateRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.dur_date:
                        mEndTime = "";
                        mOverTime.setText("");
                        dateSelector = 2;
                        dateRg.check(R.id.dur_date);
                        durDate.setTextColor(getResources().getColor(R.color.color_white));
                        durDate.setBackgroundResource(R.drawable.shape_frag_switch_title_left_unactive);
                        endDate.setTextColor(getResources().getColor(R.color.color_orange));
                        endDate.setBackgroundColor(0x00000000);
                        llDurDate.setVisibility(View.VISIBLE);
                        llEndDate.setVisibility(View.GONE);
                        break;
                    case R.id.end_date:
                        etDurDate.setText("");
                        mValidTime = "";
                        dateSelector = 1;
                        dateRg.check(R.id.end_date);
                        durDate.setTextColor(getResources().getColor(R.color.color_orange));
                        durDate.setBackgroundColor(0x00000000);
                        endDate.setTextColor(getResources().getColor(R.color.color_white));
                        endDate.setBackgroundResource(R.drawable.shape_frag_switch_title_right_unactive);
                        llEndDate.setVisibility(View.VISIBLE);
                        llDurDate.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }


    public void editTimeListener() {
        // The date format must match what java.sql.Date.valueOf parses in dlgDateShow, which is
        // yyyy-MM-dd.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        mStartTime = formatter.format(curDate);
        mOverTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dlgDateShow();
            }
        });
        // checkUpdateInfo reads these fields rather than the views, so the view text is copied
        // into them on every save before the request is made.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In end-date mode etDurDate was cleared by the mode switch, so this yields an
                // empty string.
                mValidTime = etDurDate.getText().toString();
                mTitle = mEditTitle.getText().toString();
                mPrice = mEditPrice.getText().toString();
                mDesc = mEditDesc.getText().toString();
                mLineMoney = mEditRule.getText().toString();
                requestChangeHttp();
            }
        });
    }

    /**
     * The dialog opens preset to the current end date. On confirm, both dates are parsed with
     * java.sql.Date.valueOf, which throws IllegalArgumentException for any text not in yyyy-MM-dd
     * form.
     */
    public void dlgDateShow() {
        final DlgDatePicker dataDlg = new DlgDatePicker(mActivity);
        dataDlg.setTimeString(mOverTime.getText().toString());
        dataDlg.setRightListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // after() is strict, so a chosen date equal to today is accepted; only a date
                // before mStartTime is refused, with a toast, and then nothing is stored.
                if (java.sql.Date.valueOf(mStartTime).after(java.sql.Date.valueOf(dataDlg.getDateStr()))) {
                    ToastUtil.showToast(mActivity, "请选择正确的截止时间");
                } else {
                    // The field and the view receive the same picked date in one step.
                    mOverTime.setText(mEndTime = dataDlg.getDateStr());
                }
            }
        });
        dataDlg.show();
    }

    /**
     * Builds the create request from the fields the save click filled, with the same guards as
     * requestChangeHttp, and posts it as oalapp_CouponsCreate3 through HttpNewTicketAsync.
     */
    public void requestNewHttp() {
        if (mRunAsync)
            return;
        if (!checkUpdateInfo())
            return;
        Map<String, String> mDetails = new HashMap<String, String>();
        mDetails.put("BUID", ComFunc.Obj2Str(GlobalData.getUserData("UnitID")));
        mDetails.put("Title", mPrice);
        mDetails.put("Content", mDesc);
        // dateSelector is sent as text, "1" or "2", under ClassValue.
        mDetails.put("ClassValue", dateSelector + "");
        mDetails.put("MonthsValid", mValidTime);
        mDetails.put("StartTime", mStartTime);
        mDetails.put("OverTime", mEndTime);
        mDetails.put("Price", mEditPrice.getText().toString());
        // The "-1" is also written back into mLineMoney, so a later request sends "-1" again
        // without re-reading the view.
        if (TextUtils.isEmpty(mLineMoney)) {
            mLineMoney = "-1";
        }
        mDetails.put("LineMoney", mLineMoney);
        mDetails.put("Type", typeString);
        mDetails.put("IsPublish", mIsOpen ? "1" : "0");
        HttpNewTicketAsync httpMaintain = new HttpNewTicketAsync();
        httpMaintain.setPostData("oalapp_CouponsCreate3", mDetails);
        try {
            // If the URL is malformed, the error is only printed: no task starts, mRunAsync stays
            // false, and the user sees nothing.
            httpMaintain.execute(new URL(
                    GlobalData.linkApiUrl() + "Coupons/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The rules are checked in order and only the first failing rule's dialog is shown. Title and
     * price are always required, but only the active mode's date value is. mTitle and mPrice must
     * already be set, as the save click does.
     */
    public boolean checkUpdateInfo() {
        boolean result = false;
        if (mTitle.isEmpty()) {
            ComFunc.showTxtChkDlg(mActivity, "修改优惠券", "优惠券名称不能为空！");
        } else if (mPrice.isEmpty()) {
            ComFunc.showTxtChkDlg(mActivity, "修改优惠券", "优惠金额不能为空！");
        } else if ((dateSelector == 2 && mValidTime.isEmpty())) {
            ComFunc.showTxtChkDlg(mActivity, "修改优惠券",
                    "有效日期不能为空！");
        } else if ((dateSelector == 1 && mEndTime.isEmpty())) {
            ComFunc.showTxtChkDlg(mActivity, "修改优惠券",
                    "截止日期不能为空！");
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Builds the modify request and posts it as oalapp_CouponsModify3. Unlike the create request,
     * it carries CPMID from the loaded ticket data to name the coupon being changed.
     */
    public void requestChangeHttp() {
        if (mRunAsync) {
            return;
        }
        if (!checkUpdateInfo()) {
            return;
        }
        Map<String, String> mDetails = new HashMap<String, String>();
        mDetails.put("CPMID", ComFunc.Obj2Str(mActivity.mTicketData.get("CPMID")));
        mDetails.put("BUID", GlobalData.getUserData("UnitID"));
        // Title is read from the view here; it is the same text the save click has just copied
        // into mTitle.
        mDetails.put("Title", mEditTitle.getText().toString());
        mDetails.put("Content", mDesc);
        mDetails.put("ClassValue", dateSelector + "");
        mDetails.put("MonthsValid", mValidTime);
        mDetails.put("StartTime", mStartTime);
        mDetails.put("OverTime", mEndTime);
        mDetails.put("Price", mPrice);
        // An empty LineMoney field is sent as "-1", and the field keeps "-1" afterwards.
        if (TextUtils.isEmpty(mLineMoney)) {
            mLineMoney = "-1";
        }
        mDetails.put("LineMoney", mLineMoney);
        mDetails.put("Type", typeString);
        mDetails.put("IsPublish", mIsOpen ? "1" : "0");
        HttpChangeTicketAsync httpMaintain = new HttpChangeTicketAsync();
        httpMaintain.setPostData("oalapp_CouponsModify3", mDetails);
        try {
            httpMaintain.execute(new URL(GlobalData.linkApiUrl()
                    + "Coupons/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the modify request. It sets mRunAsync before the post and clears it when the result
     * arrives.
     */
    class HttpChangeTicketAsync extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mRunAsync = true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mRunAsync = false;
            super.onPostExecute(result);
            // Success needs both a true transport result and ErrorCode 0. If the transport
            // succeeded but ErrorCode is non-zero, the ErrorInfo dialog is shown and then the
            // toast; if the transport failed, only the toast appears.
            boolean isSucess =    result && ErrorCode == 0;
            if (isSucess) {
                mActivity.switchViewType(0);
            } else {
                if (result)
                    ComFunc.showTxtChkDlg(mActivity, "修改优惠券时间失败", ErrorInfo);
                ToastUtil.showToast(mActivity, "修改优惠券时间失败");
            }
        }
    }

    /**
     * Posts the create request and handles the result the same way as HttpChangeTicketAsync, with
     * its own failure messages.
     */
    class HttpNewTicketAsync extends GetItemHttpData {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mRunAsync = true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            mRunAsync = false;

            // A true result with a non-zero ErrorCode shows ErrorInfo before the toast; a false
            // result shows only the toast.
            if (result && ErrorCode == 0) {
                mActivity.switchViewType(0);
            } else {
                if (result)
                    ComFunc.showTxtChkDlg(mActivity, "修改优惠券内容失败", ErrorInfo);
                ToastUtil.showToast(mActivity, "修改优惠券内容失败");
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an ActSalesTicket, or this cast throws ClassCastException; mTicketData
        // and switchViewType are reached through this field.
        mActivity = (ActSalesTicket) activity;
    }
}
