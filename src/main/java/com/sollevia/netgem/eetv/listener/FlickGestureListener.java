/*
 * Turns raw touches on a view into higher-level callbacks. Each touch event is timestamped and
 * passed to a GestureDetector, whose inner listener maps taps, long presses, upward swipes and
 * horizontal flings to the OnFlickContent callbacks. A swipe counts only if it travels more than a
 * third of the screen height along the relevant axis and moves faster than 100 pixels per second.
 */
package com.sollevia.netgem.eetv.listener;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sollevia.netgem.eetv.activity.BaseActivity;

public class FlickGestureListener implements View.OnTouchListener {

    private static final int SWIPE_VELOCITY_THRESHOLD = 100;
    private final GestureDetector gestureDetector;
    private OnFlickContent mOnFlickContent;
    private int mSwipeThreshold;
    private long mLastTouchTime;

    public long getLastTouchTime() {
        return mLastTouchTime;
    }

    /**
     * The context must be a BaseActivity, because its window manager supplies the display height.
     * On a 1920-pixel-high display the threshold is 640 pixels, and it applies to both vertical
     * and horizontal moves.
     */
    public FlickGestureListener(Context ctx, OnFlickContent onFlickContent) {
        mOnFlickContent = onFlickContent;
        gestureDetector = new GestureDetector(ctx, new GestureListener());
        DisplayMetrics metrics = new DisplayMetrics();
        ((BaseActivity) ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mSwipeThreshold = metrics.heightPixels / 3;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mLastTouchTime = System.currentTimeMillis();
        // The time is recorded before delegating, so getLastTouchTime reflects every touch event,
        // including those the detector ignores.
        return gestureDetector.onTouchEvent(event);
    }

    private final class GestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event makes onTouch consume it, so the view keeps
            // delivering the rest of the gesture to the detector.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mOnFlickContent.onClick();
            return false;
        }

        @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            mOnFlickContent.onLongPress();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // Only upward swipes count here, since diffY must not be positive. The vertical
                // and horizontal checks are independent, so a long diagonal whose horizontal part
                // is larger can trigger both onFlickContent and a horizontal fling callback.
                if (Math.abs(diffY) > mSwipeThreshold && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD && diffY <= 0) {
                    onSwipeTop();
                }
                if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > mSwipeThreshold && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        mOnFlickContent.onFlingRight();
                    } else {
                        mOnFlickContent.onFlingLeft();
                    }
                }
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }

    private void onSwipeTop() {
        mOnFlickContent.onFlickContent();
    }

    public interface OnFlickContent {

        void onFlickContent();

        void onLongPress();

        void onClick();

        void onFlingLeft();

        void onFlingRight();
    }
}
