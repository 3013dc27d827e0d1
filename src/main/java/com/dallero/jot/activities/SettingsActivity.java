/*
 * Shows the settings screen. It sets up a toolbar with a back arrow that closes the activity, then
 * puts SettingsFragment into the container view on first creation only.
 */
package com.dallero.jot.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dallero.jot.R;
import com.dallero.jot.fragments.SettingsFragment;

public class SettingsActivity extends BackArrowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout has to provide both the toolbar and the R.id.container view that the
        // fragment goes into.
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);

        // SettingsFragment is a framework PreferenceFragment, so it goes through the framework
        // fragment manager.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new SettingsFragment())
                    .commit();
        }
    }
}
