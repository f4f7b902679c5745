/*
 * Supplies one page fragment per grid page to a pager whose superclass centres its pages. setItems
 * stores the pages together with the display options and notifies the pager, and getItem then
 * builds a GridMasterPageFragment from that page's items and those same options. The click
 * listener is set in getItem and again in instantiateItem, so every fragment instantiateItem
 * returns carries the current listener, not only ones newly built by getItem. Pages with few items
 * take only a fraction of the pager width.
 */
package com.sollevia.netgem.eetv.adapter;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.GridPage;
import com.sollevia.netgem.eetv.fragment.GridMasterPageFragment;
import com.sollevia.netgem.eetv.widget.AlignCenterPagerAdapter.PagerAdapterAlignCenter;

import java.util.List;

public class GridMasterPagerAdapter extends PagerAdapterAlignCenter {

    /**
     * Null until setItems is first called; getCount reports 0 in that case, while the other
     * position-based methods expect it to be set.
     */
    private List<GridPage> mGridPages;
    private boolean isLocalMedia;
    private boolean isAllLiveTvScreen = false;
    private GridItem.DescriptorType mDescriptorType;
    private boolean mCheckIfLive = false;

    private GridAdapter.OnGridItemClickListener listener;


    public GridMasterPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * The shorter overloads pass false for each flag they omit, so calling one of them resets
     * isAllLiveTvScreen and the live check set by an earlier call.
     */
    public void setItems(List<GridPage> gridPages, boolean isLocalMedia, GridItem.DescriptorType gridType) {
        setItems(gridPages, isLocalMedia, false, gridType);
    }

    public void setItems(List<GridPage> gridPages, boolean isLocalMedia, boolean isAllLiveTvScreen, @Nullable GridItem.DescriptorType gridType) {
        setItems(gridPages, isLocalMedia, isAllLiveTvScreen, gridType, false);
    }

    public void setItems(List<GridPage> gridPages, boolean isLocalMedia, boolean isAllLiveTvScreen, @Nullable GridItem.DescriptorType gridType, boolean checkIfLive) {
        this.mGridPages = gridPages;
        this.isLocalMedia = isLocalMedia;
        this.isAllLiveTvScreen = isAllLiveTvScreen;
        this.mDescriptorType = gridType;
        this.mCheckIfLive = checkIfLive;
        notifyDataSetChanged();
    }

    public List<GridPage> getItems() {
        return mGridPages;
    }

    @Override
    public Fragment getItem(int position) {
        final GridPage gridPage = mGridPages.get(position);


        final GridMasterPageFragment fragment = GridMasterPageFragment.newInstance(gridPage.getItems(), isLocalMedia, isAllLiveTvScreen, mDescriptorType, mCheckIfLive);
        fragment.setGridItemClickListener(listener);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridMasterPageFragment fragment = (GridMasterPageFragment) super.instantiateItem(container, position);
        fragment.setGridItemClickListener(listener);

        return fragment;
    }


    /**
     * Width as a fraction of the pager: up to 3 items take 0.3333, 4 to 6 take 0.6666, and more
     * fall back to the superclass width; for example a page of 5 items gets 0.6666 and an empty
     * page 0.3333.
     */
    @Override
    public float getPageWidth(int position) {
        final float pageWidth;

        final GridPage page = mGridPages.get(position);
        int amount = page.getItems().size();

        if (amount <=3) {
            pageWidth = 0.3333F;
        } else if (amount <=6) {
            pageWidth = 0.6666F;
        } else {
            pageWidth = super.getPageWidth(position);
        }
        return pageWidth;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mGridPages.get(position).getTitle();
    }

    @Override
    public int getCount() {
        return mGridPages != null ? mGridPages.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and rebuild every page after notifyDataSetChanged,
        // which is how new pages and options from setItems reach fragments already shown.
        return POSITION_NONE; //don't return POSITION_UNCHANGED
    }


    public void setListener(GridAdapter.OnGridItemClickListener listener) {
        this.listener = listener;
    }


}
