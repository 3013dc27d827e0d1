/*
 * Hosts ScanningTipsFragment as the whole content view, with a back arrow that closes it; the
 * fragment is added only on first creation.
 */
package com.dallero.jot.activities;

import android.os.Bundle;

import com.dallero.jot.fragments.ScanningTipsFragment;

public class HelpActivity extends BackArrowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ScanningTipsFragment())
                    .commit();
        }
    }
}
