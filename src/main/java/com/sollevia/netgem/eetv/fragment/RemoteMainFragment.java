/*
 * Inflates one of two remote layouts, chosen by AppManager's tablet flag, and hands the view to
 * the parent's setupButtonListeners so its tagged buttons send keys through the parent's loaders.
 * It must be hosted as a child of RemoteControlFragment, because onCreateView casts
 * getParentFragment to that class.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.manager.AppManager;

public class RemoteMainFragment extends BaseFragment {

    public RemoteMainFragment() {
    }

    public static RemoteMainFragment newInstance() {
        return new RemoteMainFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View v;
        if (AppManager.getInstance().isTablet()) {
            v = inflater.inflate(R.layout.remote_tablet_arrows, container, false);
        } else {
            v = inflater.inflate(R.layout.remote_main_layout, container, false);

        }
        ((RemoteControlFragment) getParentFragment()).setupButtonListeners(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
