/*
 * Static helpers that start or leave activities and pair each move with a slide animation. "next"
 * methods slide in from the right, and "back" methods slide in from the left. The switch/next/back
 * methods finish the current activity after starting the new one. The 4Res and 4Flag variants keep
 * the current activity alive. overridePendingTransition is always called right after startActivity
 * or finish, because that is when Android applies it.
 */
package com.belmevik.comlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belmevik.userapp.R;

public class ComActFun {

    /**
     * Starts nextClass and then finishes prevContext, so the calling activity is removed from the
     * back stack.
     */
    public static void switchActivity(Activity prevContext, Class<?> nextClass) {
        Intent intent = new Intent();
        intent.setClass(prevContext, nextClass);
        prevContext.startActivity(intent);
        prevContext.finish();
    }

    public static void nextActivity(Activity prevContext, Class<?> nextClass) {
        switchActivity(prevContext, nextClass);
        prevContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void backActivity(Activity prevContext, Class<?> nextClass) {
        switchActivity(prevContext, nextClass);
        prevContext.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Same as the two-argument version, except that a null bundle just adds no extras.
     */
    public static void switchActivity(Activity prevContext, Class<?> nextClass,
                                      Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(prevContext, nextClass);
        if (bundle != null) intent.putExtras(bundle);
        prevContext.startActivity(intent);
        prevContext.finish();
    }

    public static void nextActivity(Activity prevContext, Class<?> nextClass,
                                    Bundle bundle) {
        switchActivity(prevContext, nextClass, bundle);
        prevContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void backActivity(Activity prevContext, Class<?> nextClass,
                                    Bundle bundle) {
        switchActivity(prevContext, nextClass, bundle);
        prevContext.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Does not finish prevAct, because it has to stay alive to receive the result through
     * onActivityResult with request code ActId.
     */
    public static void nextAct4Res(Activity prevAct, Class<?> nextClass,
                                   int ActId, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) intent.putExtras(bundle);
        intent.setClass(prevAct, nextClass);
        prevAct.startActivityForResult(intent, ActId);
        prevAct.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    public static void backAct4Res(Activity prevAct, int Result,
                                   Intent intent) {
        // The result has to be set before finish(), or the caller would not receive it.
        prevAct.setResult(Result, intent);
        prevAct.finish();
        prevAct.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * flag is added to the intent's flags only when it is not null. The current activity stays
     * open.
     */
    public static void nextAct4Flag(Activity prevContext, Class<?> nextClass,
                                    Bundle bundle, Integer flag) {
        Intent intent = new Intent();
        if (bundle != null) intent.putExtras(bundle);
        if (flag != null) intent.addFlags(flag);
        intent.setClass(prevContext, nextClass);
        prevContext.startActivity(intent);
        prevContext.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Closes the current activity and plays the backward slide without starting anything.
     */
    public static void backAct4Flag(Activity prevAct) {
        prevAct.finish();
        prevAct.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Combines nextAct4Res and nextAct4Flag: it waits for a result under ActId and optionally adds
     * launch flags.
     */
    public static void nextAct4ResFlag(Activity prevAct, Class<?> nextClass, int ActId, Bundle bundle, Integer flag) {
        Intent intent = new Intent();
        if (bundle != null) intent.putExtras(bundle);
        if (flag != null) intent.addFlags(flag);
        intent.setClass(prevAct, nextClass);
        prevAct.startActivityForResult(intent, ActId);
        prevAct.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
