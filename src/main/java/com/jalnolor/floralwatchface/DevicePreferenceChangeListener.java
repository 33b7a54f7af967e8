/*
 * Turns a message path from the paired device into a stored setting. A path starting with a digit
 * sets the background option; any other path sets the 24-hour flag, which the watch face engine
 * picks up through its preference listener.
 */
package com.jalnolor.floralwatchface;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

public class DevicePreferenceChangeListener extends WearableListenerService {
	private SharedPreferences mSharedPreferences;
	
	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		String message = messageEvent.getPath();
		
		// Same preferences the watch face engine listens to
		if (mSharedPreferences == null)
			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		// The first character picks the setting, so an empty path throws here.
		if (Character.isDigit(message.charAt(0))) {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			// Only 1 stores "1"; any other whole number, such as 3, stores "2", and a digit-led
			// path that is not an int makes parseInt throw.
			if (Integer.parseInt(message) == 1) {
				editor.putString("backgroundOption", "1");				
			}
			else
				editor.putString("backgroundOption", "2");
			editor.commit();
		}
		else {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			// parseBoolean is true only for "true" in any case, so every other text stores false.
			if (Boolean.parseBoolean(message))
				editor.putBoolean("timeOption", true);
			else
				editor.putBoolean("timeOption", false);
			editor.commit();
		}
	}
}
