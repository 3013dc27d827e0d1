/*
 * Robolectric tests of the settings screen. setUp stores a scan mode before SettingsActivity is
 * built, then finds its PreferenceFragment in the container. Most tests go through click(), which
 * runs a preference's click listener and takes the intent it started. The help and about tests
 * then build that target activity from the captured intent to check what it shows.
 */
package com.dallero.jot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallero.jot.activities.AboutActivity;
import com.dallero.jot.activities.HelpActivity;
import com.dallero.jot.activities.SettingsActivity;
import com.dallero.jot.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity mActivity;
    private PreferenceFragment mFragment;

    @Before
    public void setUp() {
        // Written before the activity is set up, so the fragment reads "1" when it builds its
        // summary.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(Preferences.INITIAL_SCAN_MODE_KEY, "1").commit();
        mActivity = Robolectric.setupActivity(SettingsActivity.class);
        // The preferences live in the fragment placed in R.id.container, and every test looks them
        // up there.
        mFragment = (PreferenceFragment) mActivity.getFragmentManager()
                .findFragmentById(R.id.container);
    }

    /** Clicks the preference as the list does, and returns the activity it started, if any. */
    private Intent click(String key) {
        Preference preference = mFragment.findPreference(key);
        // Calls the listener directly rather than touching the list, so only the app's click
        // handling runs.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        // getNextStartedActivity pops the intent from the shadow's queue and gives null when
        // nothing was started.
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void scanModeSummaryShowsStoredChoiceAndFollowsNewPick() {
        String[] entries = mActivity.getResources()
                .getStringArray(R.array.settings_initial_scan_mode_entries);
        Preference mode = mFragment.findPreference(Preferences.INITIAL_SCAN_MODE_KEY);
        // Stored value "1" maps to the first entry of the array.
        assertEquals(entries[0], mode.getSummary());

        // The listener must return true, or the preference would not keep "0"; the summary then
        // shows the second entry.
        assertTrue(mode.getOnPreferenceChangeListener().onPreferenceChange(mode, "0"));
        assertEquals(entries[1], mode.getSummary());
    }

    @Test
    public void tweetOpensTheLink() {
        Intent intent = click(Preferences.TWEET_KEY);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https", intent.getData().getScheme());
    }

    @Test
    public void rateOpensTheStoreOnlyWhenOneResolves() {
        // No activity resolves the store intent yet, so the click starts nothing.
        assertNull(click(Preferences.RATE_APP_KEY));

        Intent market = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.dallero.jot"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        // Registering a resolver for exactly this market uri lets the second click start it, and
        // the check compares the uri it carries.
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(market, store);
        assertEquals(market.getData(), click(Preferences.RATE_APP_KEY).getData());
    }

    @Test
    public void helpShowsTheScanningTips() throws Exception {
        Intent help = click(Preferences.HELP_KEY);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());

        // Builds HelpActivity from the captured intent, as the system would start it.
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("file:///android_asset/scanning_tips.html",
                shadowOf(webView).getLastLoadedUrl());
        // Opening the asset throws if scanning_tips.html is absent, so the test fails if the
        // loaded URL points at nothing.
        activity.getAssets().open("scanning_tips.html").close();
    }

    @Test
    public void aboutShowsTheVersion() {
        Intent about = click(Preferences.ABOUT_KEY);
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

        // The label is checked as rendered, "Version 1.0", so it fails if the format or the
        // version changes.
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        TextView version = activity.findViewById(R.id.versionView);
        assertEquals("Version 1.0", version.getText().toString());
    }
}
