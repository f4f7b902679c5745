/*
 * Base for fragments that show hubs. At creation it picks the hub list from the active box's
 * connection state and exposes it through getHubs, while subclasses supply the hub container view
 * whose margins updateLayoutMargin changes. An in-home box also starts the pairing service when it
 * isn't already running.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.model.Box;
import com.sollevia.netgem.eetv.core.model.ConnectionType;
import com.sollevia.netgem.eetv.core.model.Hub;
import com.sollevia.netgem.eetv.core.service.PairingService;
import com.sollevia.netgem.eetv.core.util.DeviceUtils;

import java.util.List;

/**
 * This Class is a basis for classes that need to display HUBs.
 */
public abstract class AbstractHubsFragment extends BaseFragment  {
    /**
     * Contains the description of the Hubs, chosen from the active box connection state
     */
    private List<Hub> mHubs;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hub list is chosen once, here, from the box state at creation time.
        final Box activeBox = BoxManager.getInstance().getActiveBox();
        if (activeBox != null) {
            if (activeBox.getConnectionType() == ConnectionType.IN_HOME) {
                final Intent intent = new Intent(getActivity().getApplicationContext(), PairingService.class);
                // The pairing service starts only for an in-home box and only when it isn't
                // already running; the intent is built on the application context.
                if (!DeviceUtils.isServiceRunning(PairingService.class, getActivity())) {
                    getActivity().startService(intent);
                }
                mHubs = Hub.getInHomeHubs();
            } else if (activeBox.getConnectionType() == ConnectionType.OUT_OF_HOME) {
                mHubs = Hub.getOutOfHomeHubs();
            } else {
                // Any other connection type gets the disconnected hubs.
                mHubs = Hub.getDisconnectedHubs();
            }
        } else {
            // No active box means nothing is paired, which gets the unpaired hubs.
            mHubs = Hub.getUnpairedHubs();
        }
    }

    protected abstract void onHubsChanged(List<Hub> hubs);

    protected abstract ViewGroup giveHubWrapper();

    /**
     * Updates the margins of the hub wrapper; a negative value keeps the current margin.
     */
    public void updateLayoutMargin(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        // The wrapper may be null or carry layout params without margins; in either case nothing
        // changes.
        ViewGroup hubWrapper = giveHubWrapper();
        if(hubWrapper != null && hubWrapper.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)hubWrapper.getLayoutParams();
            // With current margins (4, 8, 4, 8), the call (10, -1, -1, 0) gives (10, 8, 4, 0).
            marginLayoutParams.setMargins(leftMargin >= 0 ? leftMargin : marginLayoutParams.leftMargin,
                    topMargin >= 0 ? topMargin : marginLayoutParams.topMargin,
                    rightMargin >= 0 ? rightMargin : marginLayoutParams.rightMargin,
                    bottomMargin >= 0 ? bottomMargin : marginLayoutParams.bottomMargin);
            hubWrapper.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * null until onCreate has run.
     */
    protected List<Hub> getHubs() {
        return mHubs;
    }
}
