/*
 * Lets the user pick a start date and an end date, each with its own DatePicker that opens when
 * its row is tapped and a label showing its value. Both pickers start at today's date. The change
 * listener keeps the two values in order and holds them at or before today. If a change would put
 * the start after the end, the changed side copies the other side; otherwise a date later than
 * today is replaced with today. OK runs the listener passed to the constructor without closing the
 * dialog, and the caller reads getStartDateStr and getEndDateStr. mDateStr is scratch space shared
 * by both pickers' listeners.
 */
package com.belmevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

////////////////////////////////////////////////////////////////////////////////////////////////

public class DlgDateSel extends Dialog {
    ////////////////////////////////////////////////////////////////////////////////////////////
    public DlgDateSel(Context context,SimpleFuncListener okListener) {
        // The OK listener is fixed at construction time; there is no setter to change it later.
        super(context, R.style.dialog_check);
        mContext = context;
        mOkListener = okListener;
    }

    private DatePicker startPicker,endPicker;
    private LinearLayout startLlay,endLlay;
    private ImageView startArrow,endArrow;

    private TextView btnCancel, btnOk,startDateTv,endDateTv;

    private Context mContext;
    /**
     * mDateStr holds the date being worked on and is overwritten on every picker change.
     * startDateStr and endDateStr hold the two results. mSysDate is today's date, worked out once.
     */
    String mDateStr, startDateStr, endDateStr,mSysDate;
    SimpleFuncListener mOkListener;

    ////////////////////////////////////////////////////////////////////////////////////////////
    public String getStartDateStr() {
        return startDateStr;
    }

    public String getEndDateStr() {
        return endDateStr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_insu_stat_date_sel);
        // Unlike the app's other dialogs, tapping outside cancels this one.
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ////////////////////////////////////////////////////////////////////////////////////////
        initView();
        initListener();
        // Runs after initView, because getDataPick writes to the label and picker views that
        // initView looks up.
        getDateStr();
    }


    private void getDateStr() {
        // After the start picker is seeded, mDateStr holds today's date. It is cleared so
        // getDataPick computes the end picker's seed afresh.
        getDataPick(startPicker, startDateTv);
        mDateStr = "";
        getDataPick(endPicker, endDateTv);

    }

    private void initView() {
        startLlay = (LinearLayout) findViewById(R.id.dlg_start_time_llay);
        endLlay = (LinearLayout) findViewById(R.id.dlg_end_time_llay);
        startDateTv = (TextView) findViewById(R.id.dlg_start_time_tv);
        endDateTv = (TextView) findViewById(R.id.dlg_end_time_tv);
        startArrow = (ImageView) findViewById(R.id.dlg_start_time_arrow);
        endArrow = (ImageView) findViewById(R.id.dlg_end_time_arrow);
        startPicker = (DatePicker) findViewById(R.id.dialog_data_picker_start);
        // Blocking focus for descendants stops the picker's inner fields from taking focus, so
        // dates change only by scrolling. The same is done for the end picker.
        startPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        endPicker = (DatePicker) findViewById(R.id.dialog_data_picker_end);
        endPicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        btnCancel = (TextView) findViewById(R.id.dialog_data_sel_cancel);
        btnOk = (TextView) findViewById(R.id.dialog_data_sel_ok);
    }

    private void initListener() {
        //开始时间被选中
        startLlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening one picker always collapses the other, and each arrow icon is set to
                // match its picker.
                setupVisibility(startPicker, startArrow, true);
                setupVisibility(endPicker, endArrow, false);
            }
        });
        //结束时间被选中
        endLlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupVisibility(endPicker, endArrow, true);
                setupVisibility(startPicker, startArrow, false);
            }
        });

        //取消
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        //确认
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog stays open after OK unless the listener closes it.
                if (mOkListener != null) {
                    mOkListener.run();
                }
            }
        });
    }

    void setupVisibility(DatePicker datePicker, ImageView arrow, boolean visible) {
        if (visible) {
            datePicker.setVisibility(View.VISIBLE);
            arrow.setImageResource(R.drawable.preinsu_img_state_up);
        } else {
            datePicker.setVisibility(View.GONE);
            arrow.setImageResource(R.drawable.insu_count_choose_time);
        }
    }

    private void getDataPick(final DatePicker datePicker, final TextView dateTv) {
        // Today's date is computed only on the first call and is then reused as the upper limit in
        // the change listener.
        if (TextUtils.isEmpty(mSysDate)) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            mSysDate = sDateFormat.format(new java.util.Date());//系统时间
        }
        if (TextUtils.isEmpty(mDateStr)) {
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            mDateStr = sDateFormat.format(new java.util.Date());//系统时间
        }

        mDateStr = mDateStr.replace("/", "-");
        int yPos = mDateStr.indexOf('-');
        int mPos = mDateStr.indexOf('-', yPos + 1);
        int endP = mDateStr.indexOf(" ");
        // With no space, the day part runs to the end of the string. In practice the seed is
        // always today's date, such as "2014-12-08", which has no space.
        if (endP == -1) endP = mDateStr.length();
        else ++endP;

        String strY = "1970";
        try {
            strY = mDateStr.substring(0, yPos);
        } catch (StringIndexOutOfBoundsException e) {
        }
        int year = 1970;
        try {
            year = Integer.parseInt(strY);
        } catch (NumberFormatException e) {
        }

        String strM = "0";
        try {
            strM = mDateStr.substring(yPos + 1, mPos);
        } catch (StringIndexOutOfBoundsException e) {
        }
        int month = 0;
        try {
            // Converts to DatePicker's zero-based month, so "12" becomes 11.
            month = Integer.parseInt(strM) - 1;
        } catch (NumberFormatException e) {
        }

        String strD = "1";
        try {
            strD = mDateStr.substring(mPos + 1, endP);
        } catch (StringIndexOutOfBoundsException e) {
        }
        int day = 1;
        try {
            day = Integer.parseInt(strD);
        } catch (NumberFormatException e) {
        }
        // The label shows the seed string, and the matching start or end field is set to the same
        // value.
        dateTv.setText(mDateStr);
        // The side is identified by comparing references with the two label fields, which is why
        // initView must have assigned them first.
        if (dateTv == startDateTv) {
            startDateStr = mDateStr;
        }
        if (dateTv == endDateTv) {
            endDateStr = mDateStr;
        }

        // dateTv is final and captured, so the listener always knows whether it is serving the
        // start or the end picker.
        datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Rebuilds one-based, zero-padded "yyyy-MM-dd", for example 2014, 11, 8 becomes
                // "2014-12-08".
                mDateStr = String.format("%04d", year) + "-" + String.format("%02d", monthOfYear + 1) + "-" + String.format("%02d", dayOfMonth);
                if (dateTv == startDateTv) {
                    startDateStr = mDateStr;
                }
                if (dateTv == endDateTv) {
                    endDateStr = mDateStr;
                }
                // Dates are compared as epoch-second strings passed through ComFunc.Obj2Int. For
                // example, if the user moves the start to 2014-12-10 while the end is 2014-12-08,
                // startDateStr and its label become "2014-12-08". Only the string and label are
                // reset; the picker itself is not moved.
                if (!TextUtils.isEmpty(startDateStr) && !TextUtils.isEmpty(endDateStr) && ComFunc.Obj2Int(StrToSecondNum(startDateStr)) > ComFunc.Obj2Int(StrToSecondNum(endDateStr))) {
                    if (dateTv == startDateTv) {
                        startDateStr = endDateStr;
                        dateTv.setText(startDateStr);
                    } else if (dateTv == endDateTv) {
                        endDateStr = startDateStr;
                        dateTv.setText(endDateStr);
                    }
                } else if (ComFunc.Obj2Int(StrToSecondNum(mDateStr)) > ComFunc.Obj2Int(StrToSecondNum(mSysDate))) {//判断是否大于当前日期,如果大于,以当前系统时间为准
                    dateTv.setText(mSysDate);
                    if (dateTv == startDateTv) {
                        startDateStr = mSysDate;
                    } else if (dateTv == endDateTv) {
                        endDateStr = mSysDate;
                    }
                } else {
                    // Posting the setText call places it on the UI thread's message queue to run
                    // later, and it shows whatever mDateStr holds at that time.
                    dateTv.post(new Runnable() {
                        @Override
                        public void run() {
                            dateTv.setText(mDateStr);
                        }
                    });
                }
            }
        });
    }

    /**
     * Turns "yyyy-MM-dd" into epoch seconds as a string by dividing the millisecond value by
     * 1000. Example: 1418000000000 ms gives "1418000000". Returns null if parsing fails.
     */
    private String StrToSecondNum(String timeStr) {
        // SimpleDateFormat uses the default time zone, so each date maps to local midnight. Since
        // both sides of a comparison are converted the same way, their order is kept.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        long l;
        String times = null;
        try {
            java.util.Date date = sdr.parse(timeStr);
            l = date.getTime();
            times = String.valueOf(l / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return times;
    }

}
