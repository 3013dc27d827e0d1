package com.dallero.jot.fragments;

import android.support.v4.app.DialogFragment;

public class ConfirmDialogFragment extends DialogFragment {
    public interface ConfirmDialogFragmentListener {
        void onConfirmDialogPositiveClick(DialogFragment dialog);
        void onConfirmDialogNegativeClick(DialogFragment dialog);
    }
    public static ConfirmDialogFragment newInstance() { return new ConfirmDialogFragment(); }
    public void setOnConfirmDialogFragmentListener(ConfirmDialogFragmentListener listener) { }
}
