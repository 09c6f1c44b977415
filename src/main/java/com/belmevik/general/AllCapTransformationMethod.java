/*
 * Hands ReplacementTransformationMethod two equal-length arrays paired by index, so 'a' is shown
 * as 'A'; characters in neither array, such as digits, show unchanged.
 */
package com.belmevik.general;

import android.text.method.ReplacementTransformationMethod;

/**
 * 输入框显示为大写（车牌号），只改变显示，不改变输入的文本。
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {
    private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
    private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    @Override
    protected char[] getOriginal() {
        return LOWER;
    }

    @Override
    protected char[] getReplacement() {
        return UPPER;
    }
}
