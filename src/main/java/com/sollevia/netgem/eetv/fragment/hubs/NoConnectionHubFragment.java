/*
 * Shows the no-internet hub with an animated pending indicator. In onCreate it asks an
 * AbstractHubsFragment parent to adjust its margins. onCreateView inflates the layout and keeps
 * the indicator in a holder, onActivityCreated starts the indicator's animation and makes it
 * visible, and onDestroyView drops the holder.
 */
package com.sollevia.netgem.eetv.fragment.hubs;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.fragment.AbstractHubsFragment;
import com.sollevia.netgem.eetv.fragment.BaseFragment;

@SuppressWarnings("WeakerAccess")
public class NoConnectionHubFragment extends BaseFragment {

    public static NoConnectionHubFragment newInstance() {
        return new NoConnectionHubFragment();
    }

    private ViewHolder mViewHolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Other parent types get no margin change.
        if (getParentFragment() instanceof AbstractHubsFragment) {
            ((AbstractHubsFragment) getParentFragment()).updateLayoutMargin(0, -1, 0, -1);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.no_internet_hub_fragment, container, false);

        mViewHolder = new ViewHolder();

        mViewHolder.dottedPendingView = (ImageView) v.findViewById(R.id.dotted_pending);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AnimationDrawable) mViewHolder.dottedPendingView.getBackground()).start();
        // Forced visible because the holder and animation are set up again on each view
        // recreation.
        mViewHolder.dottedPendingView.setVisibility(View.VISIBLE);
    }

    private void showError() {
        mViewHolder.dottedPendingView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDestroyView() {
        // Released before super so the destroyed view's indicator is not kept.
        mViewHolder = null;
        super.onDestroyView();
    }

    private static class ViewHolder {
        ImageView dottedPendingView;
    }

}
