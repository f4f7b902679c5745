/*
 * ViewAnimator that calls a listener at the start of every intercept pass and then lets
 * onInterceptHoverEvent decide whether the touch is intercepted. The listener must be set before
 * any touch arrives.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ViewAnimator;

public class MyViewAnimator extends ViewAnimator {

    public MyViewAnimator(Context context) {
        super(context);
    }

    public MyViewAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyViewAnimator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
    }

    public void setInterceptTouchEventListener(MyViewAnimator.InterceptTouchEventListener interceptTouchEventListener) {
        this.interceptTouchEventListener = interceptTouchEventListener;
    }

    /**
     * Called without a null check, so it must be set before the view receives touches.
     */
    private InterceptTouchEventListener interceptTouchEventListener;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        interceptTouchEventListener.onMyViewPagerTouchEvent();
        // The touch event is passed to the hover-intercept method, and its result decides
        // interception.
        return onInterceptHoverEvent(ev);
    }

    public interface InterceptTouchEventListener {

        void onMyViewPagerTouchEvent();
    }
}
