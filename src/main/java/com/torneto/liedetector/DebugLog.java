/*
 * Writes info-level log lines under the tag "Lie", only while enabled is true.
 */
package com.torneto.liedetector;

import android.util.Log;

public final class DebugLog {
	public static boolean enabled = false;
	public static void log(String s) {
		if(enabled)
			Log.i("Lie", s);
	}
}
