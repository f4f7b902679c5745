// Stand-in for the adapter MultipleItemsRecyclerViewPager wraps the app's adapter in (no published
// RecyclerViewPager version has it): items keep the size the app's adapter gives them, as several share a page.
package com.lsjwzh.widget.recyclerviewpager;

import android.support.v7.widget.RecyclerView;

public class MultipleItemsRecyclerViewPagerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerViewPagerAdapter<VH> {

    public MultipleItemsRecyclerViewPagerAdapter(RecyclerViewPager viewPager, RecyclerView.Adapter<VH> adapter) {
        super(viewPager, adapter);
    }

    @Override
    protected boolean isOneItemPerPage() {
        return false;
    }
}
