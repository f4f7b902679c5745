// Stand-in for SlidingLayer (com.wunderlist.slidinglayer.SlidingLayer, not served by any registry): a
// FrameLayout stuck to the right edge (or the left one with the XML attribute app:stickTo="left") that slides
// horizontally between open (fully shown) and closed (only the offset distance shown), by calls or, while
// sliding is enabled, by dragging.
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingLayer extends FrameLayout {
    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";
    private static final long SLIDE_DURATION = 300;

    private final boolean mStickToLeft;
    private final int mTouchSlop;
    private boolean mOpened;
    private boolean mSlidingEnabled = true;
    private int mOffsetDistance;
    private OnInteractListener mOnInteractListener;
    private float mDownRawX;
    private float mDownTranslationX;
    private boolean mDragging;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mStickToLeft = attrs != null && "left".equalsIgnoreCase(attrs.getAttributeValue(APP_NAMESPACE, "stickTo"));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnInteractListener(OnInteractListener listener) {
        mOnInteractListener = listener;
    }

    public void setSlidingEnabled(boolean slidingEnabled) {
        mSlidingEnabled = slidingEnabled;
    }

    /**
     * Sets how much of the layer stays on screen when it is closed.
     */
    public void setOffsetDistance(int offsetDistance) {
        mOffsetDistance = offsetDistance;
        if (!mOpened && !mDragging) {
            setTranslationX(getTargetTranslation());
        }
    }

    public boolean isOpened() {
        return mOpened;
    }

    public boolean isClosed() {
        return !mOpened;
    }

    public void openLayer(boolean smoothAnimation) {
        slideTo(true, smoothAnimation);
    }

    public void closeLayer(boolean smoothAnimation) {
        slideTo(false, smoothAnimation);
    }

    private float getTargetTranslation() {
        return mOpened ? 0 : getClosedTranslation();
    }

    private float getClosedTranslation() {
        int hidden = Math.max(0, getWidth() - mOffsetDistance);
        return mStickToLeft ? -hidden : hidden;
    }

    private void slideTo(boolean open, boolean smoothAnimation) {
        final boolean changed = open != mOpened;
        mOpened = open;
        if (changed && mOnInteractListener != null) {
            if (open) {
                mOnInteractListener.onOpen();
            } else {
                mOnInteractListener.onClose();
            }
        }
        animate().cancel();
        float target = getTargetTranslation();
        if (smoothAnimation && getTranslationX() != target) {
            animate().translationX(target).setDuration(SLIDE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    if (changed) {
                        onSlideEnded();
                    }
                }
            });
        } else {
            setTranslationX(target);
            if (changed) {
                onSlideEnded();
            }
        }
    }

    private void onSlideEnded() {
        if (mOnInteractListener != null) {
            if (mOpened) {
                mOnInteractListener.onOpened();
            } else {
                mOnInteractListener.onClosed();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        animate().cancel();
        setTranslationX(getTargetTranslation());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            mDragging = false;
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getRawX() - mDownRawX) > mTouchSlop) {
                    mDragging = true;
                }
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    private void onDown(MotionEvent ev) {
        mDownRawX = ev.getRawX();
        mDownTranslationX = getTranslationX();
        mDragging = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getRawX() - mDownRawX) > mTouchSlop) {
                    mDragging = true;
                }
                if (mDragging) {
                    animate().cancel();
                    float closed = getClosedTranslation();
                    float translation = mDownTranslationX + ev.getRawX() - mDownRawX;
                    setTranslationX(Math.max(Math.min(translation, Math.max(0, closed)), Math.min(0, closed)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Settles on the state nearer to where the drag ended.
                    slideTo(Math.abs(getTranslationX()) < Math.abs(getClosedTranslation() - getTranslationX()), true);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Nothing in this stub calls onShowPreview or onPreviewShowed, since it has no preview state,
     * whereas the library calls them when the layer slides to its preview offset.
     */
    public interface OnInteractListener {
        void onOpen();

        void onShowPreview();

        void onClose();

        void onOpened();

        void onPreviewShowed();

        void onClosed();
    }
}
