package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollevia.netgem.eetv.R;

/**
 * Phone-only remote page with the info, channel, volume, playback and colour keys.
 * It must be hosted inside RemoteControlFragment, because its buttons are wired through the parent.
 */
public class RemoteProgramFragment extends BaseFragment {

    public RemoteProgramFragment() {
    }

    public static RemoteProgramFragment newInstance() {
        return new RemoteProgramFragment();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.remote_program_layout, container, false);
        ((RemoteControlFragment) getParentFragment()).setupButtonListeners(v);
        return v;
    }
}
