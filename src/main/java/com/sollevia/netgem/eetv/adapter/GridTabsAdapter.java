/*
 * Shows one text tab per grid page and marks the selected tab with a larger text size. setItems
 * copies the page list, and setSelectedPosition records the selected tab and redraws all tabs so
 * the previous one shrinks back. A click reports the tab's adapter position to the listener
 * without changing the selection itself.
 */
package com.sollevia.netgem.eetv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.core.model.GridPage;

import java.util.ArrayList;
import java.util.List;

public class GridTabsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnTabClickListener mOnTabClickListener;
    private LayoutInflater mInflater;
    private List<GridPage> mItems;
    /**
     * Compared with each position in onBindViewHolder and never checked against the item count, so
     * a value outside the list leaves every tab unselected.
     */
    private int mSelectedPosition = 0;

    public GridTabsAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(List<GridPage> gridPages) {
        mItems = new ArrayList<>(gridPages);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        mOnTabClickListener = onTabClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener is handed to each holder when it is created, so holders created before
        // setOnTabClickListener keep the earlier listener.
        return new TabViewHolder(mInflater.inflate(R.layout.item_grid_tab, parent, false), mOnTabClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TabViewHolder) holder).bind(mItems.get(position).getTitle(), mSelectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return mItems != null ? mItems.size() : 0;
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private static class TabViewHolder extends RecyclerView.ViewHolder {
        private TextView mTab;

        TabViewHolder(View itemView, final OnTabClickListener onTabClickListener) {
            super(itemView);
            mTab = (TextView) itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition gives the tab's current position and can be
                    // RecyclerView.NO_POSITION while the list is being updated.
                    if (onTabClickListener != null) onTabClickListener.onTabClick(getAdapterPosition());
                }
            });
        }

        public void bind(String title, boolean isSelected) {
            mTab.setText(title);

            // getDimensionPixelSize already converts the dimension to pixels, hence
            // COMPLEX_UNIT_PX.
            mTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, EETVApplication.getContext().getResources().getDimensionPixelSize(
                    isSelected ? R.dimen.grid_tab_selected : R.dimen.grid_tab_unselected));
        }
    }
}
