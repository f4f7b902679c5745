/*
 * Base for list adapters that keep their items and one selected index, and wrap each subclass-made
 * row in a ViewWrapper with a fixed row height. The row at the selected index is marked selected
 * when bound. Items are replaced or appended through setItems and addItems, and both refresh the
 * whole list.
 */
package com.sollevia.netgem.eetv.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.util.ConverterUtils;

import java.util.ArrayList;
import java.util.List;

abstract public class SeriesCardRecyclerViewBaseAdapter<T, V extends View> extends RecyclerView.Adapter<ViewWrapper<V>> {

    /**
     * Row heights in dp, converted to pixels for the device kind when holders are made.
     */
    private static final float ITEM_PHONE_HEIGHT = 40;
    private static final float ITEM_TABLET_HEIGHT = 60;
    protected List<T> mItems = new ArrayList<>();
    /**
     * Starts at 0, so the first row shows as selected until changed.
     */
    protected int mSelectedPosition = 0;

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    abstract protected V onCreateItemView(ViewGroup parent, int viewType);

    @Override
    public ViewWrapper<V> onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewWrapper<V> viewWrapper = new ViewWrapper<>(onCreateItemView(parent, viewType));
        viewWrapper.itemView.setLayoutParams(new RecyclerView.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppManager.getInstance().isTablet() ? ConverterUtils.dipToPixels(parent.getContext(), ITEM_TABLET_HEIGHT) : ConverterUtils.dipToPixels(parent.getContext(), ITEM_PHONE_HEIGHT))));
        return viewWrapper;
    }

    @Override
    public void onBindViewHolder(ViewWrapper<V> holder, int position) {
        holder.itemView.setSelected(position == mSelectedPosition);
    }

    public void setSelectedPosition(int position) {
        // Only stores the index; no row is rebound here.
        mSelectedPosition = position;
    }

    public void setItems(List<T> items) {
        // Clearing first and then reusing addItems gives a single full refresh for the replace.
        mItems.clear();
        addItems(items);
    }

    public List<T> getItems() {
        // Returns the live list, so changes made through it skip the notify calls.
        return mItems;
    }

    public void addItems(List<T> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        mItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

}
