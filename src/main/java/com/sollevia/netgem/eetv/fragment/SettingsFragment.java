/*
 * Settings screen for the paired box. It shows the active box's name and a personalised TV name,
 * and offers changing box, unpairing, renaming the TV and opening the system settings. Button taps
 * open an InformationDialogFragment with a request code, and the dialog calls back into
 * onPositiveButtonClick or onNegativeButtonClick, which switch on that code. checkTvName fills
 * mIdentifier and mTvName from the active box or from saved preferences; the edit-name dialog is
 * seeded with both and reports back through onSaveTvName. Unpairing runs BoxUnsubscribeLoader and,
 * when it finishes, drops the box locally and restarts MainActivity.
 */
package com.sollevia.netgem.eetv.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.MainActivity;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.helper.ManagerHelper;
import com.sollevia.netgem.eetv.core.helper.PreferencesHelper;
import com.sollevia.netgem.eetv.core.loader.BoxUnsubscribeLoader;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.util.DeviceUtils;
import com.sollevia.netgem.eetv.fragment.dialogs.EditNameDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.InformationDialogFragment;
import com.sollevia.netgem.eetv.util.ConverterUtils;

import java.util.Locale;

import okhttp3.Response;

public class SettingsFragment extends BaseFragment implements InformationDialogFragment.OnDialogButtonClickListener, EditNameDialogFragment.OnSaveTvNameListener {

    /**
     * Request codes passed to the information dialog and echoed back to the click callbacks, so
     * they can tell which action was confirmed.
     */
    private static final int TV_IDENTIFIER_CODE = 1;

    private static final int UNPAIR_DEVICE_CODE = 2;

    private static final int TV_NAME_CODE = 3;

    private static final int OTHER_SETTINGS_CODE = 4;

    /**
     * Loader id for the unsubscribe request. restartLoader with this id discards any earlier
     * result, so each unpair runs a fresh request.
     */
    private static final int UNPAIR_DEVICE_LOADER_ID = 5;

    // View holder for the views in the layout
    private ViewHolder viewHolder;

    // Animated warning identifier icon
    AnimationDrawable mAnimationDrawable;

    // This box identifier in the box Manager
    private String mIdentifier;

    // The TV name
    private String mTvName;


    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_fragment, container, false);
        viewHolder = new ViewHolder();

        //set the view holder's properties
        viewHolder.tvIdentifier = (Button) v.findViewById(R.id.box_identifier_btn);
        viewHolder.unpairButton = (Button) v.findViewById(R.id.unpair_btn);
        viewHolder.tvNameButton = (Button) v.findViewById(R.id.tv_name_btn);
        viewHolder.androidSettingsButton = (ImageButton) v.findViewById(R.id.android_settings_btn);

        viewHolder.unpairSeparator = v.findViewById(R.id.v_unpair_separator);
        viewHolder.boxIdentifierText = (TextView) v.findViewById(R.id.box_identifier_text_data);
        viewHolder.tvName = (TextView) v.findViewById(R.id.tv_name_text_data);
        viewHolder.boxIdentifierSeparator = v.findViewById(R.id.box_identifier_separator);

        viewHolder.boxIdentifierLayoutContainer = (RelativeLayout) v.findViewById(R.id.box_identifier);
        viewHolder.unpairDeviceLayoutContainer = (RelativeLayout) v.findViewById(R.id.unpair_device);

        // Changing box asks first; confirming reaches identifyBox through TV_IDENTIFIER_CODE.
        viewHolder.tvIdentifier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog(getResources().getString(R.string.settings_changebox_title),
                        getResources().getString(R.string.settings_changebox_message),
                        getResources().getString(R.string.settings_changebox_restart),
                        getResources().getString(R.string.settings_unpair_dialog_cancel),
                        TV_IDENTIFIER_CODE);
            }
        });

        viewHolder.unpairButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title is the unpair label, a space, then the active box's friendly name.
                // onViewCreated hides this section when getActiveBox returns null.
                StringBuilder titleSb = new StringBuilder(40)
                        .append(getResources().getString(R.string.settings_unpair))
                        .append(" ")
                        .append(BoxManager.getInstance().getActiveBox().getFriendlyName());
                String title = titleSb.toString();
                showDialog(title,
                        getResources().getString(R.string.settings_unpair_dialog_message),
                        getResources().getString(R.string.settings_unpair_dialog_remove),
                        getResources().getString(R.string.settings_unpair_dialog_cancel),
                        UNPAIR_DEVICE_CODE);
            }
        });

        viewHolder.tvNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditNameDialog();
            }
        });

        viewHolder.androidSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //removes the unpair section if there is no active box (unpair)
        if (BoxManager.getInstance().getActiveBox() == null) {
            viewHolder.unpairDeviceLayoutContainer.setVisibility(View.GONE);
            viewHolder.unpairSeparator.setVisibility(View.GONE);
            viewHolder.boxIdentifierText.setText(getResources().getString(R.string.settings_identifier_none));
        } else
        //removes the unpair and identifier section if there is no internet available
        if (DeviceUtils.getConnectivityStatus(getContext()) == DeviceUtils.TYPE_NOT_CONNECTED) {
            viewHolder.boxIdentifierLayoutContainer.setVisibility(View.GONE);
            viewHolder.unpairDeviceLayoutContainer.setVisibility(View.GONE);
            viewHolder.boxIdentifierSeparator.setVisibility(View.GONE);
            viewHolder.unpairSeparator.setVisibility(View.GONE);
        } else {
            // reset the original UI
            viewHolder.unpairDeviceLayoutContainer.setVisibility(View.VISIBLE);
            viewHolder.unpairSeparator.setVisibility(View.VISIBLE);
            // Only reached when a box is active, so getFriendlyName is called on a non-null box.
            viewHolder.boxIdentifierText.setText(BoxManager.getInstance().getActiveBox().getFriendlyName());
        }

        //check the tv name
        checkTvName();
    }


    /**
     * Get the TV name or identifier
     */
    private void checkTvName() {
        // if there is an active box
        if (BoxManager.getInstance().getActiveBox() != null) {
            // mIdentifier starts as the active box's device key, but checkLastBox overwrites it
            // when no name is saved for that key. For example, key K with no stored name ends with
            // mIdentifier set to the last paired box id or to the undefined-box key.
            String boxId = BoxManager.getInstance().getActiveBox().getDeviceKey();
            mIdentifier = boxId;
            String prefValue = PreferencesHelper.getBoxNameFromId(getActivity(), boxId);
            if (prefValue == null)
                checkLastBox();
            else
                mTvName = prefValue;
        } else {
            //unpaired box: check last known box
            checkLastBox();
        }
        // Every branch above assigns a non-null mTvName, which setPersonalNameFormat needs because
        // it calls endsWith on it.
        viewHolder.tvName.setText(setPersonalNameFormat(mTvName));
    }


    /**
     * Set the personalised name format: a name ending in "S" gets "' TV",
     * any other name gets "'S TV", and a name already ending in "TV" doesn't change
     */
    private String setPersonalNameFormat(String name) {
        // if the tv name ends with TV, we consider that the name has already the personalized format
        if (!name.endsWith("TV")) {
            // The TV check is case-sensitive, while the S check uppercases first. For example,
            // James becomes James' TV, Anna becomes Anna'S TV, and Living Room TV is kept as is.
            name = (name.toUpperCase()).endsWith("S") ? String.format(Locale.getDefault(), "%s' TV", name) : String.format(Locale.getDefault(), "%s'S TV", name);
        }
        return name;
    }


    /**
     * Used to display the last box identifier and name
     */
    private void checkLastBox() {
        // Fallback used when no box is active or the active box has no stored name.
        String lastBoxId = PreferencesHelper.getLastPairedBox(getActivity());
        String undefinedBoxName;
        if (lastBoxId == null) {
            // check if there is an undefined box name and identifier and display it
            undefinedBoxName = PreferencesHelper.getUndefinedBoxName(getActivity());
            if (undefinedBoxName == null)
                mTvName = getResources().getString(R.string.my_tv);
            else
                mTvName = undefinedBoxName;
            // Fixed key for a box with neither a stored id nor a last paired id. It is passed to
            // the edit dialog, and onSaveTvName stores the new name under the identifier the
            // dialog returns.
            mIdentifier = "PREFS_UNDEFINED_BOX";
        } else {
            mIdentifier = lastBoxId;
            String boxName = PreferencesHelper.getBoxNameFromId(getActivity(), lastBoxId);
            if (boxName == null)
                mTvName = getResources().getString(R.string.my_tv);
            else
                mTvName = boxName;
        }
    }


    /**
     * Sets the animation to the identify box icon
     */
    private void setPendingAnimation(Button b, int animList) {
        // The resource must be an animation-list, because the background is cast to
        // AnimationDrawable. setOneShot(false) makes it loop until stopPendingAnimation is called.
        b.setBackgroundResource(animList);
        mAnimationDrawable = (AnimationDrawable) b.getBackground();
        mAnimationDrawable.setOneShot(false);
        mAnimationDrawable.start();
    }


    /**
     * Stops the animation
     */
    private void stopPendingAnimation() {
        // The null check covers calls made before any animation was started.
        if (mAnimationDrawable != null)
            mAnimationDrawable.stop();
    }

    public void showDialog(String title, String body, String confirmString, @Nullable String cancelString, int requestCode) {
        // Any dialog already shown under the tag dialog is removed in the same transaction, so
        // only one is visible. addToBackStack lets Back dismiss the new dialog, and show commits
        // the transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        InformationDialogFragment.newInstance(this, title, body, confirmString, cancelString, requestCode)
                .show(ft, "dialog");
    }


    public void showEditNameDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The dialog gets the current name and identifier and hands them back with the new name
        // through onSaveTvName.
        EditNameDialogFragment.newInstance(this, mTvName, mIdentifier).show(ft, "nameDialog");
    }

    @Override
    public void onPositiveButtonClick(int requestCode, @Nullable Bundle args) {
        // TV_NAME_CODE goes to the no-argument setTvName, which only logs; unknown codes are
        // ignored.
        switch (requestCode) {
            case TV_IDENTIFIER_CODE:
                identifyBox();
                break;
            case UNPAIR_DEVICE_CODE:
                unpairDevice();
                break;
            case TV_NAME_CODE:
                setTvName();
                break;
            default:
                break;
        }
    }

    @Override
    public void onMiddleButtonClick(int requestCode, @Nullable Bundle args) {
    }

    @Override
    public void onNegativeButtonClick(int requestCode, @Nullable Bundle args) {
        // Cancelling only logs; no state changes on any code.
        switch (requestCode) {
            case TV_IDENTIFIER_CODE:
                DebugLog.d("cancel identify");
                break;
            case UNPAIR_DEVICE_CODE:
                DebugLog.d("cancel unpair");
                break;
            case TV_NAME_CODE:
                DebugLog.d("cancel tv name");
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveTvName(String newName, String identifier) {
        // The name is stored without formatting and only formatted for display, here through
        // ConverterUtils rather than the local setPersonalNameFormat. The preference is keyed by
        // the identifier the dialog returns.
        mTvName = newName;
        viewHolder.tvName.setText(ConverterUtils.setPersonalNameFormat(mTvName));
        PreferencesHelper.updateBoxNameForId(getActivity(), identifier, mTvName);
    }


    // ===========================================================
    // Methods
    // ===========================================================

    private void identifyBox() {

        // Does nothing when no box is active. Otherwise the box is remembered as last paired while
        // it is still active, then cleared and the configuration saved, before the managers are
        // reset and MainActivity is started.
        Box activeBox = BoxManager.getInstance().getActiveBox();
        if (activeBox != null) {
            PreferencesHelper.rememberLastPairedBox(getActivity());
            BoxManager.getInstance().setActiveBox(null);
            PreferencesHelper.saveBoxConfigs(getActivity());
            ManagerHelper.cleanManagersOnUnpair();
            startActivity(MainActivity.makeIntent(getActivity()));
        }
    }

    private void unpairDevice() {
        // An indeterminate, non-cancelable progress dialog stays up until the loader delivers its
        // result.
        viewHolder.progress = ProgressDialog.show(getActivity(), getString(R.string.unpairing_ongoing),
                getString(R.string.unpairing_description), true, false);
        // The loader runs on the activity's LoaderManager rather than this fragment's.
        getActivity().getSupportLoaderManager().restartLoader(UNPAIR_DEVICE_LOADER_ID, null, mUnpairBoxLoaderCallbacks);
    }


    /**
     * The no-argument overload handles TV_NAME_CODE and only logs. The overload with a parameter
     * just stores the name and does not refresh the view.
     */
    private void setTvName() {
        DebugLog.d("positive set name click");
    }

    public void setTvName(String tvName) {
        mTvName = tvName;
    }

    /**
     * Callbacks for the unsubscribe loader. onLoadFinished does not inspect the Response; the
     * local unpair runs once the loader delivers.
     */
    private LoaderManager.LoaderCallbacks<Response> mUnpairBoxLoaderCallbacks = new LoaderManager.LoaderCallbacks<Response>() {
        @Override
        public Loader<Response> onCreateLoader(int id, Bundle args) {
            return new BoxUnsubscribeLoader(getContext());
        }

        @Override
        public void onLoadFinished(Loader<Response> loader, Response info) {
            // The progress dialog is dismissed only while the holder exists.
            if (viewHolder != null)
                viewHolder.progress.dismiss();
            Box activeBox = BoxManager.getInstance().getActiveBox();
            // Same teardown as identifyBox, except the box is removed from BoxManager and is not
            // remembered as last paired.
            if (activeBox != null) {
                BoxManager.getInstance().removeBox(activeBox);
                BoxManager.getInstance().setActiveBox(null);
                PreferencesHelper.saveBoxConfigs(getActivity());
                ManagerHelper.cleanManagersOnUnpair();
                startActivity(MainActivity.makeIntent(getActivity()));
            }
        }

        @Override
        public void onLoaderReset(Loader<Response> loader) {

        }
    };

    /**
     * Holds the layout views plus the unpair progress dialog, so onLoadFinished can dismiss it.
     */
    private static class ViewHolder {
        TextView boxIdentifierText, tvName;
        RelativeLayout boxIdentifierLayoutContainer, unpairDeviceLayoutContainer;
        Button tvIdentifier, unpairButton, tvNameButton;
        ImageButton androidSettingsButton;
        View boxIdentifierSeparator, unpairSeparator;
        ProgressDialog progress;
    }
}
