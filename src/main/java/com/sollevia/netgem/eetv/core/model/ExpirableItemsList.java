/*
 * Keeps up to a maximum number of items, each tagged with an absolute expiry time in server
 * milliseconds, and drops items once that time passes. The list stays ordered from the latest
 * expiry at the head to the earliest at the tail. addItems gives each following item an earlier
 * expiry, and addItem inserts at the head with the longest lifetime. This ordering lets
 * removeExpiredItems stop at the first live item from the tail. getItems prunes first, then
 * returns a new list of the values.
 */
package com.sollevia.netgem.eetv.core.model;

import android.support.annotation.NonNull;

import com.sollevia.netgem.eetv.core.helper.DateHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ExpirableItemsList<T> {

    private int mMaxSize;
    /**
     * Starts at 0 and is set only by addItems, so addItem adds nothing until addItems has run with
     * fewer than mMaxSize items or expired items have freed slots.
     */
    private int mRemainingSlots;
    private int mMinExpirationTimeInSeconds;
    private int mMaxExpirationTime;
    private List<ExpirableItem<T>> mItems;


    public ExpirableItemsList(int maxSize, int minExpirationTimeInSeconds, int maxExpirationTimeInSeconds) {
        this.mMaxSize = maxSize;
        this.mMinExpirationTimeInSeconds = minExpirationTimeInSeconds;
        this.mMaxExpirationTime = maxExpirationTimeInSeconds;
        this.mItems = new ArrayList<>();
    }

    public void addItems(List<T> items) {
        if (items != null) {
            long currentTimeInMillis = DateHelper.getServerTimeMillis();
            for (int i = 0; i < (items.size() > mMaxSize ? mMaxSize : items.size()); i++) {
                // Item i expires max minus i times min seconds from now. With max 60 and min 10,
                // items 0, 1 and 2 expire 60 s, 50 s and 40 s after now. Input beyond mMaxSize is
                // ignored.
                mItems.add(new ExpirableItem<>(items.get(i), ((mMaxExpirationTime - (i * mMinExpirationTimeInSeconds))) * 1000 + currentTimeInMillis));
            }
            mRemainingSlots = mMaxSize - mItems.size();
        }
    }

    public void addItem(T item) {
        removeExpiredItems();
        if (mRemainingSlots > 0) {
            long currentTimeInMillis = DateHelper.getServerTimeMillis();
            mItems.add(0, new ExpirableItem<>(item, mMaxExpirationTime * 1000 + currentTimeInMillis));
            mRemainingSlots--;
        }
    }

    public List<T> getItems() {
        removeExpiredItems();
        List<T> items = new ArrayList<>();
        for (ExpirableItem<T> expirableItem : mItems) {
            items.add(expirableItem.getItem());
        }
        return items;
    }

    /**
     * Does not prune first, so it can return false while every stored item has already expired.
     */
    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public void removeExpiredItems() {
        if (!mItems.isEmpty()) {
            long currentTimeInMillis = DateHelper.getServerTimeMillis();
            ListIterator<ExpirableItem<T>> it = mItems.listIterator(mItems.size());
            while (it.hasPrevious()) {
                ExpirableItem<T> expirableItem = it.previous();
                // Scans from the tail, where the earliest expiry sits, and stops at the first
                // unexpired item, relying on the head-to-tail ordering.
                if (currentTimeInMillis > expirableItem.getExpirationDateInMillis()) {
                    it.remove();
                    mRemainingSlots++;
                } else {
                    break;
                }
            }
        }
    }

    public void clear() {
        mItems.clear();
    }

    private class ExpirableItem<T> implements Comparable<ExpirableItem> {
        private T mItem;
        private long mExpirationDateInMillis;

        ExpirableItem(T item, long expirationDateInMillis) {
            mItem = item;
            mExpirationDateInMillis = expirationDateInMillis;
        }

        public T getItem() {
            return mItem;
        }

        public void setItem(T item) {
            this.mItem = item;
        }

        long getExpirationDateInMillis() {
            return mExpirationDateInMillis;
        }

        public void setExpirationDateInMillis(long expirationDateInMillis) {
            this.mExpirationDateInMillis = expirationDateInMillis;
        }

        @Override
        public int compareTo(@NonNull ExpirableItem expirableItem) {
            return Long.valueOf(mExpirationDateInMillis).compareTo(expirableItem.getExpirationDateInMillis());
        }
    }
}
