package com.dallero.jot.activities;

import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * An activity whose toolbar back arrow closes it, returning to the screen that opened it.
 */
public abstract class BackArrowActivity extends AppCompatActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
