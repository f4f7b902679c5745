/*
 * Shows a full-window numeric keypad dialog for entering a channel number of one to three
 * characters and passes it to the fragment that opened it. newInstance stores an error flag in the
 * arguments and keeps the caller in a field through the overridden setTargetFragment.
 * onViewCreated shows the body text only when that flag is set and attaches one shared click
 * listener to every key and to OK. Each press edits the EditText and then restyles OK from the new
 * text length.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;

public class ChannelRequestDialogFragment extends DialogFragment {

    public static final String TAG = "DialRequestDialogFragment";
    /**
     * Arguments key for the boolean that decides whether the body text is shown.
     */
    private static final String ARGS_ERROR_OCCURED = "ARGS_ERROR_OCCURED";

    private ViewHolder mViewHolder;
    // Shown in the child fragment manager of the fragment it reports to, which support library 28 refuses as a target
    private Fragment mTargetFragment;

    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        // super is not called, so getTargetFragment stays null for this dialog and the OK handler
        // reaches the caller only through this field.
        mTargetFragment = fragment;
    }


    /**
     * The type bound makes the compiler check that the target implements OnChannelPressedListener,
     * which the OK branch casts to.
     */
    public static <T extends Fragment & ChannelRequestDialogFragment.OnChannelPressedListener> ChannelRequestDialogFragment newInstance(final T targetFragment,
                                                                                                                                        final boolean errorOccured) {
        final ChannelRequestDialogFragment f = new ChannelRequestDialogFragment();
        final Bundle args = new Bundle();
        args.putBoolean(ARGS_ERROR_OCCURED, errorOccured);
        f.setArguments(args);
        f.setTargetFragment(targetFragment, 0);
        return f;

    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so the dialog is created
        // frameless with the app theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.channel_request_dialog_layout, container);

        mViewHolder = new ViewHolder();
        mViewHolder.body = (TextView) v.findViewById(R.id.body);
        mViewHolder.channel = (EditText) v.findViewById(R.id.channel);

        mViewHolder.pin_request_kb_0 = v.findViewById(R.id.pin_request_kb_0);
        mViewHolder.pin_request_kb_1 = v.findViewById(R.id.pin_request_kb_1);
        mViewHolder.pin_request_kb_2 = v.findViewById(R.id.pin_request_kb_2);
        mViewHolder.pin_request_kb_3 = v.findViewById(R.id.pin_request_kb_3);
        mViewHolder.pin_request_kb_4 = v.findViewById(R.id.pin_request_kb_4);
        mViewHolder.pin_request_kb_5 = v.findViewById(R.id.pin_request_kb_5);
        mViewHolder.pin_request_kb_6 = v.findViewById(R.id.pin_request_kb_6);
        mViewHolder.pin_request_kb_7 = v.findViewById(R.id.pin_request_kb_7);
        mViewHolder.pin_request_kb_8 = v.findViewById(R.id.pin_request_kb_8);
        mViewHolder.pin_request_kb_9 = v.findViewById(R.id.pin_request_kb_9);
        mViewHolder.pin_request_kb_del = v.findViewById(R.id.pin_request_kb_del);
        mViewHolder.ok = (TextView) v.findViewById(R.id.ok);
        return v;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
        // Despite the local name, this holds the error flag from the arguments: true shows the
        // body and false removes it from the layout.
        final boolean isOpened = getArguments().getBoolean(ARGS_ERROR_OCCURED);

        if (isOpened) {
            mViewHolder.body.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.body.setVisibility(View.GONE);
        }

        // keyboard
        mViewHolder.pin_request_kb_0.setOnClickListener(mOnKbPressed);
        mViewHolder.pin_request_kb_1.setOnClickListener(mOnKbPressed);
        mViewHolder.pin_request_kb_2.setOnClickListener(mOnKbPressed);
        mViewHolder.pin_request_kb_3.setOnClickListener(mOnKbPressed);
        mViewHolder.pin_request_kb_4.setOnClickListener(mOnKbPressed);
        mViewHolder.pin_request_kb_5.setOnClickListener(mOnKbPressed);
        mViewHolder.pin_request_kb_6.setOnClickListener(mOnKbPressed);
        mViewHolder.pin_request_kb_7.setOnClickListener(mOnKbPressed);
        mViewHolder.pin_request_kb_8.setOnClickListener(mOnKbPressed);
        mViewHolder.pin_request_kb_9.setOnClickListener(mOnKbPressed);
        mViewHolder.pin_request_kb_del.setOnClickListener(mOnKbPressed);
        mViewHolder.ok.setOnClickListener(mOnKbPressed);

        // OK starts with the disabled look because the field starts empty. Its listener is already
        // attached, and the OK branch does nothing while the text is empty.
        enableOkButton(false);
    }

    /**
     * One listener serves all twelve buttons (ten digits, delete and OK) and picks its action from
     * the clicked view's id.
     */
    private View.OnClickListener mOnKbPressed = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The text is read once before the switch, so every branch works from the value before
            // this press.
            final String txt = mViewHolder.channel.getText().toString();

            switch (v.getId()) {
                case R.id.pin_request_kb_0:
                    // The format appends the pressed digit to the current text, so "12" becomes
                    // "120"; the other digit branches work the same way.
                    mViewHolder.channel.setText(String.format("%1$s0", txt));
                    break;
                case R.id.pin_request_kb_1:
                    mViewHolder.channel.setText(String.format("%1$s1", txt));
                    break;
                case R.id.pin_request_kb_2:
                    mViewHolder.channel.setText(String.format("%1$s2", txt));
                    break;
                case R.id.pin_request_kb_3:
                    mViewHolder.channel.setText(String.format("%1$s3", txt));
                    break;
                case R.id.pin_request_kb_4:
                    mViewHolder.channel.setText(String.format("%1$s4", txt));
                    break;
                case R.id.pin_request_kb_5:
                    mViewHolder.channel.setText(String.format("%1$s5", txt));
                    break;
                case R.id.pin_request_kb_6:
                    mViewHolder.channel.setText(String.format("%1$s6", txt));
                    break;
                case R.id.pin_request_kb_7:
                    mViewHolder.channel.setText(String.format("%1$s7", txt));
                    break;
                case R.id.pin_request_kb_8:
                    mViewHolder.channel.setText(String.format("%1$s8", txt));
                    break;
                case R.id.pin_request_kb_9:
                    mViewHolder.channel.setText(String.format("%1$s9", txt));
                    break;
                case R.id.pin_request_kb_del:
                    // Drops the last character; on empty text the field is simply set to empty
                    // again.
                    String newTxt = txt;
                    if (newTxt.length() > 0) {
                        newTxt = newTxt.substring(0, newTxt.length() - 1);
                    }
                    mViewHolder.channel.setText(newTxt);
                    break;
                case R.id.ok:
                    // Only 1 to 3 characters are accepted, so "7" and "101" are sent while "1234"
                    // is ignored and the dialog stays open. The dialog is dismissed before the
                    // listener receives the text read at the start of this press.
                    if (txt.length() >= 1 && txt.length() <= 3) {
                        dismiss();
                        ((OnChannelPressedListener) mTargetFragment).onChannelPressed(txt);
                    }
                    break;
            }

            // This runs after every branch, including OK. The look depends only on whether the
            // text is non-empty, not on the 1 to 3 limit the OK branch checks.
            enableOkButton(mViewHolder.channel.length() > 0);
        }
    };

    /**
     * Only the background and text colour change; the click listener stays attached in both
     * states.
     */
    private void enableOkButton(boolean enable) {
        if (enable) {
            mViewHolder.ok.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pairing_keyboard_button_background));
            mViewHolder.ok.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_pin_request_color));
        } else {
            mViewHolder.ok.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.striped_background_disabled_button_rounded));
            mViewHolder.ok.setTextColor(ContextCompat.getColor(getContext(), R.color.ee_grey_pressed_color));
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the references to the views being destroyed, since the fragment instance can
        // outlive its view.
        mViewHolder = null;
        super.onDestroyView();
    }

    private static class ViewHolder {
        public TextView title;
        public TextView body;
        public EditText channel;
        public View pin_request_kb_0;
        public View pin_request_kb_1;
        public View pin_request_kb_2;
        public View pin_request_kb_3;
        public View pin_request_kb_4;
        public View pin_request_kb_5;
        public View pin_request_kb_6;
        public View pin_request_kb_7;
        public View pin_request_kb_8;
        public View pin_request_kb_9;
        public View pin_request_kb_del;
        public TextView ok;
    }


    /**
     * Implemented by the fragment passed to newInstance. It receives the field's text as it stood,
     * one to three characters long.
     */
    public interface OnChannelPressedListener {
        void onChannelPressed(String channel);
    }
}
