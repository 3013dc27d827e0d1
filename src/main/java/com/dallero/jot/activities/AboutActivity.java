/*
 * Shows the about screen: a toolbar whose back arrow closes the activity through
 * BackArrowActivity, and a text view filled with this app's version name read from the package
 * manager.
 */
package com.dallero.jot.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dallero.jot.R;

public class AboutActivity extends BackArrowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);

        // Looking up the app's own package; if it throws NameNotFoundException only the trace is
        // printed and the version view is left as the layout set it.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.versionView)).setText(
                    getString(R.string.activity_about_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
