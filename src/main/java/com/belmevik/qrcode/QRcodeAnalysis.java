/*
 * Parses a scanned QR string and, based on its form, a type character and the caller's loginType,
 * either opens one of three activities with values cut from the string or shows a toast. run
 * recognises two forms: a fixed site prefix followed by a type character, and a share-URL register
 * path whose type character comes six places after the first '?'. It then dispatches to an
 * analysisCode method, and each one returns true only when it started an activity. loginType -1
 * passes every handler, 1 also passes the A handlers and 0 also passes the B handlers. The A
 * handlers additionally reject users whose stored "Roles" value is empty or "cz".
 */
package com.belmevik.qrcode;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.customer.ActCustBonus;
import com.belmevik.salesman.ticket.ActSalesTicketRecv;
import com.belmevik.userapp.ActMyFollowSalesIntro;

public class QRcodeAnalysis {

    /**
     * 执行解析语句。
     */
    public static boolean run(Activity ctx, String qrstr, int loginType) {
        // Null input or context returns false without any toast.
        if (qrstr == null || ctx == null) {
            return false;
        }
        Log.i("QRstr", qrstr + "");
        boolean isOk = false;
        if (qrstr.contains("http://www.qrc.example/")) {
            // 类型字符紧跟在23位的网址前缀之后
            switch (qrstr.length() > 23 ? qrstr.charAt(23) : ' ') {
                case 'a':
                    isOk = analysisCodeA(ctx, qrstr, loginType);
                    break;
                case 'b':
                    isOk = analysisCodeB(ctx, qrstr, loginType);
                    break;
                case 'q':
                    isOk = analysisCodeQ(ctx, qrstr, loginType);
                    break;
                case 'z':
                    isOk = analysisCodeZ(ctx, qrstr, loginType);
                    break;
                default:
                    ToastUtil.showToast(ctx, "请扫描车盟专属二维码！");
                    break;
            }
        } else if (qrstr.contains(GlobalData.getShareUrl() + "portal/register")) {//包含分享路径
            // The +6 skips '?' and a five-character name with its '=', e.g. "?type=a&..." yields
            // 'a'; a string too short for that index falls to ' ' and the default toast.
            int typePos = qrstr.indexOf("?") + 6;
            char typeChar = qrstr.length() > typePos ? qrstr.charAt(typePos) : ' ';
            Log.i("-----", "--a--" + typeChar);
            switch (typeChar) {
                case 'a':
                    isOk = analysisCodeA2(ctx, qrstr, loginType);
                    break;
                case 'b':
                    isOk = analysisCodeB2(ctx, qrstr, loginType);
                    break;
                default:
                    ToastUtil.showToast(ctx, "请扫描车盟专属二维码！");
                    break;
            }
        } else {
            // Neither form matched, so a generic toast is shown and false is returned.
            ToastUtil.showToast(ctx, "请扫描车盟专属二维码！");
        }
        return isOk;
    }

    /**
     * The role check comes first, so empty or "cz" roles fail whatever the loginType. Otherwise
     * only loginType -1 or 1 opens the follow page with type "a". Both failure branches rely on
     * showErrorToast, which reads the roles again to choose its message.
     */
    public static boolean analysisCodeA(Activity ctx, String qrstr, int loginType) {
        boolean isLogin = true;
        if (TextUtils.isEmpty(GlobalData.getUserData("Roles")) ||
                TextUtils.equals(GlobalData.getUserData("Roles"), "cz")) {//角色为空或为车主
            showErrorToast(ctx, loginType);
            isLogin = false;
        } else if (loginType == -1 || loginType == 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("ID", loginType);
            bundle.putString("type", "a");
            // For ".../a/12345", resid is "12345"; without any '/', lastIndexOf is -1 and the
            // whole string becomes resid.
            bundle.putString("resid", qrstr.substring(qrstr.lastIndexOf("/")
                    + 1));
            ComActFun.nextActivity(ctx, ActMyFollowSalesIntro.class, bundle);
        } else {
            showErrorToast(ctx, loginType);
            isLogin = false;
        }
        return isLogin;
    }

    //分享路径二维码
    public static boolean analysisCodeA2(Activity ctx, String qrstr, int loginType) {
        // Same role and loginType rules as analysisCodeA; only the way resid is cut differs.
        boolean isLogin = true;
        if (TextUtils.isEmpty(GlobalData.getUserData("Roles")) ||
                TextUtils.equals(GlobalData.getUserData("Roles"), "cz")) {//角色为空或为车主
            showErrorToast(ctx, loginType);
            isLogin = false;
        } else if (loginType == -1 || loginType == 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("ID", loginType);
            bundle.putString("type", "a");
            // 跳过最后一个参数的参数名
            Log.i("-----", "->>---" + qrstr.substring(qrstr.lastIndexOf("&") + 8));
            // The +8 skips '&' plus a seven-character name with '=', e.g. "&userid=77" gives resid
            // "77".
            bundle.putString("resid", qrstr.substring(qrstr.lastIndexOf("&") + 8));
            ComActFun.nextActivity(ctx, ActMyFollowSalesIntro.class, bundle);
        } else {
            showErrorToast(ctx, loginType);
            isLogin = false;
        }
        return isLogin;
    }

    /**
     * There is no role check here; loginType -1 or 0 opens the follow page with type "b" and the
     * id after the last '/'.
     */
    public static boolean analysisCodeB(Activity ctx, String qrstr, int loginType) {
        boolean isLogin;
        if (loginType == -1 || loginType == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("ID", loginType);
            bundle.putString("type", "b");
            bundle.putString("resid",
                    qrstr.substring(qrstr.lastIndexOf("/") + 1));
            ComActFun.nextActivity(ctx, ActMyFollowSalesIntro.class, bundle);
            isLogin = true;
        } else {// 提示
            showErrorToast(ctx, loginType);
            isLogin = false;
        }
        return isLogin;
    }

    //分享路径二维码
    public static boolean analysisCodeB2(Activity ctx, String qrstr, int loginType) {
        boolean isLogin;
        // Same rules as analysisCodeB, but resid is cut eight characters after the last '&'.
        if (loginType == -1 || loginType == 0) {
            Bundle bundle = new Bundle();
            bundle.putInt("ID", loginType);
            bundle.putString("type", "b");
            // 跳过最后一个参数的参数名
            Log.i("-----", "->>---" + qrstr.substring(qrstr.lastIndexOf("&") + 8));
            bundle.putString("resid", qrstr.substring(qrstr.lastIndexOf("&") + 8));
            ComActFun.nextActivity(ctx, ActMyFollowSalesIntro.class, bundle);
            isLogin = true;
        } else {// 提示
            showErrorToast(ctx, loginType);
            isLogin = false;
        }
        return isLogin;
    }

    /**
     * 扫描Q码
     */
    public static boolean analysisCodeQ(Activity ctx, String qrstr, int loginType) {
        boolean isLogin;
        // Only loginType -1 passes; the id after the last '/' goes to the ticket screen as
        // "ucpid", without any "ID" or "type" extras.
        if (loginType == -1) {
            Bundle bundle = new Bundle();
            bundle.putString("ucpid",
                    qrstr.substring(qrstr.lastIndexOf('/') + 1));
            ComActFun.nextActivity(ctx, ActSalesTicketRecv.class, bundle);
            isLogin = true;
        } else {
            showErrorToast(ctx, loginType);
            isLogin = false;
        }
        return isLogin;
    }

    public static boolean analysisCodeZ(Activity ctx, String qrstr, int result) {
        boolean isLogin = false;
        if (result == -1) {
            // The layout is busiID between the last '/' and the first '&', bonus between the first
            // and last '&', and project after the last '&'. For example, ".../z/88&5&wash" gives
            // busiID "88", bonus "5" and project "wash".
            int busiIDStart = qrstr.lastIndexOf("/");
            int end = qrstr.indexOf("&");
            if (busiIDStart != -1 && end != -1) {
                String busiID = qrstr.substring(busiIDStart + 1, end);// 业务ID
                int start = qrstr.lastIndexOf("&");
                if (start != -1) {
                    // With a single '&', start equals end, so bonus is empty and project is
                    // everything after that '&'.
                    String bonus = start > end ? qrstr.substring(end + 1, start) : "";// 奖励信息
                    String project = qrstr.substring(start + 1);// 项目名称
                    Bundle bundle = new Bundle();
                    bundle.putInt("ID", result);
                    bundle.putString("busiID", busiID);
                    bundle.putString("bonus", bonus);
                    bundle.putString("project", project);
                    bundle.putInt("BONUS_TYPE", 3);
                    ComActFun.nextActivity(ctx, ActCustBonus.class, bundle);
                    isLogin = true;
                }
            }
        }
        // isLogin stays false when loginType is not -1 or a separator is missing, and both cases
        // share this one toast.
        if (!isLogin) {
            showErrorToast(ctx, result);
        }
        return isLogin;
    }

    /**
     * Users with a non-empty role other than "cz" get a message chosen by loginType: 0, 1, or
     * anything else. Users with an empty or "cz" role always get the role message, whatever the
     * loginType.
     */
    public static void showErrorToast(Activity ctx, int loginType) {
        if (!TextUtils.isEmpty(GlobalData.getUserData("Roles")) &&
                !TextUtils.equals(GlobalData.getUserData("Roles"), "cz")) {
            switch (loginType) {
                case 0:
                    ToastUtil.showToast(ctx, "请扫描车盟车管家专属二维码！");
                    break;
                case 1:
                    ToastUtil.showToast(ctx, "请扫描车盟会员专属二维码！");
                    break;
                default:
                    ToastUtil.showToast(ctx, "请扫描车盟专属二维码！");
                    break;
            }
        } else {
            ToastUtil.showToast(ctx, "您不是车管家不可关注车主！");
        }
    }

}
