/*
 * Draws a text bubble whose arrow is placed over a SeekBar position by shifting the whole view
 * with setTranslationX. The constructors inflate a dark or white layout, chosen from a styled
 * attribute, and derive mArrowMargin from the matching arrow dimensions. Callers then pass the
 * seek bar and state flags to update() on each change; it sets the text and recomputes the offset
 * from the thumb bounds or from a raw pixel progress. setVisible only gates update() and does not
 * hide the view.
 */
package com.sollevia.netgem.eetv.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;

public class ProgressBubble extends LinearLayout {

    protected TextView mTextView;

    protected boolean isVisible = true;

    /**
     * Distance from the bubble's left edge to the arrow centre: arrow margin plus half the arrow
     * size, e.g. 10 + 16/2 = 18 px. It is subtracted so the arrow, not the edge, lands on the
     * target x.
     */
    protected int mArrowMargin;

    /**
     * Bubble style from the first bubble attribute: 0 selects the dark layout and dimensions and
     * any other value the white ones, though the restart branch of update() reacts only to exactly
     * 1.
     */
    private int mColor;

    /**
     * Extra pixel shift added to the thumb position; setting it moves nothing until the next
     * update().
     */
    protected int mLeftFiller;

    public ProgressBubble(final Context context) {
        super(context);
        init(context, null, 0);
    }

    public ProgressBubble(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ProgressBubble(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ProgressBubble(final Context context, final AttributeSet attrs, final int defStyleAttr,
                          final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    public void setLeftFiller(final int leftFiller) {
        this.mLeftFiller = leftFiller;
    }

    public int getLeftFiller() {
        return mLeftFiller;
    }

    /**
     * Called by the constructors.
     */
    private void init(final Context context, final AttributeSet attrs, final int defStyle) {

        final TypedArray a;

        // Load attributes
        a = context.obtainStyledAttributes(
                attrs, R.styleable.bubble, defStyle, 0);

        // Defaults to 0, the dark variant, when the attribute is absent; the array is recycled
        // right after this single read.
        mColor = a.getInt(0, 0);
        a.recycle();

        LayoutInflater.from(context).inflate(mColor == 0 ? R.layout.progress_bubble : R.layout.progress_bubble_white, this, true);

        setOrientation(LinearLayout.VERTICAL);

        mTextView = (TextView) findViewById(R.id.bubble_text);

        //manage arrow bounds
        final int leftMargin = getResources().getDimensionPixelOffset(mColor == 0 ? R.dimen.progress_bubble_arrow_margin : R.dimen.progress_bubble_white_arrow_margin);
        final int halfSize = mColor == 0 ? getResources().getDimensionPixelOffset(R.dimen.progress_bubble_arrow_size) / 2 :
                getResources().getDimensionPixelOffset(R.dimen.progress_bubble_white_arrow_size) / 2;
        mArrowMargin = leftMargin + halfSize;

        // Runs inside the constructor, so mLeftFiller is still 0 here and the starting offset is
        // just -mArrowMargin.
        setTranslationX(mLeftFiller - mArrowMargin);
    }

    /**
     * Sets the bubble progress text.
     *
     * @param progressText the text of the bubble.
     */
    public void setProgressText(String progressText) {
        mTextView.setText(progressText);
    }

    /**
     * Gets the bubble progress text.
     *
     * @return the text of the bubble.
     */
    public String getProgressText() {
        return mTextView.getText().toString();
    }

    /**
     * Sets the bubble progress color.
     *
     * @param color the color of the bubble.
     */
    public void setColor(int color) {
        mTextView.setBackgroundColor(color);
    }

    /**
     * Updates the bubble position.
     */
    public void update(@Nullable String progressText, int progress, @NonNull SeekBar seekBar, boolean useProgress, boolean isCompanion, final boolean isRecording, boolean isRestart) {
        if (isVisible) {
            if (progressText != null) {
                setProgressText(progressText);
            }

            // With useProgress the progress value is taken directly as a pixel x and centred on
            // half the dark arrow size, ignoring the seek bar and mLeftFiller.
            if (!useProgress) {

                // Thumb left edge plus filler minus arrow margin, e.g. thumb at 100, filler 20 and
                // margin 18 give 102.
                int translate = seekBar.getThumb().getBounds().left + mLeftFiller - mArrowMargin;

                //manage the left bound
                if (translate == 0) {
                    setTranslationX(translate);
                    return;
                }
                //manage the right bound
                if (progress >= seekBar.getMax()) {
                    // At or past the maximum the thumb value is dropped and the bubble is pinned
                    // to the parent's right edge, minus the companion right margin and one dark
                    // arrow size whatever the colour; the parent must be a View.
                    View parent = (View) getParent();
                    translate = parent.getWidth() - this.getWidth() - getResources().getDimensionPixelOffset(R.dimen.companion_seek_bar_margin_right) -
                            getResources().getDimensionPixelOffset(R.dimen.progress_bubble_arrow_size);
                }

                // The companion case with neither recording nor restart shifts left by the current
                // colour's arrow size; companion restart shifts right only for the white bubble,
                // and every other combination keeps translate unchanged.
                if (isCompanion && !isRecording && !isRestart) {
                    //manage companion side bound cases
                    int offset = mColor == 0 ? getResources().getDimensionPixelOffset(R.dimen.progress_bubble_arrow_size) : getResources().getDimensionPixelOffset(R.dimen.progress_bubble_white_arrow_size);
                    translate -= offset;
                } else if (isCompanion && isRestart && mColor == 1) {
                    int offset = getResources().getDimensionPixelOffset(R.dimen.progress_bubble_white_arrow_size);
                    translate += offset;
                }

                setTranslationX(translate);
            } else {
                //manage progress case
                setTranslationX(progress - getResources().getDimensionPixelOffset(R.dimen.progress_bubble_arrow_size) / 2);
            }
        }
    }

    /**
     * Updates the bubble visibility.
     */
    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    private static int getThumbWidth(SeekBar seekBar) {
        Drawable thumb = seekBar.getThumb();
        return thumb != null ? thumb.getIntrinsicWidth() : 0;
    }
}
