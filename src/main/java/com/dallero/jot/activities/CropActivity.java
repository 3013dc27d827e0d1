/*
 * Hosts CropFragment as the whole content view; it adds the fragment only on first creation,
 * because after recreation the fragment manager restores the one already added.
 */
package com.dallero.jot.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dallero.jot.fragments.CropFragment;

public class CropActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null state means the activity is being recreated, and adding again would stack a
        // second CropFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new CropFragment())
                    .commit();
        }
    }
}
