/*
 * Stand-in for the Wear preference-screen library's WearPreferenceActivity, which no registry here
 * serves: the framework's PreferenceActivity does its work.
 */
package preference;

import android.preference.PreferenceActivity;

public class WearPreferenceActivity extends PreferenceActivity {
}
