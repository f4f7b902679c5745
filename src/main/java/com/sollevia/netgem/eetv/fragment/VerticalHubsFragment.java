/*
 * Shows the hubs as pages of a vertical pager and keeps every hub page alive offscreen. The hub
 * list comes from the base class's getHubs at start and from onHubsChanged later. Each page
 * selection is broadcast as a FragmentChangeEvent, and outside callers move the pager with
 * navigateToPosition or goToHomeHub. When the box is in home, the pager opens on the live TV hub.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.HubsAdapter;
import com.sollevia.netgem.eetv.adapter.OverflowMenuListAdapter;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.model.Hub;
import com.sollevia.netgem.eetv.greenrobotevent.FragmentChangeEvent;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VerticalHubsFragment extends AbstractHubsFragment implements OverflowMenuListAdapter.OnPhoneMenuItemClickListener {

    public static final String TAG = VerticalHubsFragment.class.getSimpleName();

    private ViewHolder mViewHolder;
    private HubsAdapter mAdapter;

    public static VerticalHubsFragment newInstance() {
        return new VerticalHubsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate with the child fragment manager, so it survives view destruction and
        // is reused when the view is rebuilt.
        mAdapter = new HubsAdapter(getChildFragmentManager(), getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.vertical_hubs_layout, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.mVerticalViewPager =  (VerticalViewPager) v.findViewById(R.id.vertical_viewpager);

        mViewHolder.mVerticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires when the page changes by a swipe or by setCurrentItem, so programmatic
                // moves are broadcast as well.
                EventBus.getDefault().post(new FragmentChangeEvent(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hubs are loaded before the adapter is attached, so the pager starts with the full page
        // count and offscreen limit.
        setHubs(getHubs());
        mViewHolder.mVerticalViewPager.setAdapter(mAdapter);
        // Outside home, the pager stays on its first page.
        if(BoxHelper.isInHome()) {
            mViewHolder.mVerticalViewPager.setCurrentItem(mAdapter.getHubPosition(Hub.LIVE_TV));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setHubs(List<Hub> hubs) {
        // Needs the view, since it also sets the pager limit, so onHubsChanged must only arrive
        // while mViewHolder is set.
        mAdapter.setHubs(hubs);
        // An offscreen limit equal to the page count keeps every hub page created; with 4 hubs the
        // limit is 4.
        mViewHolder.mVerticalViewPager.setOffscreenPageLimit(mAdapter.getCount());
    }

    @Override
    public void onDestroyView() {
        // Nulled so that giveHubWrapper returns null and navigateToPosition does nothing once the
        // view is gone.
        mViewHolder = null;
        super.onDestroyView();
    }

    @Override
    protected void onHubsChanged(List<Hub> hubs) {
        setHubs(hubs);
    }

    @Override
    protected ViewGroup giveHubWrapper() {
        return mViewHolder != null ? mViewHolder.mVerticalViewPager : null;
    }

    @Override
    public void navigateToPosition(int position) {
        if(mViewHolder != null && mViewHolder.mVerticalViewPager != null) {
            mViewHolder.mVerticalViewPager.setCurrentItem(position);
        }
    }

    public void goToHomeHub() {
        // Unlike navigateToPosition, this has no null check and needs the view to exist.
        mViewHolder.mVerticalViewPager.setCurrentItem(mAdapter.getHubPosition(Hub.LIVE_TV));
    }

    private static class ViewHolder {
        VerticalViewPager mVerticalViewPager;
    }
}
