/*
 * Shows a PIN prompt with its own on-screen digit pad and hands a four-character entry back to the
 * fragment that opened it. A newInstance overload packs title, body text, error flag, request code
 * and orientation into the arguments. onCreate reads the code and orientation, onCreateView picks
 * the layout and caches the views in a ViewHolder, and onViewCreated fills the texts and routes
 * every key to one click listener. That listener edits the field, keeps the cursor at the end and
 * restyles the OK key once four or more characters are present. Pressing OK with exactly four
 * characters dismisses the dialog and calls onDialPressed on the stored target, or on the parent
 * fragment when that field is empty.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;

public class DialRequestDialogFragment extends DialogFragment {

    /**
     * Request code used by the shortest newInstance overload; it is handed back unchanged as the
     * second argument of onDialPressed.
     */
    private static final int DIAL_LOCKED_CONTENT_CODE = 0;

    private static final String TITLE = "TITLE";
    private static final String BODY = "BODY";
    private static final String ARGS_ERROR_OCCURED = "ARGS_ERROR_OCCURED";
    private static final String ARGS_LANDSCAPE = "ARGS_LANDSCAPE";
    private static final String REQUEST_CODE = "REQUEST_CODE";
    public static final String TAG = "DialRequestDialogFragment";
    /**
     * On releases before Android N the field starts with this single character, which the watcher
     * in fakeEditionBar removes once a digit follows it.
     */
    public static final String FAKE_EDITION_BAR_EDITTEXT_FOR_BEFORE_API_N = "|";

    private ViewHolder mViewHolder;
    private int mRequestCode;
    private boolean mIsLandscape;
    // Shown in the child fragment manager of the fragment it reports to, which support library 28 refuses as a target
    private Fragment mTargetFragment;

    /**
     * Does not call the superclass, so the framework's target stays unset and the requestCode
     * argument is dropped; the code given to onDialPressed is read from the arguments instead.
     */
    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        mTargetFragment = fragment;
    }

    /**
     * Uses DIAL_LOCKED_CONTENT_CODE as the request code and, through the next overload, the
     * non-landscape layout.
     */
    public static <T extends Fragment & OnDialPressedListener> DialRequestDialogFragment newInstance(T fragment, String title, String dialLabelText, boolean errorOccured) {
        return newInstance(fragment, title, dialLabelText, errorOccured, DIAL_LOCKED_CONTENT_CODE);
    }

    public static <T extends Fragment & OnDialPressedListener> DialRequestDialogFragment newInstance(T fragment, String title, String dialLabelText, boolean errorOccured, int requestCode) {
        return newInstance(fragment, title, dialLabelText, errorOccured, requestCode, false);
    }

    /**
     * The bound on T makes the compiler check that the caller is a Fragment implementing
     * OnDialPressedListener. Every value except the target goes into the arguments Bundle; the 0
     * passed to setTargetFragment is ignored by the override.
     */
    public static <T extends Fragment & OnDialPressedListener> DialRequestDialogFragment newInstance(T fragment, String title, String dialLabelText, boolean errorOccured, int requestCode, boolean isLandscape) {
        final DialRequestDialogFragment f = new DialRequestDialogFragment();
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(BODY, dialLabelText);
        args.putBoolean(ARGS_ERROR_OCCURED, errorOccured);
        args.putInt(REQUEST_CODE, requestCode);
        args.putBoolean(ARGS_LANDSCAPE, isLandscape);
        f.setArguments(args);
        f.setTargetFragment(fragment, 0);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the host activity's window to keep the soft keyboard hidden, since digits are
        // entered through the dialog's own keys.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
        // Read here because the click listener needs mRequestCode; getArguments is non-null for
        // instances built by newInstance.
        mRequestCode = getArguments().getInt(REQUEST_CODE);
        mIsLandscape = getArguments().getBoolean(ARGS_LANDSCAPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        @LayoutRes int layout = mIsLandscape ? R.layout.pin_request_landscape_dialog_layout : R.layout.pin_request_dialog_layout;
        View v = inflater.inflate(layout, container);

        mViewHolder = new ViewHolder();
        mViewHolder.dialogMain = v.findViewById(R.id.dialog_main);
        mViewHolder.pin_request_title = (TextView) v.findViewById(R.id.pin_request_title_text);
        mViewHolder.pin_request_body = (TextView) v.findViewById(R.id.pin_request_body_text);
        mViewHolder.pin_type_in = (TextView) v.findViewById(R.id.pin_type_in);
        mViewHolder.pin_value = (EditText) v.findViewById(R.id.pin_value);
        // Must run after dialogMain and pin_value are assigned, because
        // disableSoftKeyBoardOnEditText reaches both through mViewHolder.
        disableSoftKeyBoardOnEditText();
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
        mViewHolder.pin_request_kb_ok = (TextView) v.findViewById(R.id.pin_request_kb_ok);
        return v;
    }

    /**
     * Keeps the system keyboard away from pin_value. On API 21 and up
     * setShowSoftInputOnFocus(false) does it; below 21 a touch listener returning true consumes
     * every touch on the field. Before N, dialogMain also becomes focusable in touch mode and the
     * field gets the placeholder bar, so an API 23 device takes both the first branch and the
     * setShowSoftInputOnFocus path.
     */
    private void disableSoftKeyBoardOnEditText() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mViewHolder.dialogMain.setFocusableInTouchMode(true);
            fakeEditionBar();
        }
        if (Build.VERSION.SDK_INT >= 21) {
            mViewHolder.pin_value.setShowSoftInputOnFocus(false);
        } else {
            mViewHolder.pin_value.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

    }

    /**
     * Pre-N placeholder. Trace: the field starts as "|"; pressing 5 makes "|5", which contains the
     * bar and has length 2, so masking is switched on and the text becomes "5". That setText
     * re-enters the watcher, which now sees no bar and sets masking again.
     */
    private void fakeEditionBar() {
        mViewHolder.pin_value.setText(FAKE_EDITION_BAR_EDITTEXT_FOR_BEFORE_API_N);
        mViewHolder.pin_value.setInputType(InputType.TYPE_CLASS_TEXT);
        mViewHolder.pin_value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // do nothing here
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // do nothing here
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                // Length 2 catches the first digit after the bar; the bar sits at position 0, so
                // substring(1) keeps just the digit.
                if (str.contains(FAKE_EDITION_BAR_EDITTEXT_FOR_BEFORE_API_N) && str.length() == 2) {
                    mViewHolder.pin_value.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    str = str.substring(1);
                    mViewHolder.pin_value.setText(str);
                } else if (!str.contains(FAKE_EDITION_BAR_EDITTEXT_FOR_BEFORE_API_N)) {
                    mViewHolder.pin_value.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
        mViewHolder.pin_request_title.setText(getArguments().getString(TITLE));
        // When the error flag is set, the wrong-PIN string replaces the supplied body text.
        if (getArguments().getBoolean(ARGS_ERROR_OCCURED))
            mViewHolder.pin_request_body.setText(getString(R.string.wrong_pin_text));
        else
            mViewHolder.pin_request_body.setText(getArguments().getString(BODY));
        // All twelve keys share mOnKbPressed, which tells them apart by view id.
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
        mViewHolder.pin_request_kb_ok.setOnClickListener(mOnKbPressed);
        // Only the look is changed; OK still receives clicks, and the length check in its case is
        // what blocks short entries.
        enableOkButton(false);
    }

    /**
     * Each press reads the current text and appends the key's digit with String.format, so "12"
     * plus key 3 gives "123", or trims the last character for delete. Digits are appended without
     * a length limit.
     */
    private View.OnClickListener mOnKbPressed = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewHolder.pin_value.requestFocus();
            String txt = mViewHolder.pin_value.getText().toString();
            switch (v.getId()) {
                case R.id.pin_request_kb_0:
                    mViewHolder.pin_value.setText(String.format("%1$s0", txt));
                    break;
                case R.id.pin_request_kb_1:
                    mViewHolder.pin_value.setText(String.format("%1$s1", txt));
                    break;
                case R.id.pin_request_kb_2:
                    mViewHolder.pin_value.setText(String.format("%1$s2", txt));
                    break;
                case R.id.pin_request_kb_3:
                    mViewHolder.pin_value.setText(String.format("%1$s3", txt));
                    break;
                case R.id.pin_request_kb_4:
                    mViewHolder.pin_value.setText(String.format("%1$s4", txt));
                    break;
                case R.id.pin_request_kb_5:
                    mViewHolder.pin_value.setText(String.format("%1$s5", txt));
                    break;
                case R.id.pin_request_kb_6:
                    mViewHolder.pin_value.setText(String.format("%1$s6", txt));
                    break;
                case R.id.pin_request_kb_7:
                    mViewHolder.pin_value.setText(String.format("%1$s7", txt));
                    break;
                case R.id.pin_request_kb_8:
                    mViewHolder.pin_value.setText(String.format("%1$s8", txt));
                    break;
                case R.id.pin_request_kb_9:
                    mViewHolder.pin_value.setText(String.format("%1$s9", txt));
                    break;
                case R.id.pin_request_kb_del:
                    // On an empty field delete leaves it empty instead of failing in substring; on
                    // pre-N deleting the lone "|" removes the placeholder.
                    if (txt.length() > 0)
                        txt = txt.substring(0, txt.length() - 1);
                    mViewHolder.pin_value.setText(txt);
                    break;
                case R.id.pin_request_kb_ok:
                    // Only an exact length of four is submitted. txt is a local copy, so it is
                    // still valid when the callback runs after dismiss.
                    if (txt.length() == 4) {
                        dismiss();
                        // After a recreation the plain field is empty; the parent is used when it
                        // listens, otherwise the PIN is dropped instead of crashing.
                        Fragment target = mTargetFragment != null ? mTargetFragment : getParentFragment();
                        // A target that does not implement the interface is skipped the same way
                        // as a null one.
                        if (target instanceof OnDialPressedListener) {
                            ((OnDialPressedListener) target).onDialPressed(txt, mRequestCode);
                        }
                    }
                    break;
            }
            // Moves the cursor to the end after every setText, so the next digit appears after the
            // last one.
            mViewHolder.pin_value.setSelection(mViewHolder.pin_value.length());
            // For example five characters show OK as enabled, yet pressing it does nothing because
            // the OK case needs exactly four.
            enableOkButton(mViewHolder.pin_value.length() >= 4);
        }
    };

    /**
     * Swaps only the background drawable and text colour of the OK key; its clickable state is
     * left as it is.
     */
    private void enableOkButton(boolean enable) {
        if (enable) {
            mViewHolder.pin_request_kb_ok.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.pairing_keyboard_button_background));
            mViewHolder.pin_request_kb_ok.setTextColor(ContextCompat.getColor(getContext(), R.color.dialog_pin_request_color));
        } else {
            mViewHolder.pin_request_kb_ok.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.striped_background_disabled_button_rounded));
            mViewHolder.pin_request_kb_ok.setTextColor(ContextCompat.getColor(getContext(), R.color.ee_grey_pressed_color));
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the view references when the view is torn down; anything using mViewHolder after
        // this point would see null.
        mViewHolder = null;
        super.onDestroyView();
    }

    /**
     * Holds the views found in onCreateView so the listeners can reach them without further
     * lookups.
     */
    private static class ViewHolder {
        View dialogMain;
        TextView pin_request_title;
        TextView pin_request_body;
        TextView pin_request_kb_ok;
        TextView pin_type_in;
        EditText pin_value;
        View pin_request_kb_0;
        View pin_request_kb_1;
        View pin_request_kb_2;
        View pin_request_kb_3;
        View pin_request_kb_4;
        View pin_request_kb_5;
        View pin_request_kb_6;
        View pin_request_kb_7;
        View pin_request_kb_8;
        View pin_request_kb_9;
        View pin_request_kb_del;
    }

    /**
     * Implemented by the opener; receives the four-character entry and the request code from the
     * arguments.
     */
    public interface OnDialPressedListener {
        void onDialPressed(String dial, int requestCode);
    }

}
