/*
 * Shows the hubs as pages of a horizontal pager with a centred tab strip, starting on the live TV
 * hub. The adapter is created in onCreate and attached in onActivityCreated, which loads the hub
 * list from the base class. Later hub changes arrive through onHubsChanged and go through the same
 * setHubs path. Two delayed callbacks, one for scroll state and one for tab strip scrolling, run a
 * second later and check the view holder first, because onDestroyView nulls it along with the
 * adapter.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.HubsAdapterHorizontal;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.model.Hub;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.widget.AlignCenterPagerAdapter.CustomFontSmartTabLayoutAlignCenter;
import com.sollevia.netgem.eetv.widget.HubsViewPager;

import java.util.List;

public class HorizontalHubsFragment extends AbstractHubsFragment {

    private HubsAdapterHorizontal mAdapter;
    private ViewHolder mViewHolder;

    public static HorizontalHubsFragment newInstance() {
        return new HorizontalHubsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new HubsAdapterHorizontal(getChildFragmentManager(), getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.horizontal_hubs_layout, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.mIndicator = (CustomFontSmartTabLayoutAlignCenter) v.findViewById(R.id.indicator);
        mViewHolder.mHorizontalViewPager = (HubsViewPager) v.findViewById(R.id.horizontal_viewpager);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.mHorizontalViewPager.setAdapter(mAdapter);
        mViewHolder.mHorizontalViewPager.setClipToPadding(false);
        // Ten dp gap between pages, painted with the separator drawable set on the next line.
        mViewHolder.mHorizontalViewPager.setPageMargin(ConverterUtils.dipToPixels(getContext(), 10));
        mViewHolder.mHorizontalViewPager.setPageMarginDrawable(R.drawable.hub_separator_new);
        mViewHolder.mIndicator.setFontPath(getString(R.string.font_nobblee_regular), 0);

        mViewHolder.mIndicator.setViewPager(mViewHolder.mHorizontalViewPager);
        // Hubs are loaded before the live TV page is selected below, so the adapter already holds
        // the list when its position is asked for.
        setHubs(getHubs());

        mViewHolder.mHorizontalViewPager.setCurrentItem(mAdapter.getHubPosition(Hub.LIVE_TV));
        // With a single hub, the tab strip is made non-clickable and non-focusable.
        if (mAdapter.getCount() == 1) {
            mViewHolder.mIndicator.setClickable(false);
            mViewHolder.mIndicator.setFocusable(false);
            mViewHolder.mIndicator.setFocusableInTouchMode(false);
        }
        mViewHolder.mIndicator.setClickable(mAdapter.getCount());
        mViewHolder.mIndicator.setViewPager(mViewHolder.mHorizontalViewPager);

        if (BoxHelper.isInHome()) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                mAdapter.getPageTitle(i);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view or adapter may already be gone, and the tab title refresh then does nothing.
        if (mViewHolder == null || mAdapter == null || mViewHolder.mIndicator == null) {
            return;
        }
        // Re-reads the personal TV hub's title on every resume and writes it into that tab when
        // the tab is a TextView.
        final int personalTvHubPosition = mAdapter.getHubPosition(Hub.PERSONAL_TV);
        final View tab = mViewHolder.mIndicator.getTabAt(personalTvHubPosition);
        if (tab instanceof TextView) {
            ((TextView) tab).setText(mAdapter.getPageTitle(personalTvHubPosition));

            // refresh the tab strip scroll position after a 1 sec delay
            new Handler().postDelayed(new Runnable() {
                // Runs a second later on the main thread; the view may have been destroyed in the
                // meantime, which is why the check is repeated.
                @Override public void run() {
                    if (mViewHolder == null || mAdapter == null || mViewHolder.mIndicator == null) {
                        return;
                    }
                    mViewHolder.mIndicator.refreshScroll();
                }
            }, 1000);
        }
    }

    @Override
    public void onDestroyView() {
        // Both are nulled together, and each delayed callback tests the holder before touching
        // views.
        mViewHolder = null;
        mAdapter = null;
        super.onDestroyView();
    }

    private void setHubs(List<Hub> hubs) {
        mAdapter.setHubs(hubs);
        // Setting the offscreen limit to the hub count keeps every hub page alive once created,
        // rather than the ViewPager default of one page on each side.
        mViewHolder.mHorizontalViewPager.setOffscreenPageLimit(mAdapter.getCount());
        setViewPagerScrollState();
    }

    /**
     * Evaluated a second after the hubs change, using the adapter's total width and count at that
     * moment.
     */
    private void setViewPagerScrollState() {
        // scrolling stays enabled unless the total width is below 1 and there is at most one hub
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                if (mViewHolder != null) {
                    mViewHolder.mHorizontalViewPager.setScrollEnabled(!(mAdapter.getTotalWidth() < 1 && mAdapter.getCount() <= 1));
                }
            }
        }, 1000);
    }

    /**
     * Called by the base class with the new hub list; reusing setHubs makes the offscreen limit
     * and scroll state follow the new count.
     */
    @Override protected void onHubsChanged(List<Hub> hubs) {
        setHubs(hubs);
    }

    /**
     * Returns null once the view is destroyed, so callers must handle a missing wrapper.
     */
    @Override protected ViewGroup giveHubWrapper() {
        return mViewHolder != null ? mViewHolder.mHorizontalViewPager : null;
    }

    /**
     * Only usable while the view exists, between onCreateView and onDestroyView.
     */
    public void goToHomeHub() {
        mViewHolder.mHorizontalViewPager.setCurrentItem(mAdapter.getHubPosition(Hub.LIVE_TV));
    }

    private static class ViewHolder {
        HubsViewPager mHorizontalViewPager;
        CustomFontSmartTabLayoutAlignCenter mIndicator;
    }
}
