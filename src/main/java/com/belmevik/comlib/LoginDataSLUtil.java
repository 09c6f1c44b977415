/*
 * Persists login fields in the private "login" preferences: saving writes every entry of
 * GlobalData's mLoginData, and loading refills that same map for the keys from
 * GlobalData.getUserKeyList().
 */
package com.belmevik.comlib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class LoginDataSLUtil {
    public static boolean isLogOff = false;

    public static void saveLoginData(Context context) {
        SharedPreferences m_SP = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor m_editor = m_SP.edit();

        Map<String, String> tempData = GlobalData.getInstance().mLoginData;
        for (Map.Entry<String, String> entry : tempData.entrySet()) {
            m_editor.putString(entry.getKey(), entry.getValue());
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // no success result is available.
        m_editor.apply();
    }

    public static void loadLoginData(Context context) {
        SharedPreferences m_SP = context.getSharedPreferences("login", Context.MODE_PRIVATE);

        Map<String, String> tempData = GlobalData.getInstance().mLoginData;
        for (String key: GlobalData.getUserKeyList()) {
            // Keys absent from the preferences are put into the map as empty strings rather than
            // left out.
            tempData.put(key, m_SP.getString(key, ""));
        }
    }
}
