/*
 * A SlidingLayer that opens or closes when a tap lands on a separate handle view. Hit testing
 * works only after both setHandle and setOffsets; until then the handle never counts as touched.
 * On ACTION_DOWN over the handle, sliding is enabled and the listener is told true. On ACTION_UP
 * over the handle, the layer toggles and the listener is told false. Every event then goes on to
 * SlidingLayer's own intercept.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollevia.netgem.eetv.R;
import com.wunderlist.slidinglayer.SlidingLayer;

public class HandleSlidingLayer extends SlidingLayer {

    private int mToleranceX;
    private View mHandle;
    private int[] mOffsets;
    private OnSliderHandleActionListener mOnSliderHandleActionListener;

    public HandleSlidingLayer(Context context) {
        super(context);
        init();
    }

    public HandleSlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HandleSlidingLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Extra pixels by which a touch left of the handle still counts as on it.
        mToleranceX = getResources().getDimensionPixelSize(R.dimen.live_layer_tolerance_x);
    }

    public void setOnSliderHandleActionListener(OnSliderHandleActionListener onSliderHandleActionListener) {
        mOnSliderHandleActionListener = onSliderHandleActionListener;
    }

    public void setHandle(View handle) {
        mHandle = handle;
    }

    public void setOffsets(int[] offsets) {
        mOffsets = offsets;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getVisibility() == View.GONE) {
            // While hidden, the layer claims every gesture so none reaches its children.
            return true;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isHandleTouched(ev)) {
                setSlidingEnabled(true);
                if (mOnSliderHandleActionListener != null) {
                    mOnSliderHandleActionListener.onSliderHandleAction(true);
                }
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (isHandleTouched(ev)) {
                if (isOpened()) {
                    closeLayer(true);
                } else {
                    openLayer(true);
                }
                if (mOnSliderHandleActionListener != null) {
                    mOnSliderHandleActionListener.onSliderHandleAction(false);
                }
            }
            // Sliding is disabled after every ACTION_UP, on the handle or not, so dragging works
            // only in a gesture that began on the handle.
            setSlidingEnabled(false);
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isHandleTouched(MotionEvent ev) {
        if(mHandle == null || mOffsets == null) {
            return false;
        } else {
            // Uses raw screen coordinates shifted by mOffsets[0] and mOffsets[1]; tolerance
            // applies on the x axis only.
            return isPointInsideView(ev.getRawX(), ev.getRawY(), mOffsets[0], mOffsets[1], mToleranceX, 0, mHandle);
        }
    }

    /**
     * Example: a view at x 100 with width 50, tolerance 10 and no offset accepts x 95 (95 + 10 >
     * 100) but rejects x 89 and x 150; tolerance widens only the left edge.
     */
    private static boolean isPointInsideView(float x, float y, float offsetX, float offsetY, float toleranceX, float toleranceY, View view) {
        int location[] = new int[2];
        view.getLocationInWindow(location);
        int viewX = location[0];
        int viewY = location[1];

        x += offsetX;
        y += offsetY;

        return (x + toleranceX) > viewX && x < (viewX + view.getWidth()) && (y + toleranceY) > viewY && y < (viewY + view.getHeight());
    }

    public interface OnSliderHandleActionListener {

        /**
         * Called when the slider handle is touched (ACTION_DOWN) or released (ACTION_UP).
         *
         * @param state true if action is ACTION_DOWN, false if action is ACTION_UP
         */
        void onSliderHandleAction(boolean state);
    }
}
