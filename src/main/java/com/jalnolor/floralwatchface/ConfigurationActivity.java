/*
 * Shows the watch face's settings screen by loading its preference entries from a layout resource
 * when the activity is created.
 */
package com.jalnolor.floralwatchface;

import android.os.Bundle;

import preference.WearPreferenceActivity;

public class ConfigurationActivity extends WearPreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.layout.preferences);
    }
}
