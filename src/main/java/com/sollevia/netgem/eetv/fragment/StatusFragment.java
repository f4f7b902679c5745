/*
 * Builds a status screen that shows the app or box software version, the device's Wi-Fi IP, a
 * connection state and an uptime counter, plus buttons for terms and conditions and a request
 * list. onCreateView inflates the layout and caches its views in a ViewHolder. onViewCreated fills
 * in the values and wires the version toggle and the terms button. onActivityCreated wires the
 * request list button, which needs the cached views. Both information dialogs report back through
 * the three button callbacks, which do nothing for either request code.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.util.DeviceUtils;
import com.sollevia.netgem.eetv.fragment.dialogs.InformationDialogFragment;
import com.sollevia.netgem.eetv.fragment.dialogs.RequestListDialogFragment;
import com.sollevia.netgem.eetv.widget.UptimeTextView;

import java.util.Date;

public class StatusFragment extends BaseFragment implements InformationDialogFragment.OnDialogButtonClickListener {

    /**
     * Request codes handed to InformationDialogFragment so a callback can tell the terms dialog
     * from the not-available dialog.
     */
    private static final int TERMS_AND_CONDITIONS_CODE = 0;
    private static final int STATUS_NOT_AVAILABLE_CODE = 1;

    /**
     * Shown as the box version when there is neither an active box nor any box in the list.
     */
    private static final String FALLBACK_TEXT = "Couldn't retrieve version.";
    /**
     * Text that Formatter.formatIpAddress produces for an address of zero, which is what Wi-Fi
     * reports when it has no address; it is replaced by "No IP".
     */
    private static final String NULL_IP = "0.0.0.0";

    /**
     * Box software version chosen in onViewCreated; the tap toggle compares the displayed text
     * against it.
     */
    private String mSoftwareVersion;
    /**
     * The app's own versionName, or an empty string if the package lookup fails.
     */
    private String mVersionName;

    /**
     * Set in onCreateView and read by every later callback, so none of them may run before the
     * view is created.
     */
    ViewHolder mViewHolder;

    public static StatusFragment newInstance() {
        return new StatusFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.status_fragment, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.softwareVersionValue = (TextView) v.findViewById(R.id.software_version_text_data);
        mViewHolder.connectionValue = (TextView) v.findViewById(R.id.connection_text_data);
        mViewHolder.ipAddressValue = (TextView) v.findViewById(R.id.ip_address_text_data);
        mViewHolder.uptimeValue = (UptimeTextView) v.findViewById(R.id.uptime_text_data);
        mViewHolder.request_list = (ImageButton) v.findViewById(R.id.request_list_btn);
        mViewHolder.termsAndConditions = (Button) v.findViewById(R.id.terms_and_conditions);
        mViewHolder.softwareVersionLayout = v.findViewById(R.id.software_version);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Box activeBox = BoxManager.getInstance().getActiveBox();

        final WifiManager wifiManager = (WifiManager) CoreManager.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Only the Wi-Fi address is read, so a device on mobile data gets an address of zero and
        // shows "No IP".
        String ip = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());

        // Falls back to the first box of the list. For example, with no active box and a list of
        // two boxes, the first box's version is used; with a null or empty list it is
        // FALLBACK_TEXT.
        String listVersion = BoxManager.getInstance().getListBox() != null && !BoxManager.getInstance().getListBox().isEmpty()
                ? BoxManager.getInstance().getListBox().get(0).getSoftwareVersion() : FALLBACK_TEXT;
        mSoftwareVersion = activeBox != null ? activeBox.getSoftwareVersion() : listVersion;

        try {
            // Flags 0 asks only for basic package info; the app looks up its own package, but the
            // checked NameNotFoundException must still be caught.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            mVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mVersionName = "";
        }

        mViewHolder.softwareVersionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each tap swaps the label between the app version and the box version; since the
                // app version is shown first, the first tap shows the box version.
                if (mViewHolder.softwareVersionValue.getText().equals(mSoftwareVersion)) {
                    mViewHolder.softwareVersionValue.setText(mVersionName);
                } else {
                    mViewHolder.softwareVersionValue.setText(mSoftwareVersion);
                }
            }
        });

        // The app version is the initial text, which the toggle above relies on.
        mViewHolder.softwareVersionValue.setText(mVersionName);
        mViewHolder.ipAddressValue.setText(ip.equals(NULL_IP) ? "No IP" : ip);

        // Home and out-of-home states are checked first, so general network availability decides
        // the label only when the box is in neither state.
        if(BoxHelper.isInHome()) {
            mViewHolder.connectionValue.setText(R.string.status_home);
        } else if (BoxHelper.isOutOfHome()) {
            mViewHolder.connectionValue.setText(R.string.remote);
        } else if(isNetworkAvailable()) {
            mViewHolder.connectionValue.setText(R.string.connected);
        } else {
            mViewHolder.connectionValue.setText(R.string.disconnected);
        }

        // The counter runs from the application's recorded start time in milliseconds, not from
        // when this screen opened.
        mViewHolder.uptimeValue.setStartDate(new Date(EETVApplication.getStartTime()));

        mViewHolder.termsAndConditions.setOnClickListener(mOnTermsAndConditionsClickListener);

    }

    /**
     * A field initializer, so it exists as soon as the fragment is constructed; the null fourth
     * argument gives the dialog no second button label.
     */
    private View.OnClickListener mOnTermsAndConditionsClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InformationDialogFragment.newInstance(StatusFragment.this,
                    getString(R.string.terms_and_conditions),
                    getString(R.string.terms_and_conditions_text),
                    getString(R.string.close),
                    null,
                    TERMS_AND_CONDITIONS_CODE).show(getFragmentManager(), "dialog");
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Wired here rather than in onViewCreated; this runs after onCreateView, so mViewHolder is
        // already set.
        mViewHolder.request_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the not-connected status shows the information dialog; any other
                // connectivity type opens the request list.
                if (DeviceUtils.getConnectivityStatus(getContext()) ==  DeviceUtils.TYPE_NOT_CONNECTED) {
                    InformationDialogFragment.newInstance(StatusFragment.this,
                            getString(R.string.request_list_not_available_title),
                            getString(R.string.request_list_not_available_description),
                            getString(R.string.close),
                            null,
                            STATUS_NOT_AVAILABLE_CODE).show(getFragmentManager(), "dialog");
                } else {
                    RequestListDialogFragment.newInstance().show(getFragmentManager(), "RequestListDialogFragment");
                }
            }
        });
    }

    /**
     * The three callbacks do nothing for either request code.
     */
    @Override
    public void onPositiveButtonClick(int requestCode, @Nullable Bundle args) {

    }

    @Override
    public void onMiddleButtonClick(int requestCode, @Nullable Bundle args) {

    }

    @Override
    public void onNegativeButtonClick(int requestCode, @Nullable Bundle args) {

    }

    /**
     * Holds the views looked up once in onCreateView, so later code does not have to call
     * findViewById again.
     */
    private static class ViewHolder {
        TextView connectionValue;
        TextView ipAddressValue;
        TextView softwareVersionValue;
        UptimeTextView uptimeValue;
        ImageButton request_list;
        Button termsAndConditions;
        View softwareVersionLayout;
    }

    /**
     * True whenever a default network exists, even if it is not yet fully connected;
     * getActiveNetworkInfo returns null when there is none.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }
}
