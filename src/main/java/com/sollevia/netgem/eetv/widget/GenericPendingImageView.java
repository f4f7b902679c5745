/*
 * ImageView that stores three drawable resource ids, for a normal, a pending and a success state,
 * through plain getters and setters. It never applies any of them to the image itself, so callers
 * read the id for the state they need and set it themselves.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GenericPendingImageView extends ImageView {

    /**
     * Each id stays 0 until its setter runs.
     */
    private int mNormalState;
    private int mPendingState;
    private int mSuccessState;

    public GenericPendingImageView(Context context) {
        super(context);
    }

    public GenericPendingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenericPendingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getNormalState() {
        return mNormalState;
    }

    public void setNormalState(int normalDrawable) {
        mNormalState = normalDrawable;
    }

    public int getPendingState() {
        return mPendingState;
    }

    public void setPendingState(int pendingDrawable) {
        mPendingState = pendingDrawable;
    }

    public int getSuccessState() {
        return mSuccessState;
    }

    public void setSuccessState(int successDrawable) {
        mSuccessState = successDrawable;
    }
}
