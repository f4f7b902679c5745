/*
 * Shows a hub with a single button that opens the EPG activity. onCreateView inflates the layout
 * and keeps the button in a holder, onActivityCreated then attaches the click listener, and
 * onDestroyView drops the holder so the old views are not held after teardown.
 */
package com.sollevia.netgem.eetv.fragment.hubs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.EpgActivity;
import com.sollevia.netgem.eetv.fragment.BaseFragment;

public class EpgHubFragment extends BaseFragment {

    private ViewHolder mViewHolder;

    /**
     * Built once per fragment and reused across view recreations; it builds its intent from the
     * current context on each click.
     */
    private View.OnClickListener mOnTvGuideButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(EpgActivity.makeIntent(getContext()));
        }
    };

    public static EpgHubFragment newInstance() {
        return new EpgHubFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epg_hub, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.tvGuideButton = v.findViewById(R.id.tv_guide_button);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the holder and button are already set here.
        mViewHolder.tvGuideButton.setOnClickListener(mOnTvGuideButtonClickListener);
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so the holder never outlives the views it points to; the next
        // onCreateView builds a new one.
        mViewHolder = null;
        super.onDestroyView();
    }

    private static class ViewHolder {
        View tvGuideButton;
    }
}
