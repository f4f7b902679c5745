/*
 * RelativeLayout that, once setInterceptTouchEvents(true) is called, claims every touch gesture in
 * onInterceptTouchEvent, so its children get no touches. The default false lets touches reach the
 * children as usual. The result ignores the event entirely.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class InterceptorRelativeLayout extends RelativeLayout {

    private boolean mInterceptTouchEvents = false;

    public InterceptorRelativeLayout(Context context) {
        super(context);
    }

    public InterceptorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptorRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setInterceptTouchEvents(boolean interceptTouchEvents) {
        mInterceptTouchEvents = interceptTouchEvents;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mInterceptTouchEvents;
    }
}
