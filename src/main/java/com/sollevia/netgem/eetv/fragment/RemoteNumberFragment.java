/*
 * Inflates one of two remote layouts, chosen by AppManager's tablet flag, and passes the view to
 * the parent's setupButtonListeners so its tagged buttons send keys through the parent's loaders.
 * It works only as a child fragment of RemoteControlFragment, since onCreateView casts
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

public class RemoteNumberFragment extends BaseFragment {

    public RemoteNumberFragment() {
    }

    public static RemoteNumberFragment newInstance() {
        return new RemoteNumberFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View v;
        if (AppManager.getInstance().isTablet()) {
            v = inflater.inflate(R.layout.remote_tablet_numbers, container, false);
        } else {
            v = inflater.inflate(R.layout.remote_number_layout, container, false);
        }
        ((RemoteControlFragment) getParentFragment()).setupButtonListeners(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
