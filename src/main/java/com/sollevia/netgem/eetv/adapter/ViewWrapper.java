package com.sollevia.netgem.eetv.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder whose item view is the row view itself, given back typed by getView.
 */
public class ViewWrapper<V extends View> extends RecyclerView.ViewHolder {

    private final V mView;

    public ViewWrapper(V itemView) {
        super(itemView);
        mView = itemView;
    }

    public V getView() {
        return mView;
    }
}
