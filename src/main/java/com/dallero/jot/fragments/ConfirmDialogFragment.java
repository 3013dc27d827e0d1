/*
 * Builds an AlertDialog from three string resource ids in the fragment's arguments. Each button
 * forwards to the one listener with this fragment as the argument.
 */
package com.dallero.jot.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.dallero.jot.R;

/**
 * A yes/cancel dialog. Its title, message and positive-button text are string ids in the arguments
 * TITLE_ID, MESSAGE_ID and POSITIVE_ID. Both buttons report to the listener with this dialog, so
 * the listener can tell dialogs apart by tag.
 */
public class ConfirmDialogFragment extends DialogFragment {

    public interface ConfirmDialogFragmentListener {
        void onConfirmDialogPositiveClick(DialogFragment dialog);
        void onConfirmDialogNegativeClick(DialogFragment dialog);
    }

    /**
     * Both buttons call it without a null check, so it must be set before the dialog is shown.
     */
    private ConfirmDialogFragmentListener mListener;

    public static ConfirmDialogFragment newInstance() {
        return new ConfirmDialogFragment();
    }

    public void setOnConfirmDialogFragmentListener(ConfirmDialogFragmentListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must be set and hold all three keys. A missing key reads as 0, which is
        // not a string id.
        Bundle args = getArguments();

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("TITLE_ID"))
                .setMessage(args.getInt("MESSAGE_ID"))
                .setPositiveButton(args.getInt("POSITIVE_ID"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mListener.onConfirmDialogPositiveClick(ConfirmDialogFragment.this);
                            }
                        })
                .setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onConfirmDialogNegativeClick(ConfirmDialogFragment.this);
                    }
                })
                .create();
    }
}
