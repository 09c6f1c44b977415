/*
 * Converts server time strings to other formats by parsing them against three patterns, longest
 * first, and formatting the Date found; a string that no pattern accepts is returned unchanged.
 * getDaySub parses both strings with the date pattern only and divides the millisecond gap by one
 * day. Each call builds its own SimpleDateFormat, so no formatter is shared between calls or
 * threads.
 */
package com.belmevik.comlib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 服务器时间字符串的格式转换。服务器时间形如 "yyyy-MM-dd HH:mm:ss"，时间部分可以没有秒或整个没有；
 * 解析不了的字符串原样返回。
 */
public class DateUtil {
    /**
     * Order matters: parse reads from the start and ignores trailing text, so "yyyy-MM-dd" placed
     * first would accept "2016-05-12 13:45:00" and drop the time.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private static Date parse(String time) {
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
            } catch (ParseException e) {
                // 试下一种格式
            }
        }
        return null;
    }

    public static String getDateFormat(Date date, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }

    /**
     * 转成 format 格式，如 "2016-05-12 13:45:00" 按 "MM-dd" 得到 "05-12"
     */
    public static String getDateFormat(String time, String format) {
        Date date = parse(time);
        return date == null ? time : getDateFormat(date, format);
    }

    /**
     * 只取日期："2016-05-12 13:45:00" 得到 "2016-05-12"
     */
    public static String getDateFormat(String time) {
        return getDateFormat(time, "yyyy-MM-dd");
    }

    /**
     * 同 getDateFormat，但时间也可以是 "yyyy/MM/dd HH:mm:ss" 的形式
     */
    public static String getDate2Format(String time, String format) {
        Date date = parse(time.replace("/", "-"));
        return date == null ? time : getDateFormat(date, format);
    }

    /**
     * 日期加时分："2016-05-12 13:45:00" 得到 "2016-05-12 13:45"
     */
    public static String getStringFormat(String time) {
        return getDateFormat(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * endDate 与 beginDate 相差的天数（都按 yyyy-MM-dd 取日期），解析失败返回 0
     */
    public static long getDaySub(String beginDate, String endDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            // Example: begin "2016-05-10" and end "2016-05-12" give 172800000 / 86400000 = 2; a
            // begin after the end gives a negative count, and the same day gives 0, as a failed
            // parse does.
            return (format.parse(endDate).getTime() - format.parse(beginDate).getTime()) / (24 * 60 * 60 * 1000);
        } catch (ParseException e) {
            return 0;
        }
    }
}
