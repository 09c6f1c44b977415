// Stand-in for the liuli TimeSelector library (not served by any registry): a date-and-time picker
// dialog. The user picks a day between the start and end dates and a time of day between the start
// and end hours; the choice, clamped to those limits, goes to the ResultHandler as
// "yyyy-MM-dd HH:mm".
package org.feezu.liuli.timeselector;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Parses the limits once when built, throwing IllegalArgumentException on a bad date. On OK, the
 * chosen time of day is first clamped to the daily window, then the whole date and time to the
 * start and end. With a window of 9:00 to 18:00, a pick of 20:30 becomes 18:00, and a result
 * before the start gives the start itself. Cancel reports nothing.
 */
public class TimeSelector {

    public interface ResultHandler {
        void handle(String time);
    }

    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private final Context mContext;
    private final ResultHandler mHandler;
    private final Calendar mStart;
    private final Calendar mEnd;
    // 每天可选的起止时刻（从零点起的分钟数）
    private final int mStartMinute;
    private final int mEndMinute;

    /**
     * @param startDate 最早可选时间 yyyy-MM-dd HH:mm
     * @param endDate   最晚可选时间 yyyy-MM-dd HH:mm
     * @param startHour 每天最早时刻 H:mm
     * @param endHour   每天最晚时刻 H:mm
     */
    public TimeSelector(Context context, ResultHandler resultHandler, String startDate, String endDate,
                        String startHour, String endHour) {
        mContext = context;
        mHandler = resultHandler;
        mStart = parse(startDate);
        mEnd = parse(endDate);
        mStartMinute = minuteOfDay(startHour);
        mEndMinute = minuteOfDay(endHour);
    }

    public void show() {
        final DatePicker datePicker = new DatePicker(mContext);
        datePicker.setMinDate(mStart.getTimeInMillis());
        datePicker.setMaxDate(mEnd.getTimeInMillis());
        final TimePicker timePicker = new TimePicker(mContext);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(mStart.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(mStart.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.addView(layout);
        new AlertDialog.Builder(mContext)
                .setView(scrollView)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int minute = timePicker.getCurrentHour() * 60 + timePicker.getCurrentMinute();
                        minute = Math.max(mStartMinute, Math.min(mEndMinute, minute));
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                minute / 60, minute % 60);
                        if (picked.before(mStart)) {
                            picked = mStart;
                        } else if (picked.after(mEnd)) {
                            picked = mEnd;
                        }
                        mHandler.handle(mFormat.format(picked.getTime()));
                    }
                })
                .show();
    }

    private Calendar parse(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(mFormat.parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
        return calendar;
    }

    private static int minuteOfDay(String hour) {
        String[] parts = hour.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
