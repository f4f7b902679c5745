/*
 * Shows a small popup with a manual and an automatic flick choice for local media, placed just
 * above a given button near the bottom right of the screen. The caller must pass in the anchor
 * button and the LocalMediaEventListener before showing: configureWindow reads the button's screen
 * position, and a change of choice calls the listener. The initial selection comes from a boolean
 * in a private preferences file and defaults to automatic. Picking an option notifies the listener
 * and closes the dialog, and tearing down the view clears the button's selected state.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.fragment.LocalMediaEventListener;
import com.sollevia.netgem.eetv.util.ViewUtils;

public class FlickOptionsDialogFragment extends DialogFragment {

    public static final String TAG = "FlickOptionsDialogFragment";

    private static final String PREF_LOCAL_MEDIA_AUTOMATIC_FLICK = "PREF_LOCAL_MEDIA_AUTOMATIC_FLICK";
    private static final String PREF_FILENAME = "LocalMedia.dat";

    private RadioGroup mRadioGroup;
    private RadioButton mFlickManualOption;
    private RadioButton mFlickAutomaticOption;

    private Button button;

    private LocalMediaEventListener localMediaListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Window features must be requested before the dialog content is set, which is why this
        // happens in onCreateView. The transparent background lets the layout draw its own shape.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.flick_options_dialog_fragment, container, false);

        mRadioGroup = (RadioGroup) view.findViewById(R.id.flick_options_radiogroup);
        mFlickManualOption = (RadioButton) view.findViewById(R.id.flick_manual_option);
        mFlickAutomaticOption = (RadioButton) view.findViewById(R.id.flick_automatic_option);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Placement waits until this point because it needs the dialog window and the anchor's
        // on-screen position.
        configureWindow();
    }

    private void configureWindow() {
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        // With BOTTOM|RIGHT gravity, x and y act as offsets from the right and bottom screen
        // edges.
        windowAttributes.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        Point size = ViewUtils.getScreenSize(getActivity());
        int buttonPosition[] = new int[2];
        button.getLocationOnScreen(buttonPosition);

        // Places the dialog's bottom edge at the top of the anchor button, 30px from the right edge.
        windowAttributes.x = 30;
        // For example, on a 1920px-tall screen with the button's top at 1700px, y is 220, so the
        // dialog's bottom sits 220px above the screen bottom.
        windowAttributes.y = size.y - buttonPosition[1];
        // A dim amount of zero keeps the screen behind the dialog fully visible.
        windowAttributes.dimAmount = 0f;

        window.setAttributes(windowAttributes);
    }


    public void setLocalMediaListener(LocalMediaEventListener localMediaListener) {
        this.localMediaListener = localMediaListener;
    }

    public void setButton(Button button) {
        this.button = button;
    }

    /**
     * Opened by file name in private mode from the core application context, so any component
     * using the same file name shares these values.
     */
    private SharedPreferences getPreferences() {
        return CoreManager.getInstance().getApplicationContext().getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The default of true means automatic is selected when the key has never been stored;
        // nothing in this class writes the key.
        boolean isAutoFlick = getPreferences().getBoolean(PREF_LOCAL_MEDIA_AUTOMATIC_FLICK, true);
        if (isAutoFlick) {
            // The initial check is made before the change listener is attached, so it neither
            // notifies nor dismisses.
            mRadioGroup.check(mFlickAutomaticOption.getId());
        } else {
            mRadioGroup.check(mFlickManualOption.getId());
        }

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Fires for any newly checked id; localMediaListener must have been set by then.
                localMediaListener.onFlickOptionChange();
                dismiss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // button must still be set when the view is torn down.
        button.setSelected(false);
    }
}
