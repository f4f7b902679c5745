/*
 * Lets the user rename a TV in a dialog whose text field is forced to upper case and capped in
 * length, and reports a changed name to the fragment that opened it. newInstance stores the
 * current name and an identifier in the arguments and sets the caller as target. onCreateView
 * builds the views, a watcher that toggles the erase icon and save button, and the click handlers;
 * onViewCreated then refills the field, puts the cursor at the end and replaces the filters with a
 * length limit. Save calls onSaveTvName only when the text differs from the original name, and
 * both save and the field's IME back callback dismiss the dialog.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.StatusBarHelper;
import com.sollevia.netgem.eetv.widget.EditTextBackEvent;

public class EditNameDialogFragment extends DialogFragment {

    /**
     * Applied in onViewCreated; setFilters replaces the whole array, so the AllCaps filter set in
     * onCreateView is no longer active afterwards and upper-casing is left to the watcher.
     */
    private static final int MAX_NAME_LENGTH = 25;
    private static final String NAME_FIELD = "nameField";
    private static final String IDENTIFIER = "identifier";
    private String mTvName;
    private String mIdentifier;

    private ViewHolder mViewHolder;

    /**
     * Create a new instance of EditNameDialogFragment, providing the TV name
     * and its identifier as arguments.
     */
    public static <T extends Fragment & OnSaveTvNameListener>EditNameDialogFragment newInstance(T fragment, String tvName, String identifier) {
        // The bound on T makes the caller both the target and an OnSaveTvNameListener, which the
        // save handler relies on when it casts getTargetFragment.
        EditNameDialogFragment f = new EditNameDialogFragment();

        // Supply the TV name and identifier as arguments.
        Bundle args = new Bundle();
        args.putString(NAME_FIELD, tvName);
        args.putString(IDENTIFIER, identifier);
        f.setArguments(args);
        f.setTargetFragment(fragment, 0);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
        mTvName = getArguments().getString(NAME_FIELD);
        mIdentifier = getArguments().getString(IDENTIFIER);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.edit_name_dialog_fragment, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarHelper.hideStatusBar(getDialog().getWindow());
        mViewHolder = new ViewHolder();
        mViewHolder.nameField = (EditTextBackEvent)v.findViewById(R.id.et_settings_tv_name);
        // The field is filled again from the arguments in onViewCreated, which also places the
        // cursor.
        mViewHolder.nameField.setText(mTvName);
        mViewHolder.nameField.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        mViewHolder.deleteImage = (ImageView)v.findViewById(R.id.iv_settings_name_erase);
        mViewHolder.saveButton = (Button)v.findViewById(R.id.btn_name_save);
        mViewHolder.nameField.setOnEditTextImeBackListener(mOnEditTextImeBackListener);
        mViewHolder.nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //nothing to do here;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A non-empty field shows the erase icon and enables save; emptying it disables
                // save but leaves the icon's visibility to the erase handler.
                if (charSequence.length() > 0) {
                    mViewHolder.deleteImage.setVisibility(View.VISIBLE);
                    mViewHolder.saveButton.setEnabled(true);
                    mViewHolder.saveButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.save_tv_name_background));
                } else {
                    mViewHolder.saveButton.setEnabled(false);
                    mViewHolder.saveButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.striped_background_disabled_button));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = editable.toString();
                // setText re-enters this watcher. The second pass sees an upper-case string and
                // stops. The cursor is then put back where it was, since setText resets it.
                if(!str.equals(str.toUpperCase())) {
                    int selection = mViewHolder.nameField.getSelectionStart();
                    str = str.toUpperCase();
                    mViewHolder.nameField.setText(str);
                    // Math.min keeps the restored cursor within the new text, since upper-casing
                    // can change the length, for example "ß" becomes "SS".
                    mViewHolder.nameField.setSelection(Math.min(selection, mViewHolder.nameField.getText().length()));
                }
            }
        });
        mViewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewHolder.nameField.setText("");
                mViewHolder.deleteImage.setVisibility(View.INVISIBLE);
            }
        });
        mViewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Compared exactly with the name as passed in, so a passed name with lower-case
               // letters, which the field shows upper-cased, counts as changed.
               if(!mViewHolder.nameField.getText().toString().equals(mTvName))
                   ((OnSaveTvNameListener) getTargetFragment()).onSaveTvName(mViewHolder.nameField.getText().toString(), mIdentifier);
                // The dialog closes whether or not a new name was reported.
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The background is only made transparent when the dialog has a window.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mViewHolder.nameField.setText(getArguments().getString(NAME_FIELD));
        // Places the cursor after the pre-filled name.
        mViewHolder.nameField.setSelection(mViewHolder.nameField.getText().length());
        mViewHolder.nameField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_NAME_LENGTH) });
    }

    @Override
    public void onDestroyView() {
        mViewHolder = null;
        super.onDestroyView();
    }

    /**
     * Closes the dialog without saving when the field reports the IME back event.
     */
    private EditTextBackEvent.OnEditTextImeBackListener mOnEditTextImeBackListener = new EditTextBackEvent.OnEditTextImeBackListener() {
        @Override
        public void onImeBack() {
            dismiss();
        }
    };

    private static class ViewHolder {
        EditTextBackEvent nameField;
        Button saveButton;
        ImageView deleteImage;
    }

    /**
     * Receives the edited name and the identifier given to newInstance, unchanged.
     */
    public interface OnSaveTvNameListener {
        void onSaveTvName(String tvName, String identifier);
    }

}
