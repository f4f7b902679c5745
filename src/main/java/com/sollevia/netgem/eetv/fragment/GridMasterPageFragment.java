/*
 * Shows a horizontally paging tablet grid of GridItems, three rows high with nine items per page,
 * and opens a player or a series card when an item is tapped. A newInstance factory packs the
 * items and flags into arguments, and onCreate reads the flags back. onActivityCreated then wires
 * up the list, picks the click listener and passes the items to setItems. setItems waits for the
 * first layout pass while the list has no width, because getItemWidth derives each cell's width
 * from the parent's measured width. onDestroyView nulls the view holder, and both the layout
 * callback and getItemWidth check it before touching the list.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.lsjwzh.widget.recyclerviewpager.MultipleItemsRecyclerViewPager;
import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.SeriesCardActivity;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.adapter.GridAdapter;
import com.sollevia.netgem.eetv.adapter.GridTabletAdapter;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.model.FavoriteProgram;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.GridItem.DescriptorType;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.widget.GridSpacingItemTabletDecoration;

import java.util.ArrayList;
import java.util.List;

public class GridMasterPageFragment extends BaseFragment{

    /**
     * Argument keys; onCreate and onActivityCreated read back exactly what the newInstance
     * factories store under them.
     */
    private static final String ARG_IS_LOCALMEDIA = "ARG_IS_LOCALMEDIA";
    private static final String ARG_ITEMS = "ARG_ITEMS";
    private static final String ARG_DESCRIPTOR_TYPE = "ARG_DESCRIPTOR_TYPE";
    private static final String ARG_IS_ALL_LIVE_TV_SCREEN = "ARG_IS_ALL_LIVE_TV_SCREEN";
    private static final String ARG_CHECK_IF_LIVE = "ARG_CHECK_IF_LIVE";

    /**
     * Pixel size of R.dimen.grid_item_spacing, read in onCreate and used both by the item
     * decoration and in the item-width arithmetic.
     */
    private int mGridSpacing;
    private boolean isLocalMedia;
    private boolean isAllLiveTvScreen;
    private boolean mCheckIfLive;

    private GridTabletAdapter mAdapter;
    private ViewHolder mViewHolder;
    /**
     * Kept so onDestroyView can unregister the pending first-layout callback if the view is
     * destroyed before it fires.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    /**
     * Nine items per page, matching the three rows the layout manager creates and the three
     * columns getItemWidth divides into; LiveChannelsTabletFragment also passes it to GridHelper
     * when building its pages.
     */
    public static final int NUMBER_OF_ITEMS_PER_PAGE = 9;
    private DescriptorType mDescriptorType;

    /**
     * Click listener supplied from outside; when it is still null at onActivityCreated, the
     * built-in mOnGridItemClickListener is used instead.
     */
    private GridAdapter.OnGridItemClickListener listener;

    /**
     * Leaves both the all-live-TV and the check-if-live flags false, so the default tap handler
     * always falls back to the series card.
     */
    public static GridMasterPageFragment newInstance(List<GridItem> items, boolean isLocalMedia, @Nullable DescriptorType descriptorType) {
        final GridMasterPageFragment fragment = new GridMasterPageFragment();
        final Bundle args = new Bundle();
        // The cast requires callers to pass an ArrayList; any other List implementation makes it
        // throw ClassCastException.
        args.putParcelableArrayList(ARG_ITEMS, (ArrayList<? extends Parcelable>) items);
        args.putBoolean(ARG_IS_LOCALMEDIA, isLocalMedia);
        args.putSerializable(ARG_DESCRIPTOR_TYPE, descriptorType);
        args.putBoolean(ARG_IS_ALL_LIVE_TV_SCREEN, false);
        args.putBoolean(ARG_CHECK_IF_LIVE, false);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Like the first factory but lets the caller set the all-live-TV flag; check-if-live stays
     * false.
     */
    public static GridMasterPageFragment newInstance(List<GridItem> items, boolean isLocalMedia, boolean isAllLiveTvScreen, @Nullable DescriptorType descriptorType) {
        final GridMasterPageFragment fragment = new GridMasterPageFragment();
        final Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ITEMS, (ArrayList<? extends Parcelable>) items);
        args.putBoolean(ARG_IS_LOCALMEDIA, isLocalMedia);
        args.putSerializable(ARG_DESCRIPTOR_TYPE, descriptorType);
        args.putBoolean(ARG_IS_ALL_LIVE_TV_SCREEN, isAllLiveTvScreen);
        args.putBoolean(ARG_CHECK_IF_LIVE, false);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Full variant; checkIfLive only matters when isAllLiveTvScreen is false, because the click
     * handler tests the all-live flag first.
     */
    public static GridMasterPageFragment newInstance(List<GridItem> items, boolean isLocalMedia, boolean isAllLiveTvScreen, @Nullable DescriptorType descriptorType, boolean checkIfLive) {
        final GridMasterPageFragment fragment = new GridMasterPageFragment();
        final Bundle args = new Bundle();
        args.putParcelableArrayList(ARG_ITEMS, (ArrayList<? extends Parcelable>) items);
        args.putBoolean(ARG_IS_LOCALMEDIA, isLocalMedia);
        args.putSerializable(ARG_DESCRIPTOR_TYPE, descriptorType);
        args.putBoolean(ARG_IS_ALL_LIVE_TV_SCREEN, isAllLiveTvScreen);
        args.putBoolean(ARG_CHECK_IF_LIVE, checkIfLive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGridSpacing = getResources().getDimensionPixelSize(R.dimen.grid_item_spacing);
        isLocalMedia = getArguments().getBoolean(ARG_IS_LOCALMEDIA);
        isAllLiveTvScreen = getArguments().getBoolean(ARG_IS_ALL_LIVE_TV_SCREEN);
        mDescriptorType = (DescriptorType) getArguments().getSerializable(ARG_DESCRIPTOR_TYPE);
        mCheckIfLive = getArguments().getBoolean(ARG_CHECK_IF_LIVE);
        // The adapter is created before any view exists, so setGridItemClickListener can reach it
        // from onCreate onward.
        mAdapter = new GridTabletAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.grid_master_page_tablet_fragment, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.list = (MultipleItemsRecyclerViewPager) v.findViewById(R.id.list);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final List<GridItem> items = getArguments().getParcelableArrayList(ARG_ITEMS);

        // A span count of 3 in a horizontal GridLayoutManager gives three rows filled column by
        // column, so a nine-item page is three columns wide.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.HORIZONTAL, false);
        mViewHolder.list.setNbOfItemsPerPage(NUMBER_OF_ITEMS_PER_PAGE);
        mViewHolder.list.setHasFixedSize(true);
        mViewHolder.list.setLayoutManager(gridLayoutManager);
        mViewHolder.list.addItemDecoration(new GridSpacingItemTabletDecoration(mGridSpacing));
        mViewHolder.list.setAdapter(mAdapter);
        // A listener set before this point was only stored in the field, so it is applied here;
        // otherwise the default handler decides what a tap opens.
        if (listener != null) {
            mAdapter.setOnGridItemClickListener(listener);
        } else {
            mAdapter.setOnGridItemClickListener(mOnGridItemClickListener);
        }
        // Items are read from the arguments each time the activity is created, so a recreated view
        // shows the same list.
        setItems(items, mDescriptorType);
    }

    /**
     * Can be called at any time; once the adapter exists, the new listener replaces the current
     * one immediately.
     */
    public void setGridItemClickListener(GridAdapter.OnGridItemClickListener listener) {
        this.listener = listener;
        if (mAdapter != null) {
            mAdapter.setOnGridItemClickListener(listener);
        }
    }

    protected void setItems(final List<GridItem> gridItems, final DescriptorType descriptorType) {
        // A width of 0 means the list has not been laid out yet. Item width comes from the
        // parent's width, so items are set on the first layout pass and the listener then removes
        // itself. If the view is destroyed before that pass, onDestroyView removes it.
        if (mViewHolder.list.getWidth() == 0) {
            mViewHolder.list.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    // The view may be gone by the time this runs; getItemWidth then returns 0
                    // instead of touching the list.
                    mAdapter.setItemWidth(getItemWidth());
                    mAdapter.setItems(gridItems, isLocalMedia, descriptorType);
                    if (mViewHolder != null) {
                        mViewHolder.list.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        else {
            mAdapter.setItemWidth(getItemWidth());
            mAdapter.setItems(gridItems, isLocalMedia, descriptorType);
        }
    }

    /**
     * Splits the parent's inner width into three columns after reserving six spacings, truncating
     * any remainder. Example: parent 1000 px, padding 20 px on each side and spacing 10 px give
     * (1000 - 40 - 60) / 3 = 300 px. Returns 0 when the view holder is null.
     */
    private int getItemWidth() {
        int width = 0;
        if (mViewHolder != null) {
            width = ((View) mViewHolder.list.getParent()).getWidth();
            width = width - mViewHolder.list.getPaddingLeft() - mViewHolder.list.getPaddingRight();
            width = (width - (mGridSpacing * 6)) / 3;
        }
        return width;
    }

    @Override
    public void onDestroyView() {
        // Removes the first-layout listener if it is still registered, so it cannot fire against a
        // destroyed view.
        if (mViewHolder != null && mViewHolder.list != null) {
            mViewHolder.list.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        // A null holder is the signal the layout callback and getItemWidth use to detect a
        // destroyed view.
        mViewHolder = null;
        super.onDestroyView();
    }

    private static class ViewHolder {
        MultipleItemsRecyclerViewPager list;
    }

    /**
     * Default tap handling: builds a live player intent when the screen or the item allows it,
     * otherwise falls back to the series card of the wrapped program.
     */
    private GridAdapter.OnGridItemClickListener mOnGridItemClickListener = new GridAdapter.OnGridItemClickListener() {

        @Override public void onGridItemClick(GridItem gridItem) {
            Intent intent = null;
            if (isAllLiveTvScreen) {
                intent = VideoPlayerActivity.makeIntent(getContext(), ProgramType.LIVE, gridItem.getWrappedProgram());
            } else if (mCheckIfLive) {
                if (ProgramHelper.isLive(gridItem.getWrappedProgram())) {
                    intent = VideoPlayerActivity.makeIntent(getContext(), ProgramType.LIVE, gridItem.getWrappedProgram());
                } else if (gridItem instanceof FavoriteProgram) {
                    // For a favourite whose own program is not live, plays the first upcoming
                    // occurrence that is live right now; if none is live, intent stays null.
                    for (Program program : ((FavoriteProgram) gridItem).getNextOccurences()) {
                        if (ProgramHelper.isLive(program)) {
                            intent = VideoPlayerActivity.makeIntent(getContext(), ProgramType.LIVE, program);
                            break;
                        }
                    }
                }
            }
            // Catches every path above that left intent null, including a non-favourite item that
            // is not live.
            if (intent == null) {
                intent = SeriesCardActivity.makeIntent(getContext(), gridItem.getWrappedProgram());
            }
            startActivity(intent);
        }
    };

}
