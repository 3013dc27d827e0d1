/*
 * Hosts EditFragment as the whole content view, with a toolbar back arrow that closes it; the
 * fragment is added only when the activity is first created.
 */
package com.dallero.jot.activities;

import android.os.Bundle;

import com.dallero.jot.fragments.EditFragment;

public class EditActivity extends BackArrowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new EditFragment())
                    .commit();
        }
    }
}
