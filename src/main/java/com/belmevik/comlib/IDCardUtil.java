/*
 * Checks an 18-character ID number in a fixed order: emptiness, shape, birth date, then the
 * weighted check digit. The first failure shows a dialog with its message and returns false.
 */
package com.belmevik.comlib;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 18 位居民身份证号码校验：前 17 位数字，出生日期有效，最后一位为校验码（0-9 或 X）
 */
public class IDCardUtil {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 号码有误时用 title 为标题弹出提示框并返回 false
     */
    public static boolean validateIDNum(String idNum, Context context, String title) {
        String error = null;
        if (idNum.isEmpty()) {
            error = "身份证号码为空！";
        } else if (!idNum.matches("^\\d{17}[\\dXx]$")) {
            error = "身份证号码应为18位，最后一位可以是X";
        } else if (!isDate(idNum.substring(6, 14))) {
            error = "身份证号码中的出生日期有误";
        } else {
            // The regex has already made chars 0 to 16 digits, so char - '0' is 0 to 9. Example: a
            // weighted sum of 189 gives 189 % 11 = 2, which selects 'X'; a lowercase x also
            // matches through toUpperCase.
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idNum.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(idNum.charAt(17))) {
                error = "身份证号码有误，请重新输入";
            }
        }
        if (error != null) {
            ComFunc.showTxtChkDlg(context, title, error);
            return false;
        }
        return true;
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient, so 20160230 throws instead of rolling over; dates after now are rejected,
        // and today passes because its midnight is not after now.
        format.setLenient(false);
        try {
            return format.parse(yyyyMMdd).getTime() <= System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }
}
