/*
 * Shows a full-screen, frameless message dialog with a title, a body, a confirm button and an
 * optional cancel button, and reports which button was pressed. newInstance stores the texts and
 * the request code in the arguments and keeps the caller as the target. onCreate reads the request
 * code and, if no target was kept, falls back to a parent fragment that implements
 * OnDialogButtonClickListener. onCreateView binds the views into a ViewHolder and
 * setupDialogContent fills them. A request code of -1 sends the positive answer as an event on the
 * default bus instead of to a listener, and subclasses reuse the keys, the click listeners and
 * setupDialogContent.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.StatusBarHelper;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.greenrobotevent.ReminderProgramEvent;

import org.greenrobot.eventbus.EventBus;

public class InformationDialogFragment extends DialogFragment {

    public static final String TAG = "InformationDialogFragment";

    protected static final String TITLE = "TITLE";
    protected static final String BODY = "BODY";
    protected static final String CONFIRM = "CONFIRM";
    protected static final String CANCEL = "CANCEL";
    protected static final String REQUEST_CODE = "REQUEST";
    /**
     * Read only on the -1 reminder path. newInstance does not fill this key, so whoever sets up
     * that case must put the program into the arguments.
     */
    protected static final String ARG_PROGRAM = "ARG_PROGRAM";

    protected ViewHolder mViewHolder;
    /**
     * Created once per dialog and reused: each positive click on a reminder overwrites its program
     * and posts the same object.
     */
    protected ReminderProgramEvent reminderProgramEvent;

    /**
     * Read from the arguments in onCreate; the value -1 selects the reminder path in both click
     * listeners.
     */
    protected int mRequestCode;
    // Often shown in the child fragment manager of the fragment it reports to, which support library 28 refuses as a target
    protected Fragment mTargetFragment;

    public InformationDialogFragment() {
        reminderProgramEvent = new ReminderProgramEvent();
    }

    /**
     * Implemented by the target fragment. Every call made here passes null as the data, and this
     * class never calls onMiddleButtonClick.
     */
    public interface OnDialogButtonClickListener {
        void onPositiveButtonClick(int requestCode, @Nullable Bundle data);

        void onNegativeButtonClick(int requestCode, @Nullable Bundle data);

        void onMiddleButtonClick(int requestCode, @Nullable Bundle data);
    }

    /**
     * The bound on T makes the later cast of mTargetFragment to OnDialogButtonClickListener hold
     * for dialogs built here. The 0 passed as the request code is ignored by the override below.
     */
    public static <T extends Fragment & OnDialogButtonClickListener> InformationDialogFragment newInstance(T parentFragment, String title, String body, String confirmText, @Nullable String cancelText, int requestCode) {

        InformationDialogFragment f = new InformationDialogFragment();
        Bundle args = new Bundle();

        args.putString(TITLE, title);
        args.putString(BODY, body);
        args.putString(CONFIRM, confirmText);
        args.putString(CANCEL, cancelText);
        args.putInt(REQUEST_CODE, requestCode);

        f.setTargetFragment(parentFragment, 0);
        f.setArguments(args);

        return f;
    }

    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        // Keeps the fragment only in a field and does not call super, so the framework holds no
        // target and the reference is not saved. After the dialog is recreated, mTargetFragment
        // starts as null and only the parent-fragment fallback in onCreate can restore it.
        mTargetFragment = fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRequestCode = getArguments().getInt(REQUEST_CODE);
        // The instanceof check guarantees the later listener cast on the fallback path. With no
        // target and no suitable parent, button clicks just dismiss the dialog.
        if (mTargetFragment == null && getParentFragment() instanceof OnDialogButtonClickListener) {
            mTargetFragment = getParentFragment();
        }

        // setStyle must run before the dialog is created, so it is called here in onCreate.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.information_dialog, container);
        setupDismissableArea(v, R.id.dialog_container);
        mViewHolder = new ViewHolder();

        mViewHolder.wrapper = v.findViewById(R.id.dialog_container);
        mViewHolder.dialogTitle = (TextView) v.findViewById(R.id.dialog_title_text);
        mViewHolder.dialogBody = (TextView) v.findViewById(R.id.dialog_body_text);
        mViewHolder.cancelButton = (Button) v.findViewById(R.id.dialog_button_cancel);
        // Hidden by default; setupDialogContent shows it only when cancel text is given.
        mViewHolder.cancelButton.setVisibility(View.GONE);
        mViewHolder.confirmButton = (Button) v.findViewById(R.id.dialog_button_confirm);

        setupDialogContent(getArguments().getString(TITLE),
            getArguments().getString(BODY),
            getArguments().getString(CONFIRM),
            getArguments().getString(CANCEL));

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getWindow() can return null, hence the guard before setting the background.
        if (getDialog().getWindow() != null)
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        StatusBarHelper.hideStatusBar(getDialog().getWindow());
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public void onDestroyView() {
        // Clearing the holder drops the references to the destroyed views.
        mViewHolder = null;
        super.onDestroyView();
        // Posts a bare Object on the default bus after teardown, so only subscribers whose event
        // type accepts Object learn that the dialog's view is gone.
        EventBus.getDefault().post(new Object());
    }

    // A request code of -1 marks a reminder alert, which is answered through the event bus.
    protected View.OnClickListener mOnPositiveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // On the reminder path, the program parcel from the arguments goes out on the bus and
            // no target is called. Otherwise the target, if any, gets the request code and null
            // data. Either way the dialog then closes.
            if (mRequestCode == -1) {
                reminderProgramEvent.program = (Program) getArguments().getParcelable(ARG_PROGRAM);
                EventBus.getDefault().post(reminderProgramEvent);
            } else if (mTargetFragment != null) {
                ((OnDialogButtonClickListener) mTargetFragment).onPositiveButtonClick(mRequestCode, null);
            }
            dismiss();
        }
    };

    protected View.OnClickListener mOnNegativeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // For reminders, the negative button only closes the dialog.
            if (mRequestCode != -1 && mTargetFragment != null) {
                ((OnDialogButtonClickListener) mTargetFragment).onNegativeButtonClick(mRequestCode, null);
            }
            dismiss();
        }
    };

    /**
     * The view with this id must be a LinearLayout or the cast throws. Tapping it closes the
     * dialog without calling any listener.
     */
    protected void setupDismissableArea(View v, int id) {
        LinearLayout layoutContainer = (LinearLayout) v.findViewById(id);
        layoutContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void setupDialogContent(String title, String body, String confirmString, @Nullable String cancelString) {
        mViewHolder.dialogTitle.setText(title);
        // Bodies that start with this fixed phrase are parsed as HTML and shown at the smaller
        // disclaimer size; all other bodies are set as plain text. body must be non-null here.
        if (body.startsWith("If you're downloading")) {
            // FROM_HTML_MODE_LEGACY gives the same parsing as the one-argument fromHtml, which is
            // deprecated from API 24.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mViewHolder.dialogBody.setText(Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
            } else {
                mViewHolder.dialogBody.setText(Html.fromHtml(body));
            }
            mViewHolder.dialogBody.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.disclaimer_text_size));
        } else
            mViewHolder.dialogBody.setText(body);

        mViewHolder.confirmButton.setText(confirmString);
            mViewHolder.confirmButton.setOnClickListener(mOnPositiveClickListener);

        //if the dialog has the cancel option, add the button
        if (!TextUtils.isEmpty(cancelString)) {
            mViewHolder.cancelButton.setVisibility(View.VISIBLE);
            mViewHolder.cancelButton.setText(cancelString);
            mViewHolder.cancelButton.setOnClickListener(mOnNegativeClickListener);
            // With two buttons, both get the small extra padding on the left and right. For
            // example, a button with 20px sides and an 8px dimension ends up with 28px on each
            // side. A lone confirm button gets the large extra padding instead. Padding is added
            // to the current value, so each call on the same views widens them again.
            int addPadding = getResources().getDimensionPixelSize(R.dimen.information_dialog_button_small_padding);
            mViewHolder.cancelButton.setPadding(mViewHolder.cancelButton.getPaddingLeft() + addPadding, mViewHolder.cancelButton.getPaddingTop(),
                mViewHolder.cancelButton.getPaddingRight() + addPadding, mViewHolder.cancelButton.getPaddingBottom());

            mViewHolder.confirmButton.setPadding(mViewHolder.confirmButton.getPaddingLeft() + addPadding, mViewHolder.confirmButton.getPaddingTop(),
                mViewHolder.confirmButton.getPaddingRight() + addPadding, mViewHolder.confirmButton.getPaddingBottom());
        } else {
            int addPadding = getResources().getDimensionPixelSize(R.dimen.information_dialog_button_large_padding);
            mViewHolder.confirmButton.setPadding(mViewHolder.confirmButton.getPaddingLeft() + addPadding, mViewHolder.confirmButton.getPaddingTop(),
                mViewHolder.confirmButton.getPaddingRight() + addPadding, mViewHolder.confirmButton.getPaddingBottom());
        }
    }

    /**
     * Plain view references filled in onCreateView; wrapper is the dismissable container.
     */
    protected static class ViewHolder {
        View wrapper;
        TextView dialogTitle;
        TextView dialogBody;
        Button cancelButton;
        Button confirmButton;

    }
}
