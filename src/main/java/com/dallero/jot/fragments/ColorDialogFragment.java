/*
 * Builds a single-choice AlertDialog of colour names. The index the user taps is kept in
 * mSelected, OK passes the colour value at that index to the listener, and Cancel only closes the
 * dialog.
 */
package com.dallero.jot.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dallero.jot.R;

/**
 * Lets the user pick a pen colour from the color_names / color_values arrays and reports it on OK.
 */
public class ColorDialogFragment extends DialogFragment {

    public interface ColorDialogFragmentListener {
        void onColorDialogPositiveClick(ColorDialogFragment fragment, int color);
    }

    private ColorDialogFragmentListener mListener;
    /**
     * One index serves both arrays, so color_names and color_values must have the same length and
     * order. It starts at 0, the first colour, which is also the item checked when the dialog
     * opens.
     */
    private int mSelected;

    public static ColorDialogFragment newInstance() {
        return new ColorDialogFragment();
    }

    public void setOnColorDialogFragmentListener(ColorDialogFragmentListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final int[] colors = getResources().getIntArray(R.array.color_values);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_color_title)
                .setSingleChoiceItems(R.array.color_names, mSelected,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mSelected = which;
                            }
                        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // mListener has no null check, so the host must set it before OK can be
                        // pressed, including on an instance created again after recreation.
                        mListener.onColorDialogPositiveClick(ColorDialogFragment.this,
                                colors[mSelected]);
                    }
                })
                .setNegativeButton(R.string.general_cancel, null)
                .create();
    }
}
