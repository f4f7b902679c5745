/*
 * Lays out grid items as RecyclerView cells, three cells per column, and shows each cell as a
 * programme vignette, a local media vignette or a blank view. setItems turns the flat item list
 * into a grid padded with empty cells and flattens it column by column into mItems.
 * getItemViewType, onCreateViewHolder and onBindViewHolder then read that list by position. Cell
 * width comes from setItemWidth, and whether ranks are shown comes from a static flag shared by
 * every instance.
 */
package com.sollevia.netgem.eetv.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.LiveProgram;
import com.sollevia.netgem.eetv.core.model.LocalMedia;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.widget.VignetteLocalmediaView;
import com.sollevia.netgem.eetv.widget.VignetteProgrammeGridView;
import com.sollevia.netgem.eetv.widget.VignetteProgrammeView;

import java.util.ArrayList;
import java.util.List;

public class GridTabletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_GRID_ITEM = 0;
    private static final int VIEW_TYPE_EMPTY_VIEW = 1;
    private static final int VIEW_TYPE_LOCALMEDIA_GRID_ITEM = 2;
    /**
     * Static, so setIsSortByMostPopular affects every GridTabletAdapter at once; it is read only
     * when a programme cell is bound, so cells already bound change only when rebound.
     */
    private static boolean isSortByMostPopular = false;

    private List<GridTabletAdapter.Wrapper> mItems = new ArrayList<>();
    private int mItemWidth;
    private GridAdapter.OnGridItemClickListener mOnGridItemClickListener;
    private GridItem.DescriptorType mDescriptorType;

    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
    }

    public void setItems(List<GridItem> gridItems, boolean isLocalMedia, GridItem.DescriptorType gridType) {
        mItems.clear();
        this.mDescriptorType = gridType;
        setupGridBaseOnAmount(gridItems, isLocalMedia);
        notifyDataSetChanged();
    }

    /**
     * Number of columns: under 4 items use 1, 4 to 6 use 2, otherwise ceil(amount / 3), so the
     * grid always holds 3 × columns cells; 0 items give one column of three empty cells.
     */
    private void setupGridBaseOnAmount(List<GridItem> gridItems, boolean isLocalMedia) {

        final int columns = 3;
        final int amount = gridItems.size();
        final int viewType = isLocalMedia ? VIEW_TYPE_LOCALMEDIA_GRID_ITEM : VIEW_TYPE_GRID_ITEM;

        int amountColumns1 = 0;
        if (amount < 4) {
            amountColumns1 = 1;
        } else if (amount <= 6) {
            amountColumns1 = 2;
        } else {
            amountColumns1 = (amount % 3 == 0) ? amount / 3 : amount / 3 + 1;
        }

        final int amountColumns = amountColumns1;
        // The first index is the row (0 to 2) and the second the column; the loops below give
        // every cell a wrapper, so none stays null.
        final Wrapper[][] wrapperArray = new Wrapper[columns][amountColumns];

        // Fill the grid page by page (three columns per page), row by row, padding with empty cells
        for (int item = 0, k = 0; k < Math.ceil(amountColumns / (float) columns); k++) {
            for (int i = 0; i < columns; i++) {
                // Pages are blocks of up to three columns, and within a page the items run along
                // row 0, then row 1, then row 2. For 10 items there are 4 columns: page 0 holds
                // items 0-2, 3-5 and 6-8 in rows 0-2, and page 1 holds item 9 in row 0 with empty
                // cells in rows 1 and 2.
                final int paginationEnd = (k * columns + columns) > amountColumns ? amountColumns : k * columns + columns;
                for (int j = k * columns; j < paginationEnd; j++) {
                    if (item < gridItems.size()) {
                        final Wrapper wrapper = new Wrapper();
                        wrapper.viewType = viewType;
                        wrapper.gridItem = gridItems.get(item++);

                        wrapperArray[i][j] = wrapper;
                    } else {
                        final Wrapper wrapper = new Wrapper();
                        wrapper.viewType = VIEW_TYPE_EMPTY_VIEW;
                        wrapperArray[i][j] = wrapper;
                    }
                }
            }
        }

        // Flattening column by column puts each column's three cells next to each other; for 7
        // items (3 columns, one page) the rows are 0 1 2 / 3 4 5 / 6 E E, so mItems becomes 0 3 6
        // 1 4 E 2 5 E.
        for (int j = 0; j < amountColumns; j++) {
            for (int i = 0; i < columns; i ++) {
                mItems.add(wrapperArray[i][j]);
            }
        }

    }

    public void setOnGridItemClickListener(GridAdapter.OnGridItemClickListener onGridItemClickListener) {
        mOnGridItemClickListener = onGridItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case VIEW_TYPE_GRID_ITEM:
                final VignetteProgrammeView itemView = new VignetteProgrammeGridView(parent.getContext());
                // Every cell, empty ones included, takes mItemWidth, so setItemWidth has to run
                // before views are created for the width to apply.
                itemView.setLayoutParams(createLayoutParams(mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                viewHolder = new GridTabletAdapter.GridItemViewHolder(itemView, mOnGridItemClickListener);
                break;
            case VIEW_TYPE_EMPTY_VIEW:
                final View emptyView = new View(parent.getContext());
                emptyView.setLayoutParams(createLayoutParams(mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                viewHolder = new GridTabletAdapter.EmptyViewViewHolder(emptyView);
                break;
            case VIEW_TYPE_LOCALMEDIA_GRID_ITEM:
                final VignetteLocalmediaView localmediaView = new VignetteLocalmediaView(parent.getContext());
                localmediaView.setLayoutParams(createLayoutParams(mItemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                viewHolder = new GridTabletAdapter.LocalMediaGridItemViewHolder(localmediaView, mOnGridItemClickListener);
                break;
        }
        return viewHolder;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Empty cells have nothing to bind; local media cells only occur when setItems got
        // isLocalMedia true, and their items are cast to LocalMedia.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_GRID_ITEM:
                ((GridTabletAdapter.GridItemViewHolder) holder).bind(mItems.get(position).gridItem, mDescriptorType);
                break;
            case VIEW_TYPE_LOCALMEDIA_GRID_ITEM:
                ((GridTabletAdapter.LocalMediaGridItemViewHolder) holder).bind((LocalMedia)(mItems.get(position).gridItem));
                break;
        }
    }

    private RecyclerView.LayoutParams createLayoutParams(int width, int height) {
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, height);
        return params;
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    private static class EmptyViewViewHolder extends RecyclerView.ViewHolder {

        EmptyViewViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One grid cell: the view type chosen in setupGridBaseOnAmount and, for filled cells, the
     * item; gridItem stays null for empty cells.
     */
    private static class Wrapper {
        int viewType;
        GridItem gridItem;
    }

    private static class GridItemViewHolder extends RecyclerView.ViewHolder {
        private VignetteProgrammeView mVignetteProgrammeView;

        GridItemViewHolder(View itemView, final GridAdapter.OnGridItemClickListener onGridItemClickListener) {
            super(itemView);
            mVignetteProgrammeView = (VignetteProgrammeView) itemView;
            mVignetteProgrammeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGridItemClickListener != null) {
                        // The item is read back from the clicked view rather than captured here,
                        // because the holder is rebound to different items as the list scrolls.
                        onGridItemClickListener.onGridItemClick(((VignetteProgrammeView) v).getGridItem());
                    }
                }
            });
        }

        public void bind(GridItem gridItem, GridItem.DescriptorType gridType) {
            mVignetteProgrammeView.bind(gridItem, gridType);

            // With popularity sorting on, a Program shows its own rank and a LiveProgram the rank
            // of its wrapped programme; with it off the rank container is hidden.
            if (isSortByMostPopular) {
                if (gridItem instanceof Program) {
                    mVignetteProgrammeView.setmRateContainer(((Program) gridItem).getRank());
                }
                if (gridItem instanceof LiveProgram) {
                    mVignetteProgrammeView.setmRateContainer(gridItem.getWrappedProgram().getRank());
                }

            } else {
                mVignetteProgrammeView.hidemRateContainer();
            }

        }
    }

    private class LocalMediaGridItemViewHolder extends RecyclerView.ViewHolder {
        private VignetteLocalmediaView mVignetteLocalmediaView;

        LocalMediaGridItemViewHolder(View itemView, final GridAdapter.OnGridItemClickListener onGridItemClickListener) {
            super(itemView);
            mVignetteLocalmediaView = (VignetteLocalmediaView) itemView;
            mVignetteLocalmediaView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is only checked for presence; the click opens the video player
                    // for local media at the item's global position without calling the listener.
                    if (onGridItemClickListener != null) {
                        final LocalMedia localMedia = ((VignetteLocalmediaView) v).getGridItem();

                        final Intent intent = VideoPlayerActivity.makeIntent(v.getContext(), ProgramType.LOCALMEDIA, localMedia.getGlobalPosition());

                        v.getContext().startActivity(intent);
                    }
                }
            });
        }

        public void bind(LocalMedia gridItem) {
            mVignetteLocalmediaView.bind(gridItem);

        }
    }

    /**
     * Counts the filled cells before the first cell whose file path matches, skipping empty cells,
     * and returns the number of filled cells when nothing matches. Every filled cell is cast to
     * LocalMedia, so it suits local media grids only.
     */
    private int getSelectedItemIndex(String itemFilePath) {
        int selectedItemIndex = 0;
        boolean itemNotFound = true;

        for (Wrapper item : mItems) {
            if (item.gridItem != null) {
                if (!((LocalMedia)item.gridItem).getFilePath().equals(itemFilePath) && itemNotFound)
                    ++selectedItemIndex;
                else
                    itemNotFound = false;
            }
        }

        return selectedItemIndex;
    }

    public static void setIsSortByMostPopular(boolean isSortByMostPopular) {
        GridTabletAdapter.isSortByMostPopular = isSortByMostPopular;
    }

}
