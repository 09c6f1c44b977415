/*
 * Formats a distance in metres for display. For example, 1234.5 becomes "1.2km", 800.9 becomes
 * "800m", and 0 becomes "".
 */
package com.belmevik.comlib;

public class DisUtil {
    public static String calDistance(double distance) {
        String showDis = "";
        if (distance == 0) return showDis;
        if (distance > 1000) {
            distance = (int) ((distance) / 100.0) / 10.0;
            showDis = distance + "km";
        } else {
            showDis = ((int) distance) + "m";
        }
        return showDis;
    }
}
