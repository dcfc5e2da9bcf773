/*
 * Shows the app's preference screen: onCreate puts a PreferenceFragment in the activity's content
 * view, and the fragment inflates R.xml.settings, whose values the preference framework keeps in
 * the default shared preferences.
 */
package com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.R;

/**
 * Holds the one setting: "show_notification", which DataService reads on each tick.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // replace rather than add, so after a recreation the restored fragment is swapped out
        // instead of a second one being stacked on it.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
        }
    }
}
