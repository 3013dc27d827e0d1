/*
 * Shows a static help page: onCreateView inflates the layout, and onViewCreated then wires its
 * toolbar, with a back-arrow icon, as the host activity's action bar and loads a bundled HTML page
 * into the layout's WebView.
 */
package com.dallero.jot.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dallero.jot.R;

/**
 * Fragment showing scanning tips from a bundled HTML page.
 */
public class ScanningTipsFragment extends Fragment {

    private static final String SCANNING_TIPS_URL = "file:///android_asset/scanning_tips.html";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scanning_tips, container, false);
    }

    /**
     * Runs after onCreateView has returned the inflated view, so the toolbar and WebView can be
     * looked up here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The cast requires the host to be an AppCompatActivity; any other host fails here with a
        // ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        WebView webView = view.findViewById(R.id.webView);
        webView.loadUrl(SCANNING_TIPS_URL);
    }
}
