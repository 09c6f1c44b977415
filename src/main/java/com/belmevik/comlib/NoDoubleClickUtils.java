/*
 * Debounces taps: isFastClick is true within 500 ms of the last accepted click, and rejected
 * clicks don't restart that window.
 */
package com.belmevik.comlib;

public class NoDoubleClickUtils {
	private static long lastClickTime;

	public synchronized static boolean isFastClick() {
		long time = System.currentTimeMillis();
		boolean b;
		if ((time - lastClickTime) < 500) {
			b = true;
		} else{
			lastClickTime = time;
			b = false;
		}
		
		return b;
	}
}
