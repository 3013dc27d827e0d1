/*
 * Builds the settings screen from an XML preference resource and registers itself as the listener.
 * Four preferences open a target on click: a web page, the store listing, the About screen and the
 * Help screen. The initial scan mode preference instead uses a change listener, so its summary
 * always shows the readable label of the stored value. In onCreate the summary is read from the
 * default shared preferences, and onPreferenceChange keeps it in sync afterwards. Both paths use
 * the same value-to-label mapping.
 */
package com.dallero.jot.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.dallero.jot.R;
import com.dallero.jot.activities.AboutActivity;
import com.dallero.jot.activities.HelpActivity;
import com.dallero.jot.utils.Preferences;

import java.util.List;

public class SettingsFragment extends PreferenceFragment
        implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {

    /**
     * Kept as a field so onPreferenceChange can recognise this preference by reference and update
     * its summary.
     */
    private Preference mInitialScanPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences resource
        addPreferencesFromResource(R.xml.settings);

        // Set preference listeners
        findPreference(Preferences.TWEET_KEY)
                .setOnPreferenceClickListener(this);
        findPreference(Preferences.RATE_APP_KEY)
                .setOnPreferenceClickListener(this);
        findPreference(Preferences.ABOUT_KEY)
                .setOnPreferenceClickListener(this);
        findPreference(Preferences.HELP_KEY)
                .setOnPreferenceClickListener(this);
        mInitialScanPreference = findPreference(Preferences.INITIAL_SCAN_MODE_KEY);
        mInitialScanPreference.setOnPreferenceChangeListener(this);
        // Sets the summary once at creation, because the change listener only fires on later
        // edits.
        mInitialScanPreference.setSummary(getInitialScanModeSummary());
    }

    /**
     * Returning true marks the click as handled; any key other than the four listed falls through
     * to false.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals(Preferences.TWEET_KEY)) {
            startTwitterActivity();
            return true;
        } else if (preference.getKey().equals(Preferences.RATE_APP_KEY)) {
            startGooglePlayActivity();
            return true;
        } else if (preference.getKey().equals(Preferences.ABOUT_KEY)) {
            startAboutActivity();
            return true;
        } else if (preference.getKey().equals(Preferences.HELP_KEY)) {
            startHelpActivity();
            return true;
        }

        return false;
    }

    private void startTwitterActivity() {
        Uri webPage = Uri.parse("https://twitter.com/example_account");
        Intent openTwitter = new Intent(Intent.ACTION_VIEW, webPage);
        startActivity(openTwitter);
    }

    /**
     * A market: URI is only handled if a store app is installed, so the activities that can
     * resolve it are looked up first.
     */
    private void startGooglePlayActivity() {
        Uri webPage = Uri.parse("market://details?id=com.dallero.jot");
        Intent goToGooglePlay = new Intent(Intent.ACTION_VIEW, webPage);

        PackageManager packageManager = getActivity().getPackageManager();
        List activities = packageManager.queryIntentActivities(
                goToGooglePlay, 0);

        // With no matching activity nothing starts and the click does nothing, instead of
        // startActivity throwing ActivityNotFoundException.
        if (activities.size() > 0) {
            startActivity(goToGooglePlay);
        }
    }

    private void startAboutActivity() {
        startActivity(new Intent(getActivity(), AboutActivity.class));
    }

    private void startHelpActivity() {
        startActivity(new Intent(getActivity(), HelpActivity.class));
    }

    /**
     * Falls back to "0" when the preference was never saved, and "0" maps to the second label.
     */
    private String getInitialScanModeSummary() {
        return getInitialScanModeEntry(
                PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(
                        Preferences.INITIAL_SCAN_MODE_KEY,
                        "0"));
    }

    /**
     * Stored value "1" maps to the first entry of the labels array, and every other value maps to
     * the second. For example, "1" gives entries[0], while "0", a missing value or any unknown
     * string gives entries[1].
     */
    private String getInitialScanModeEntry(String entryValue) {
        if (entryValue.equals("1")) {
            return getResources().getStringArray(R.array.settings_initial_scan_mode_entries)[0];
        }

        return getResources().getStringArray(R.array.settings_initial_scan_mode_entries)[1];
    }

    /**
     * Returning true lets the new value be saved. The value is cast to String, which holds for
     * list-style preferences that store string values.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mInitialScanPreference) {
            mInitialScanPreference.setSummary(getInitialScanModeEntry((String) newValue));
            return true;
        }

        return false;
    }
}
