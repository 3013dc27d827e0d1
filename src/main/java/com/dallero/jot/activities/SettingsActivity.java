package com.dallero.jot.activities;

import android.support.v7.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {
}
