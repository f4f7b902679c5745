/*
 * Endless adapter whose pending (loading) row plays a frame animation. The parent inflates the
 * pending view from the layout given at construction. The ImageView with the stored id is then
 * looked up in that view, and its background is started when it is an AnimationDrawable.
 */
package com.rockerhieu.rvadapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AnimatedBottomEndlessRecyclerViewAdapter extends EndlessRecyclerViewAdapter {
    /**
     * Id of the ImageView inside the pending layout whose background is animated.
     */
    @IdRes
    private int mPendingDrawableResId;

    public AnimatedBottomEndlessRecyclerViewAdapter(Context context, RecyclerView.Adapter wrapped,
                                                    EndlessRecyclerViewAdapter.RequestToLoadMoreListener requestToLoadMoreListener,
                                                    @LayoutRes int pendingViewResId,
                                                    @IdRes int pendingDrawableResId,
                                                    boolean keepOnAppending) {
        super(context, wrapped, requestToLoadMoreListener, pendingViewResId, keepOnAppending);
        mPendingDrawableResId = pendingDrawableResId;
    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        View view = super.getPendingView(parent);
        ImageView anim = (ImageView) view.findViewById(mPendingDrawableResId);
        // If the view is absent or its background is another kind of drawable, the pending view is
        // returned without any animation.
        if (anim != null) {
            Drawable background = anim.getBackground();
            if (background instanceof AnimationDrawable) {
                ((AnimationDrawable) anim.getBackground()).start();
            }
        }
        return view;
    }
}
