/*
 * Validates an 11-digit mobile number by regex and masks a number's middle for display.
 */
package com.belmevik.comlib;

public class PhoneUtil {
    /**
     * 11 位手机号：1 开头，第二位 3-9
     */
    public static boolean isMobileNO(String tel) {
        return tel.matches("^1[3-9]\\d{9}$");
    }

    /**
     * isShow 为 true 显示完整号码，否则中间四位显示为 ****，如 138****5678
     */
    public static String showPhoneNumber(String tel, boolean isShow) {
        // Masking keeps the first three and last four characters, so shorter strings stay as they
        // are.
        if (isShow || tel.length() < 7) {
            return tel;
        }
        return tel.substring(0, 3) + "****" + tel.substring(tel.length() - 4);
    }
}
