package com.dallero.jot.fragments;

import android.support.v4.app.DialogFragment;

public class ColorDialogFragment extends DialogFragment {
    public interface ColorDialogFragmentListener {
        void onColorDialogPositiveClick(ColorDialogFragment fragment, int color);
    }
    public static ColorDialogFragment newInstance() { return new ColorDialogFragment(); }
    public void setOnColorDialogFragmentListener(ColorDialogFragmentListener listener) { }
}
