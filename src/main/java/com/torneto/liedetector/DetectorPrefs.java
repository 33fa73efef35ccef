/*
 * Names the keys of one private preferences file and reads or writes a few values in it. Each
 * accessor opens the file by NAME and returns the stored value, or 0 or false when the key is
 * absent. Only the other-games counter has a setter here; LieView writes ENGAGE_AMOUNT and
 * LAST_TIME_ADS through its own editors.
 */
package com.torneto.liedetector;

import android.content.Context;
import android.content.SharedPreferences;

public final class DetectorPrefs {
	
	public final static String NAME = "DETECTOR";
	public final static String APPRATE = "APPRATE";
	public final static String INFO_SHOW = "INFO_SHOW";
	public final static String ENGAGE_AMOUNT = "ENGAGE_AMOUNT";
	public final static String APP_COUNTER = "APP_COUNTER";
	public final static String LAST_TIME_ADS = "LAST_TIME_ADS";
	
	public final static String OTHER_GAMES_COUNTER = "OTHER_GAMES_COUNTER";
	
	public final static boolean isAppRated(Context context)	{
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs.getBoolean(APPRATE, false);
	}	
	
	public final static int getInfoShow(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs.getInt(INFO_SHOW, 0);		
	}
	
	public final static int getEngageAmount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs.getInt(ENGAGE_AMOUNT, 0);		
	}
	
	public final static void setOtherGamesCounter(Context context, int i) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(OTHER_GAMES_COUNTER,i);
		// commit stores the value synchronously on the caller's thread, so the next read sees it.
		editor.commit();		
	}

	public final static int getOtherGamesCounter(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs.getInt(OTHER_GAMES_COUNTER,0);
	}
	
	public final static int getAppCounter(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		return prefs.getInt(APP_COUNTER,0);		
	}
}
