/*
 * Creates an indeterminate progress dialog whose title and message travel in the fragment's
 * arguments Bundle, so a fragment that the system recreates gets them back in onCreateDialog.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

/**
 * Indeterminate, non-cancelable progress dialog with an optional title and message.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    public static ProgressDialogFragment newInstance(@Nullable String title, @Nullable String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        // Set on the fragment rather than the dialog, so neither back presses nor outside touches
        // dismiss it; only code can.
        fragment.setCancelable(false);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // A null title or message from newInstance is read back as null and leaves that part of
        // the dialog empty.
        dialog.setTitle(getArguments().getString(ARG_TITLE));
        dialog.setMessage(getArguments().getString(ARG_MESSAGE));
        return dialog;
    }
}
