/*
 * Flattens pages of grid items into one list of typed rows for a RecyclerView. Each page adds a
 * title row, then one row per item (programme or local media variant), then a blank filler row
 * when its item count is odd, so every page's item rows come in even numbers. flagGridItems then
 * marks every second non-title row with addMargin, which callers read through Wrapper.isAddMargin.
 * Index helpers map between flat positions, page titles and local media file paths. A local media
 * tap opens the video player at the index from getSelectedItemIndex, and a static flag turns rank
 * display on programme items on or off for all instances.
 */
package com.sollevia.netgem.eetv.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.GridPage;
import com.sollevia.netgem.eetv.core.model.LiveProgram;
import com.sollevia.netgem.eetv.core.model.LocalMedia;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.core.network.request.SetExternalUrlRequest;
import com.sollevia.netgem.eetv.widget.VignetteLocalmediaView;
import com.sollevia.netgem.eetv.widget.VignetteProgrammeGridView;
import com.sollevia.netgem.eetv.widget.VignetteProgrammeView;

import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_EMPTY_VIEW = 1;
    private static final int VIEW_TYPE_GRID_ITEM = 2;
    private static final int VIEW_TYPE_LOCALMEDIA_GRID_ITEM = 3;

    /**
     * Static, so it is shared by every GridAdapter; GridItemViewHolder.bind reads it, so a change
     * shows on the next bind.
     */
    private static boolean isSortByMostPopular = false;

    /**
     * Each Wrapper has a title (title row), a gridItem (item row) or neither (filler row).
     */
    protected List<Wrapper> mItems = new ArrayList<>();

    private LayoutInflater mInflater;
    private OnGridItemClickListener mOnGridItemClickListener;
    private GridItem.DescriptorType mDescriptorType;

    public GridAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Clears the old rows first, and isLocalMedia picks the row type for every item on every page.
     * Example: pages of 3 and 2 items give title, 3 items, filler, title, 2 items, which is 9
     * rows.
     */
    public void setItems(List<GridPage> gridItems, boolean isLocalMedia, @Nullable GridItem.DescriptorType descriptorType) {
        mItems.clear();
        mDescriptorType = descriptorType;
        for (GridPage gridPage : gridItems) {
            Wrapper wrapper = new Wrapper();
            wrapper.viewType = VIEW_TYPE_TITLE;
            wrapper.title = gridPage.getTitle();
            mItems.add(wrapper);

            for (GridItem gridItem : gridPage.getItems()) {
                wrapper = new Wrapper();
                if (isLocalMedia) {
                    wrapper.viewType = VIEW_TYPE_LOCALMEDIA_GRID_ITEM;
                } else {
                    wrapper.viewType = VIEW_TYPE_GRID_ITEM;
                }
                wrapper.gridItem = gridItem;
                mItems.add(wrapper);
            }


            if (gridPage.getItems().size() % 2 != 0) {
                wrapper = new Wrapper();
                wrapper.viewType = VIEW_TYPE_EMPTY_VIEW;
                mItems.add(wrapper);
            }
        }
        flagGridItems();
        notifyDataSetChanged();
    }

    /**
     * Counts rows with a null title, meaning item and filler rows, across all pages without
     * resetting. Every second one gets addMargin. In the 3-and-2 example, page one's second item
     * and its filler (counts 2 and 4) are flagged, then page two's second item (count 6).
     */
    private void flagGridItems() {
        int itemCount = 0;
        for (Wrapper item : mItems) {
            if (item.title == null) {
                itemCount++;
                if (itemCount % 2 == 0) {
                    item.addMargin = true;
                }
            }
        }
    }

    /**
     * Counts item rows before the first one whose file path equals the argument; after a match,
     * the flag stays false and the count stops. Paths a, b, c with argument b give 1, and no match
     * gives the total number of item rows. Every gridItem is cast to LocalMedia.
     */
    public int getSelectedItemIndex(String id_Localmedia) {
        ArrayList<LocalMedia> items = new ArrayList<>();
        int index = 0;
        boolean is = true;
        for (Wrapper wrapper : mItems) {
            if (wrapper.gridItem != null) {
                items.add((LocalMedia) wrapper.gridItem);
                if (((LocalMedia) wrapper.gridItem).getFilePath().equals(id_Localmedia) || !is) {
                    is = false;
                } else {
                    index++;
                }
            }
        }
        return index;
    }

    /**
     * Returns the flat position just after the title with the given zero-based index. With titles
     * at 0 and 5, index 1 gives 6. Index 0 is forced to 0, and an index past the last title gives
     * the total row count.
     */
    public int getSelectedTitleIndex(int index) {
        int dex = 0;
        int i = 0;
        for (Wrapper wrapper : mItems) {
            dex++;
            if (wrapper.title != null) {
                if (i++ == index) {
                    break;
                }
            }
        }
        if (index == 0)
            dex = 0;
        return dex;
    }

    /**
     * Counts title rows strictly before the position, so item rows get their one-based page
     * number: with titles at 0 and 5, position 3 gives 1 and position 7 gives 2.
     */
    public int getPageIndex(int position) {
        int index = 0;
        for (int i = 0; i < position; i++) {
            if (mItems.get(i).title != null)
                index++;
        }
        return index;
    }

    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        mOnGridItemClickListener = onGridItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An unknown view type returns null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEW_TYPE_TITLE: {
                holder = new TitleViewHolder(mInflater.inflate(R.layout.item_grid_page_title, parent, false));
                break;
            }
            case VIEW_TYPE_EMPTY_VIEW: {
                View emptyView = new View(parent.getContext());
                // Filler rows take the full width at wrap-content height and are never bound.
                emptyView.setLayoutParams(createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder = new EmptyViewViewHolder(emptyView);
                break;
            }
            case VIEW_TYPE_GRID_ITEM: {
                VignetteProgrammeGridView vignetteProgrammeGridView = new VignetteProgrammeGridView(parent.getContext());
                // Programme tiles get a fixed height from grid_item_height with padding cleared.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        parent.getContext().getResources().getDimensionPixelSize(R.dimen.grid_item_height));
                vignetteProgrammeGridView.setPadding(0, 0, 0, 0);
                vignetteProgrammeGridView.setLayoutParams(layoutParams);
                holder = new GridItemViewHolder(vignetteProgrammeGridView, mOnGridItemClickListener);
                break;
            }
            case VIEW_TYPE_LOCALMEDIA_GRID_ITEM: {
                VignetteLocalmediaView vignetteLocalMediaView = new VignetteLocalmediaView(parent.getContext());
                vignetteLocalMediaView.setLayoutParams(createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        parent.getContext().getResources().getDimensionPixelSize(R.dimen.grid_item_height)));
                holder = new LocalMediaGridItemViewHolder(vignetteLocalMediaView, mOnGridItemClickListener);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_TITLE:
                ((TitleViewHolder) holder).bind(mItems.get(position).title);
                break;
            case VIEW_TYPE_GRID_ITEM:
                ((GridItemViewHolder) holder).bind(mItems.get(position).gridItem, mDescriptorType);
                break;
            case VIEW_TYPE_LOCALMEDIA_GRID_ITEM:
                ((LocalMediaGridItemViewHolder) holder).bind((LocalMedia) mItems.get(position).gridItem);
                break;
        }
    }

    public Wrapper getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    private RecyclerView.LayoutParams createLayoutParams(int width, int height) {
        return new RecyclerView.LayoutParams(width, height);
    }

    public static void setIsSortByMostPopular(boolean sort) {
        isSortByMostPopular = sort;
    }

    public interface OnGridItemClickListener {
        void onGridItemClick(GridItem gridItem);
    }

    /**
     * Plain row record, with package-private fields filled in setItems.
     */
    public static class Wrapper {
        String title;
        GridItem gridItem;
        int viewType;
        boolean addMargin = false;

        public boolean isAddMargin() {
            return addMargin;
        }
    }

    // ------------> View holders <------------

    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;

        TitleViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView;
        }

        public void bind(String title) {
            mTitle.setText(title);
        }
    }

    private static class EmptyViewViewHolder extends RecyclerView.ViewHolder {
        EmptyViewViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class GridItemViewHolder extends RecyclerView.ViewHolder {
        private VignetteProgrammeView mVignetteProgrammeView;

        GridItemViewHolder(View itemView, final OnGridItemClickListener onGridItemClickListener) {
            super(itemView);

            mVignetteProgrammeView = (VignetteProgrammeView) itemView;
            // Reads the item from the tapped view, so the listener gets whatever item was last
            // bound to it.
            mVignetteProgrammeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onGridItemClick(((VignetteProgrammeView) v).getGridItem());
                    }
                }
            });
        }

        public void bind(final GridItem gridItem, GridItem.DescriptorType descriptorType) {
            mVignetteProgrammeView.bind(gridItem, descriptorType);
            // With the flag set, rank comes from the Program itself or, for a LiveProgram, from
            // its wrapped programme.
            if (isSortByMostPopular) {
                if (gridItem instanceof Program) mVignetteProgrammeView.setmRateContainer(((Program) gridItem).getRank());
                if (gridItem instanceof LiveProgram)
                    mVignetteProgrammeView.setmRateContainer(gridItem.getWrappedProgram().getRank());

            } else {
                mVignetteProgrammeView.hidemRateContainer();
            }
        }
    }

    /**
     * Non-static because its tap handler calls the adapter's getSelectedItemIndex.
     */
    private class LocalMediaGridItemViewHolder extends RecyclerView.ViewHolder {
        private VignetteLocalmediaView mVignetteLocalMediaView;
        private SetExternalUrlRequest request;

        LocalMediaGridItemViewHolder(View itemView, final OnGridItemClickListener onGridItemClickListener) {
            super(itemView);

            mVignetteLocalMediaView = (VignetteLocalmediaView) itemView;
            mVignetteLocalMediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is only checked for null; the tap starts VideoPlayerActivity
                    // for LOCALMEDIA at the tapped file's index among all item rows.
                    if (onGridItemClickListener != null) {
                        LocalMedia item = ((VignetteLocalmediaView) v).getGridItem();
                        v.getContext().startActivity(VideoPlayerActivity.makeIntent(v.getContext(), ProgramType.LOCALMEDIA, getSelectedItemIndex(item.getFilePath())));
                    }
                }
            });
        }

        public void bind(final LocalMedia gridItem) {
            mVignetteLocalMediaView.bind(gridItem);
        }
    }
}
