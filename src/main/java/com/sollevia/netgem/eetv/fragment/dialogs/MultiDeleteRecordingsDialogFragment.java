/*
 * Asks the user to confirm deleting recordings, building the body from a base text plus an episode
 * count. It reuses InformationDialogFragment's argument keys, listeners and setupDialogContent,
 * and adds a quantity argument. onCreate composes the final body once, and onCreateView binds the
 * same layout and passes that body in place of the stored one. Button presses reach the target or
 * the parent listener exactly as in the parent class.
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

import java.util.Locale;

public class MultiDeleteRecordingsDialogFragment extends InformationDialogFragment {

    private static final String QUANTITY = "QUANTITY";
    private String mCustomBody;

    /**
     * quantity is a string, not a number, so the singular test in onCreate is an exact text match.
     */
    public static <T extends Fragment & OnDialogButtonClickListener> MultiDeleteRecordingsDialogFragment newInstance(T parentFragment, String title, String body, String quantity, String confirmText, String cancelText, int requestCode) {
        MultiDeleteRecordingsDialogFragment f = new MultiDeleteRecordingsDialogFragment();
        Bundle args = new Bundle();

        args.putString(TITLE, title);
        args.putString(BODY, body);
        args.putString(QUANTITY, quantity);
        args.putString(CONFIRM, confirmText);
        args.putString(CANCEL, cancelText);
        args.putInt(REQUEST_CODE, requestCode);

        f.setTargetFragment(parentFragment, 0);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, body "Delete" with quantity "3" gives "Delete", "3" and the
        // R.string.episodes text joined by single spaces. Quantity "1" uses R.string.episode
        // instead. A null or empty quantity gives the body followed by the R.string.these_episodes
        // text.
        String quantity = getArguments().getString(QUANTITY);
        if (!TextUtils.isEmpty(quantity)) {
            mCustomBody = String.format(Locale.getDefault(), "%s %s %s",
                    getArguments().getString(BODY),
                    quantity,
                    quantity.equals("1") ? getResources().getString(R.string.episode) : getResources().getString(R.string.episodes));
        } else {
            mCustomBody = String.format(Locale.getDefault(), "%s %s",
                    getArguments().getString(BODY),
                    getResources().getString(R.string.these_episodes));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Unlike the parent, this neither hides cancel first nor sets wrapper. With empty cancel
        // text, the cancel button keeps whatever visibility the layout declares.
        View v = inflater.inflate(R.layout.information_dialog, container);
        setupDismissableArea(v, R.id.dialog_container);
        mViewHolder = new ViewHolder();

        mViewHolder.dialogTitle = (TextView) v.findViewById(R.id.dialog_title_text);
        mViewHolder.dialogBody = (TextView) v.findViewById(R.id.dialog_body_text);
        mViewHolder.cancelButton = (Button) v.findViewById(R.id.dialog_button_cancel);
        mViewHolder.confirmButton = (Button) v.findViewById(R.id.dialog_button_confirm);

        setupDialogContent(getArguments().getString(TITLE),
                mCustomBody,
                getArguments().getString(CONFIRM),
                getArguments().getString(CANCEL));
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroyView() {
        // super.onDestroyView also clears the holder and posts the bare Object on the event bus,
        // so both steps still happen.
        mViewHolder = null;
        super.onDestroyView();
    }

}
