/*
 * Shows a dialog with a title, body and up to three buttons: confirm, middle and an optional
 * cancel. A factory packs the texts and request code into the arguments and sets the target
 * fragment. onCreateView inflates the layout, fills a ViewHolder and passes the argument strings
 * to setupButtons, which sets the texts and wires the click listeners. The middle button dismisses
 * the dialog and reports to the target through OnDialogButtonClickListener.onMiddleButtonClick.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;

@SuppressWarnings("unchecked")
public class MultiDeleteWatchedRecordingsDialogFragment extends InformationDialogFragment {

    private static final String MIDDLE_BUTTON = "MIDDLE_BUTTON";
    private ViewHolder mViewHolder;

    /**
     * The target must be a Fragment that also implements OnDialogButtonClickListener, because the
     * middle-button listener casts it to that interface. The target is registered with request
     * code 0, and the caller's request code travels in the arguments under REQUEST instead.
     * cancelString may be null, which keeps the cancel button hidden.
     */
    public static <T extends Fragment & OnDialogButtonClickListener> MultiDeleteWatchedRecordingsDialogFragment newInstance(T targetFragment, String title, String body, String confirmString, String middleString, @Nullable String cancelString, int requestCode) {
        MultiDeleteWatchedRecordingsDialogFragment fragment = new MultiDeleteWatchedRecordingsDialogFragment();
        Bundle args = new Bundle();
        args.putString("TITLE", title);
        args.putString("BODY", body);
        args.putString("CONFIRM", confirmString);
        args.putString("MIDDLE_BUTTON", middleString);
        args.putString("CANCEL", cancelString);
        args.putInt("REQUEST", requestCode);
        fragment.setTargetFragment(targetFragment, 0);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.multi_delete_recordings_dialog_fragment, container, false);
        setupDismissableArea(view, R.id.dialog_container);
        mViewHolder = new ViewHolder();
        mViewHolder.dialogTitle = (TextView) view.findViewById(R.id.dialog_title_text);
        mViewHolder.dialogBody = (TextView) view.findViewById(R.id.dialog_body_text);
        mViewHolder.cancelButton = (Button) view.findViewById(R.id.dialog_button_cancel);
        // Cancel starts hidden, and setupButtons makes it visible only when a cancel text was
        // supplied.
        mViewHolder.cancelButton.setVisibility(View.GONE);
        mViewHolder.confirmButton = (Button) view.findViewById(R.id.dialog_button_confirm);
        mViewHolder.middleButton = (Button) view.findViewById(R.id.dialog_button_middle);
        Bundle arguments = getArguments();
        // The keys read here must match the ones written by newInstance, or the views get null
        // text.
        setupButtons(arguments.getString("TITLE"), arguments.getString("BODY"), arguments.getString("CONFIRM"), arguments.getString("MIDDLE_BUTTON"), arguments.getString("CANCEL"));
        return view;
    }

    private void setupButtons(String title, String body, String confirmString, String middleString, @Nullable String cancelString) {
        mViewHolder.dialogTitle.setText(title);
        mViewHolder.dialogBody.setText(body);
        mViewHolder.confirmButton.setText(confirmString);
        mViewHolder.confirmButton.setOnClickListener(mOnPositiveClickListener);
        mViewHolder.middleButton.setText(middleString);
        mViewHolder.middleButton.setOnClickListener(mOnMiddleClickListener);
        // TextUtils.isEmpty treats null and empty text alike, so either one leaves the cancel
        // button gone with no listener attached.
        if (!TextUtils.isEmpty(cancelString)) {
            mViewHolder.cancelButton.setVisibility(View.VISIBLE);
            mViewHolder.cancelButton.setText(cancelString);
            mViewHolder.cancelButton.setOnClickListener(mOnNegativeClickListener);
        }
    }

    /**
     * Dismisses first, then notifies the target only if one is set, passing the request code and
     * null as the second argument.
     */
    protected View.OnClickListener mOnMiddleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
            if (mTargetFragment != null) {
                ((OnDialogButtonClickListener) mTargetFragment).onMiddleButtonClick(mRequestCode, null);
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Drops the view references so the holder does not keep the destroyed view hierarchy alive
        // while the fragment instance survives.
        mViewHolder = null;
        super.onDestroyView();
    }

    /**
     * Adds the middle button to the base holder's title, body, confirm and cancel fields.
     */
    private static class ViewHolder extends InformationDialogFragment.ViewHolder {
        Button middleButton;
    }
}
