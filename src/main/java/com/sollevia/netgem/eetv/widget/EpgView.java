/*
 * Draws a scrollable program guide on one canvas. It shows a channel column pinned at the left,
 * one row of program cells per channel along a time axis, an hour bar with progress lines on top,
 * arrow buttons, and a current-time line with a shade over the past. Time maps to content X
 * through mTimeOffset and mMillisPerPixel in getXFrom and getTimeFrom, and rows map to Y through a
 * row height that onDraw derives from the view height for eight rows. Every overlay adds
 * getScrollX or getScrollY so it stays fixed on screen. The IEpg passed to setEpg supplies two
 * view holders that are bound, measured and drawn once per cell instead of being added as
 * children, and recalculateAndRedraw does nothing until that epg has data. Touches go to a raw
 * listener that records the pressed point and to a GestureDetector that drags, flings through a
 * Scroller stepped in onDraw, and reports taps of the pressed group that drawEvent stored.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.BoxHelper;
import com.sollevia.netgem.eetv.core.helper.DateHelper;
import com.sollevia.netgem.eetv.core.manager.VideoSessionsManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.IEpg;
import com.sollevia.netgem.eetv.core.model.IEpgChannelViewHolder;
import com.sollevia.netgem.eetv.core.model.IEpgProgramViewHolder;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.manager.EpgScrollManager;
import com.sollevia.netgem.eetv.util.EpgUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

public class EpgView extends ViewGroup {

    /**
     * One day is 86,400,000 ms, and the label spacing is one hour, 3,600,000 ms.
     */
    public static final int ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    public static final int TIME_LABEL_SPACING_MILLIS = 60 * 60 * 1000;
    /**
     * Evaluated once when the class loads: three days (259,200,000 ms) when BoxHelper.isInHome()
     * is true at that moment, otherwise one hour. mTimeOffset is set this far before the current
     * time.
     */
    public static final int DAYS_BACK_MILLIS = BoxHelper.isInHome() ? 3 * ONE_DAY_MILLIS : 60 * 60 * 1000;
    /**
     * Eight days ahead. Together with DAYS_BACK_MILLIS it sets the horizontal scroll range in
     * calculateMaxHorizontalScroll, and their sum of at most 950,400,000 fits in an int.
     */
    public static final int DAYS_FORWARD_MILLIS = 8 * ONE_DAY_MILLIS;
    /**
     * Programs narrower than this many pixels, as measured by getProgramSizeInPx, are merged with
     * their neighbours in getCombinedPrograms.
     */
    public static final int PIXEL_MIN = 175;
    /**
     * Time span across the program area, fixed at class load: 9,000,000 ms (2.5 hours) on a tablet
     * and 5,400,000 ms (1.5 hours) otherwise. It sets the pixel scale, and divided by the label
     * spacing with integer division it gives the label count in drawTextAndShapes.
     */
    public static final int HOURS_IN_VIEWPORT_MILLIS = AppManager.getInstance().isTablet() ? (int) (2.5 * TIME_LABEL_SPACING_MILLIS) : (int) (1.5 * TIME_LABEL_SPACING_MILLIS);
    public static final int VERTICAL_LINE_MARGIN = 60;

    /**
     * Number of rows that setChannelLayoutHeightAndScrollValue divides the fixed height into; it
     * also sets the page size of the top and bottom arrows.
     */
    private final int mChannelsOnScreen = 8;
    private IEpg epg = null;

    private IEpgChannelViewHolder mChannelViewHolder;
    private IEpgProgramViewHolder mProgramViewHolder;

    /**
     * Makes the first recalculateAndRedraw that finds data jump to the start position; later calls
     * jump only when forced.
     */
    private boolean mIsFirstRecalculate = true;
    /**
     * Content coordinates of the active press, or -1 when no finger is down; drawEvent tests
     * program rectangles against them.
     */
    private int mPressedScrollX = -1;
    private int mPressedScrollY = -1;
    private Drawable mLeftArrow = ContextCompat.getDrawable(getContext(), R.drawable.arrow_epg);
    private Drawable mTopArrow = ContextCompat.getDrawable(getContext(), R.drawable.arrow_epg_rotated);
    /**
     * True from touch down until up or cancel, and passed to the program view holder on every
     * bind.
     */
    private boolean scrolling = false;
    /**
     * Set when recalculateAndRedraw clamps scrollY itself, so that the next onDraw skips one
     * Scroller step that would restore the old Y.
     */
    private boolean suppressNextScrollComputation = false;
    /**
     * Holds only the first two label X positions ever drawn, and it is never cleared.
     * drawTextAndShapes uses their difference as the pixel width of one label slot.
     */
    List<Integer> xList = new ArrayList<>();

    //Track touches to set scrolling and the pressed position in order to show levitate effect on the pressed cell
    private OnTouchListener mOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(final View view, MotionEvent e) {
            // Runs before onTouchEvent. The coordinates add the scroll offsets so they match the
            // content-space rectangles built by setEventDrawingRectangle.
            switch (e.getAction()) {
                case (MotionEvent.ACTION_DOWN):
                    scrolling = true;
                    mPressedScrollX = getScrollX() + (int) e.getX();
                    mPressedScrollY = getScrollY() + (int) e.getY();
                    redraw();
                    break;
                case (MotionEvent.ACTION_MOVE):
                    // MOVE only updates the pressed point while a press from DOWN is active.
                    // Actions other than DOWN, MOVE, UP and CANCEL leave the pressed point as it is.
                    if (mPressedScrollX != -1 && mPressedScrollY != -1) {
                        scrolling = true;
                        mPressedScrollX = getScrollX() + (int) e.getX();
                        mPressedScrollY = getScrollY() + (int) e.getY();
                        redraw();
                    }
                    break;
                case (MotionEvent.ACTION_CANCEL):
                case (MotionEvent.ACTION_UP):
                    // Resetting the point to -1 stops drawEvent from matching a press. The pressed
                    // group stays stored for onSingleTapUp, which handles the same up event after
                    // this listener returns.
                    scrolling = false;
                    mPressedScrollX = -1;
                    mPressedScrollY = -1;
                    redraw();
                    break;
                default:
                    break;
            }
            // Returning false passes the event on to onTouchEvent, so the gesture detector still
            // sees every touch.
            return false;
        }
    };

    public EpgView(final Context context) {
        this(context, null);
    }

    public EpgView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EpgView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A ViewGroup skips onDraw by default, and all drawing here happens in onDraw.
        setWillNotDraw(false);
        // This runs before the dimension fields below are assigned, so it reads them as 0, and
        // getWidth() is still 0. recalculateAndRedraw repeats it once size and data exist.
        resetBoundaries();

        // -1 means no scale yet; drawEvent sets it from the first program it draws.
        mAvgSecondsPerPixel = -1;
        mCombinedPrograms = null;
        mProgramPosition = -1;

        mDrawingRect = new Rect();
        mArrowLeftRect = new Rect();
        mArrowRightRect = new Rect();
        mArrowTopRect = new Rect();
        mArrowBottomRect = new Rect();
        mMeasuringRect = new Rect();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGestureDetector = new GestureDetector(context, new OnGestureListener());

        //Set on touch listener in order to detect when levitate button press must be shown in cell
        setOnTouchListener(mOnTouchListener);

        // The Scroller drives the jumps started by recalculateAndRedraw and scrollToDate, and also
        // flings. onDraw steps it once per frame.
        mScroller = new Scroller(context);
        mScroller.setFriction(0.2f);

        mBackgroundColor = getColor(R.color.ee_acqua);
        mSemiTransparentColor = getColor(R.color.epg_semi_transparent);

        mChannelLayoutMargin = getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_margin);
        mChannelLayoutWidth = getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_width);
        mChannelLayoutBackground = getColor(R.color.epg_channel_layout_background);
        mChannelSeparatorColor = getColor(R.color.epg_channel_separator);

        mEventLayoutTextColor = getColor(R.color.epg_event_layout_text);
        mEventLayoutSeparator = getResources().getDimensionPixelSize(R.dimen.epg_event_separator_width);

        mTimeBarHeight = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_height);
        mTimeBarTextSize = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_text);
        mTimeBarLineWidth = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_line_stroke);
        mTimeBarOffsetLeft = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_offset_left);
        mTimeBarOffsetRight = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_offset_right);
        mTimeBarArrowOffsetLeft = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_arrow_offset_left);
        mTimeBarArrowOffsetRight = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_arrow_offset_right);
        mTimeBarArrowOffsetTop = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_arrow_offset_top);
        mTimeBarArrowWidth = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_arrow_width);
        mTimeBarArrowHeight = getResources().getDimensionPixelSize(R.dimen.epg_time_bar_arrow_height);

        mTimeBarLineColor = getColor(R.color.epg_time_bar);
        mTimeBarTextColor = getColor(R.color.epg_timestamps_text);
        mTimeBarArrowAlpha = getResources().getInteger(R.integer.epg_arrow_alpha);

        // Both date fields start at the beginning of the current server day. onScroll,
        // scrollToDate and resetEpg change them later.
        mCurrentDateInMillis = DateHelper.convertToStartOfDay(getCurrentServerTime());
        mCurrentDateTimeInMillis = DateHelper.convertToStartOfDay(getCurrentServerTime());

        //Delay the initial scroll to the current time and to the last channel
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // On a tablet, scrollToDate moves over 200 ms so that the current device hour,
                // with its minute set to 48, sits mid-viewport. Other devices call
                // recalculateAndRedraw, whose first call with data jumps to getXPositionStart.
                if (AppManager.getInstance().isTablet()) {
                    Calendar currentTime = new GregorianCalendar();
                    currentTime.set(Calendar.MINUTE, 48);
                    scrollToDate(currentTime.getTimeInMillis(), 200);
                } else {
                    recalculateAndRedraw(false);
                }
                // resetEpg(false) notifies the click listener only when the view is more than a
                // third of its width away from the start position.
                resetEpg(false);

                //Scroll epg to last known channel
                final Channel lastChannel = VideoSessionsManager.getInstance().getLastChannel();
                if (lastChannel != null) {
                    scrollToChannel(lastChannel);
                } else {
                    // Without a last channel the view goes to content X 0 and Y 0, and the reset
                    // check runs again against that position.
                    scrollTo(0, 0);
                    resetEpg(false);
                }
            }
        }, 1000);
    }

    /**
     * Scrolls so that the channel with a matching composite id becomes the top row, or as near as
     * the maximum vertical scroll allows. It retries every 100 ms on the main looper until an epg
     * and a positive row height and margin exist, and while detached it waits for reattachment. If
     * no channel matches, nothing happens and there is no retry.
     */
    private void scrollToChannel(final Channel lastChannel) {
        // The row height stays 0 until the first onDraw, so this check can fail and start the 100
        // ms retry.
        if (epg != null && mChannelLayoutHeight > 0 && mChannelLayoutMargin > 0) {
            for (int i = 0; i < epg.getChannelCount(); i++) {
                final Channel channel = epg.getChannel(i);
                if (channel.getCompositeId().equals(lastChannel.getCompositeId())) {
                    // Rows are stacked at row height plus margin. Index 15 with 90 px rows and 10
                    // px margins asks for 1500, which is capped at mMaxVerticalScroll, for example
                    // 1290 with 20 channels and an 800 px fixed height.
                    final float scrollY = (mChannelLayoutHeight + mChannelLayoutMargin) * i;
                    // Uses the current row height, which onDraw recomputes each frame.
                    calculateMaxVerticalScroll();
                    scrollTo(getScrollX(), Math.min((int) scrollY, mMaxVerticalScroll));
                    resetEpg(false);
                    return;
                }
            }
        } else {
            //Retry since there is still no data for scrolling
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    // A null window token means the view is detached, so the channel is kept for
                    // onAttachedToWindow instead of retrying.
                    if (getWindowToken() != null) {
                        scrollToChannel(lastChannel);
                    } else {
                        mPendingScrollChannel = lastChannel;
                    }
                }
            }, 100);
        }

    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x,y);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a channel scroll that was waiting while the view was detached. The field is
        // cleared first so the scroll runs once.
        if (mPendingScrollChannel != null) {
            final Channel channel = mPendingScrollChannel;
            mPendingScrollChannel = null;
            scrollToChannel(channel);
        }
    }

    private int getColor(final int colorId) {
        return ContextCompat.getColor(getContext(), colorId);
    }

    /**
     * Returns channels from the first visible row up to, but not including, the index from
     * getLastVisibleChannelPosition. With no epg that index is 0, so the list is empty.
     */
    public List<Channel> getVisibleChannels() {
        final int firstVisibleChannel = getFirstVisibleChannelPosition();
        final int lastVisibleChannel = getLastVisibleChannelPosition();
        List<Channel> result = new LinkedList<>();
        for (int channelPosition = firstVisibleChannel; channelPosition < lastVisibleChannel; channelPosition++) {
            final Channel channel = epg.getChannel(channelPosition);
            result.add(channel);
        }
        // When there are more than 20 entries, only the first 10 are kept.
        if (result.size() > 20) { //failsafe against too many channels
            result = result.subList(0, 10);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Row height and arrow page size are recomputed from the current view height before any
        // row math in this frame.
        setChannelLayoutHeightAndScrollValue();

        if (epg != null && epg.hasData()) {
            // The boundaries follow the scroll position. getTimeFrom does not subtract the two
            // margins and channel width that getXFrom adds, so the two are not exact inverses.
            mTimeLowerBoundary = getTimeFrom(getScrollX());
            mTimeUpperBoundary = getTimeFrom(getScrollX() + getWidth());

            // Draw order matters: rows first, then the time bar and arrows on top, then the time
            // line and the past shade over the programs.
            drawChannelListItems(canvas);
            drawEvents(canvas);

            drawTimebar(canvas);
            drawArrows(canvas);
            drawTimeLine(canvas);

            // Applies one Scroller step per frame. A change of scroll position invalidates the
            // view, which brings the next frame until the animation ends.
            if (mScroller.computeScrollOffset()) {
                if (!suppressNextScrollComputation) {
                    scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
                }
                suppressNextScrollComputation = false;
            }
        }

    }

    /**
     * Empty because no child views are attached; the view holders draw cells directly onto the
     * canvas.
     */
    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height feed the boundaries and maxima, so a size change recalculates them
        // without forcing a horizontal jump.
        recalculateAndRedraw(false);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Example: a fixed height of 800 and a margin of 10 give (800 - 80) / 8 = 90 px rows and a
     * page of (90 + 10) * 8 = 800 px.
     */
    private void setChannelLayoutHeightAndScrollValue() {
        mChannelLayoutHeight = (getFixedHeight() - (mChannelLayoutMargin * mChannelsOnScreen)) / mChannelsOnScreen;
        mScrollValue = (mChannelLayoutHeight + mChannelLayoutMargin) * mChannelsOnScreen;
    }

    /**
     * Fills the margin strip under the time bar across the visible width, reusing the caller's
     * rect.
     */
    private void drawTimebarBottomStroke(final Canvas canvas, final Rect drawingRect) {
        drawingRect.left = getScrollX();
        drawingRect.top = getScrollY() + mTimeBarHeight;
        drawingRect.right = drawingRect.left + getWidth();
        drawingRect.bottom = drawingRect.top + mChannelLayoutMargin;
        mPaint.setColor(Color.TRANSPARENT);
        canvas.drawRect(drawingRect, mPaint);
    }

    private void drawArrows(final Canvas canvas) {

        // The arrow rects are in content coordinates and stay set after drawing, because
        // onSingleTapUp tests taps against them.
        mLeftArrow.setAlpha(mTimeBarArrowAlpha);
        mTopArrow.setAlpha(mTimeBarArrowAlpha);

        //LEFT ARROW
        mArrowLeftRect.left = getScrollX() + mChannelLayoutWidth + mTimeBarArrowOffsetLeft;
        mArrowLeftRect.top = getScrollY() + (mTimeBarArrowHeight / 4) + mTimeBarArrowOffsetTop;
        mArrowLeftRect.right = mArrowLeftRect.left + mTimeBarArrowWidth;
        mArrowLeftRect.bottom = mArrowLeftRect.top + ((mTimeBarArrowHeight / 4) * 3);
        canvas.save();
        canvas.clipRect(mArrowLeftRect);
        mLeftArrow.setBounds(mArrowLeftRect);
        mLeftArrow.draw(canvas);
        canvas.restore();

        //RIGHT ARROW
        mArrowRightRect.left = getScrollX() + getWidth() - mTimeBarArrowWidth - mTimeBarArrowOffsetRight;
        mArrowRightRect.top = getScrollY() + (mTimeBarArrowHeight / 4) + mTimeBarArrowOffsetTop;
        mArrowRightRect.right = mArrowRightRect.left + mTimeBarArrowWidth;
        mArrowRightRect.bottom = mArrowRightRect.top + ((mTimeBarArrowHeight / 4) * 3);
        canvas.save();
        canvas.clipRect(mArrowRightRect);
        mLeftArrow.setBounds(mArrowRightRect);
        canvas.rotate(180, mArrowRightRect.centerX(), mArrowRightRect.centerY());
        mLeftArrow.draw(canvas);
        canvas.restore();

        // The top arrow appears only while rows are hidden above. While it is not drawn, its rect
        // keeps its last drawn position.
        if (getFirstVisibleChannelPosition() > 0) {
            //TOP ARROW
            mArrowTopRect.left = getScrollX() + (mChannelLayoutWidth / 2) - (mTimeBarArrowHeight / 3);
            mArrowTopRect.top = getScrollY() + (mTimeBarArrowHeight / 2) + mTimeBarArrowOffsetTop + (mTimeBarArrowWidth / 4);
            mArrowTopRect.right = mArrowTopRect.left + mTimeBarArrowWidth + (mTimeBarArrowHeight / 3);
            mArrowTopRect.bottom = mArrowTopRect.top + ((mTimeBarArrowHeight / 4) * 3) - (mTimeBarArrowWidth / 2);
            canvas.save();
            canvas.clipRect(mArrowTopRect);
            mTopArrow.setBounds(mArrowTopRect);
            mTopArrow.draw(canvas);
            canvas.restore();
        }

        // The bottom arrow appears while rows remain below the last visible one. It uses the top
        // drawable rotated 180 degrees, placed under the rows.
        if (getLastVisibleChannelPosition() < epg.getChannelCount()) {
            //BOTTOM ARROW
            mArrowBottomRect.left = getScrollX() + (mChannelLayoutWidth / 2) - (mTimeBarArrowHeight / 3);
            mArrowBottomRect.top = getScrollY() + getFixedHeight() + mTimeBarHeight + mTimeBarArrowOffsetTop + (mTimeBarArrowWidth / 4);
            mArrowBottomRect.right = mArrowBottomRect.left + mTimeBarArrowWidth + (mTimeBarArrowHeight / 3);
            mArrowBottomRect.bottom = mArrowBottomRect.top + ((mTimeBarArrowHeight / 4) * 3) - (mTimeBarArrowWidth / 2);
            canvas.save();
            canvas.clipRect(mArrowBottomRect);
            mTopArrow.setBounds(mArrowBottomRect);
            canvas.rotate(180, mArrowBottomRect.centerX(), mArrowBottomRect.centerY());
            mTopArrow.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Clips to the bar between the channel column and the right offset, so labels and lines
     * outside it are cut off; the stroke below is drawn after the clip is restored.
     */
    private void drawTimebar(final Canvas canvas) {
        mDrawingRect.left = getScrollX() + mChannelLayoutWidth + mTimeBarOffsetLeft;
        mDrawingRect.top = getScrollY();
        mDrawingRect.right = getScrollX() + getWidth() - mTimeBarOffsetRight;
        mDrawingRect.bottom = mDrawingRect.top + mTimeBarHeight;

        canvas.save();
        canvas.clipRect(mDrawingRect);
        drawTextAndShapes(canvas, mDrawingRect);
        canvas.restore();
        drawTimebarBottomStroke(canvas, mDrawingRect);
    }

    /**
     * Draws hour labels, each followed by a line, a circle halfway to the next label and a second
     * line. White marks time already past and mSemiTransparentColor marks time still to come.
     */
    private void drawTextAndShapes(final Canvas canvas, final Rect drawingRect) {
        mPaint.setColor(Color.TRANSPARENT);
        canvas.drawRect(drawingRect, mPaint);
        mPaint.setColor(mTimeBarTextColor);
        mPaint.setTextSize(mTimeBarTextSize);

        // i runs from -1 to the viewport hours (1 on phones and 2 on tablets by integer division),
        // so a label just left of the lower boundary is also drawn while scrolling.
        for (int i = -1; i <= HOURS_IN_VIEWPORT_MILLIS / TIME_LABEL_SPACING_MILLIS; i++) {

            // Rounds the lower boundary plus i hours to the nearest whole hour of epoch
            // milliseconds. For example, 10:20 + 0:30 = 10:50 falls to 10:00, while 10:40 becomes
            // 11:00. nextTime is the same calculation for i + 1.
            long time = TIME_LABEL_SPACING_MILLIS * (((TIME_LABEL_SPACING_MILLIS * i) + mTimeLowerBoundary + (TIME_LABEL_SPACING_MILLIS / 2)) / TIME_LABEL_SPACING_MILLIS);
            long nextTime = TIME_LABEL_SPACING_MILLIS * (((TIME_LABEL_SPACING_MILLIS * (i + 1)) + mTimeLowerBoundary + (TIME_LABEL_SPACING_MILLIS / 2)) / TIME_LABEL_SPACING_MILLIS);

            // After the first label the paint is white, because each branch below ends by setting
            // white.
            canvas.drawText(EpgUtils.getShortTime(time), getXFrom(time), getCenterYFrom(mTimeBarTextSize, drawingRect), mPaint);

            int timestampWidth = (int) mPaint.measureText(EpgUtils.getShortTime(time));
            int space = 0;

            // Until two positions are stored, space is 0 and the circle sits just half a text
            // width right of the label.
            if (xList.size() < 2) {
                xList.add(getXFrom(time));
            } else {
                space = xList.get(xList.size() - 1) - xList.get(xList.size() - 2);
            }
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.FILL);
            int circleRadius = getResources().getDimensionPixelSize(R.dimen.epg_circle_radius);
            // Example: a label at x 800, space 580, radius 6 and text width 40 give 800 + 290 - 3
            // + 20 = 1107.
            int circleX = getXFrom(time) + (space / 2) - (circleRadius / 2) + (timestampWidth / 2);
            int circleY = getCenterYFrom(circleRadius, drawingRect);

            int lineStroke = getResources().getDimensionPixelSize(R.dimen.epg_line_stroke);
            // Gap in pixels between each line end and the adjacent label or circle.
            int lineMargin = 8;
            int lineY = getCenterYFrom(lineStroke, drawingRect);
            mPaint.setStrokeWidth(lineStroke);
            long currentTime = getCurrentServerTime();

            long blockDuration = nextTime - time;
            // The midpoint of the slot splits it into the segment before the circle and the
            // segment after it.
            long blockHalf = time + (blockDuration / 2);

            // Both segments and the circle are white.
            if (currentTime > nextTime) {
                //Whole block is in the past
                int startX = timestampWidth + getXFrom(time) + lineMargin;
                int stopX = circleX - circleRadius - lineMargin;
                canvas.drawLine(startX, lineY, stopX, lineY, mPaint);
                canvas.drawCircle(circleX, circleY, circleRadius, mPaint);
                startX = circleX + circleRadius + lineMargin;
                stopX = getXFrom(time) + space - lineMargin;
                canvas.drawLine(startX, lineY, stopX, lineY, mPaint);
            } else if (currentTime > time) {
                //Current time is inside the block
                if (currentTime > blockHalf) {

                    int startX = timestampWidth + getXFrom(time) + lineMargin;
                    int stopX = circleX - circleRadius - lineMargin;
                    canvas.drawLine(startX, lineY, stopX, lineY, mPaint);
                    canvas.drawCircle(circleX, circleY, circleRadius, mPaint);
                    long minutesIntoHalfBlock = currentTime - blockHalf;
                    float percentIntoHalfBlock = minutesIntoHalfBlock / ((float) blockDuration / 2);
                    startX = circleX + circleRadius + lineMargin;
                    stopX = getXFrom(time) + space - lineMargin;
                    int nowX = getXFrom(currentTime);
                    if (nowX < startX) {
                        mPaint.setColor(mSemiTransparentColor);
                        canvas.drawLine(startX, lineY, stopX, lineY, mPaint);
                        mPaint.setColor(Color.WHITE);
                    } else {
                        canvas.drawLine(startX, lineY, nowX, lineY, mPaint);
                        mPaint.setColor(mSemiTransparentColor);
                        canvas.drawLine(nowX, lineY, stopX, lineY, mPaint);
                        mPaint.setColor(Color.WHITE);
                    }
                } else {
                    // Now is in the first half: the first segment is split at nowX in the same
                    // way, and the circle and second segment are semi-transparent.
                    int startX = timestampWidth+ getXFrom(time) + lineMargin;
                    int stopX = circleX - circleRadius - lineMargin;
                    int nowX = getXFrom(currentTime);
                    if (nowX < startX) {
                        mPaint.setColor(mSemiTransparentColor);
                        canvas.drawLine(startX, lineY, stopX, lineY, mPaint);
                    } else {
                        mPaint.setColor(Color.WHITE);
                        canvas.drawLine(startX, lineY, nowX, lineY, mPaint);
                        mPaint.setColor(mSemiTransparentColor);
                        canvas.drawLine(nowX, lineY, stopX, lineY, mPaint);
                    }
                    canvas.drawCircle(circleX, circleY, circleRadius, mPaint);
                    startX = circleX + circleRadius + lineMargin;
                    stopX = getXFrom(time) + space - lineMargin;
                    canvas.drawLine(startX, lineY, stopX, lineY, mPaint);
                    mPaint.setColor(Color.WHITE);
                }
            } else {
                //Whole block is in the future
                mPaint.setColor(mSemiTransparentColor);
                int startX = timestampWidth + getXFrom(time) + lineMargin;
                int stopX = circleX - circleRadius - lineMargin;
                canvas.drawLine(startX, lineY, stopX, lineY, mPaint);
                canvas.drawCircle(circleX, circleY, circleRadius, mPaint);
                startX = circleX + circleRadius + lineMargin;
                stopX = getXFrom(time) + space - lineMargin;
                canvas.drawLine(startX, lineY, stopX, lineY, mPaint);
                mPaint.setColor(Color.WHITE);
            }
        }
    }

    /**
     * A bar mTimeBarLineWidth wide marks the current server time when it lies inside the visible
     * range. The shade then covers the area from the channel column to that bar.
     */
    private void drawTimeLine(final Canvas canvas) {
        final long serverTimeInMillis = getCurrentServerTime();
        if (shouldDrawTimeLine(serverTimeInMillis)) {
            mDrawingRect.left = getXFrom(serverTimeInMillis);
            mDrawingRect.top = getScrollY() + mTimeBarHeight + mChannelLayoutMargin;
            mDrawingRect.right = mDrawingRect.left + mTimeBarLineWidth;
            // The height covers the visible rows minus the final margin: 8 rows at a 100 px pitch
            // give 800 - 10 = 790 px.
            mDrawingRect.bottom = getTopFrom(getLastVisibleChannelPosition() - getFirstVisibleChannelPosition()) + mDrawingRect.top - mChannelLayoutMargin;

            mPaint.setColor(mTimeBarLineColor);
            canvas.drawRect(mDrawingRect, mPaint);
        }
        // The shade only needs now to be at or past the lower boundary. When now is beyond the
        // right edge, the shade spans the whole visible program area. It is drawn after the bar.
        if (shouldDrawTimeLineShadow(serverTimeInMillis)) {
            mDrawingRect.left = getScrollX() + mChannelLayoutWidth;
            mDrawingRect.top = getScrollY() + mTimeBarHeight + mChannelLayoutMargin;
            mDrawingRect.right = getXFrom(serverTimeInMillis) + mTimeBarLineWidth;
            mDrawingRect.bottom = getTopFrom(getLastVisibleChannelPosition() - getFirstVisibleChannelPosition()) + mDrawingRect.top - mChannelLayoutMargin;
            mPaint.setColor(ContextCompat.getColor(getContext(), R.color.epg_shadow_past_program));
            canvas.drawRect(mDrawingRect, mPaint);
        }
    }

    private boolean shouldDrawTimeLine(final long serverTimeInMillis) {
        return serverTimeInMillis >= mTimeLowerBoundary && serverTimeInMillis < mTimeUpperBoundary;
    }

    private boolean shouldDrawTimeLineShadow(final long serverTimeMillis) {
        return serverTimeMillis >= mTimeLowerBoundary;
    }

    /**
     * For each visible row, clips to the row area right of the channel column so cells and
     * separators cannot cover the column, then draws each program that overlaps the visible time
     * range.
     */
    private void drawEvents(final Canvas canvas) {
        final int firstVisibleChannel = getFirstVisibleChannelPosition();
        final int lastVisibleChannel = getLastVisibleChannelPosition();

        for (int channelPosition = firstVisibleChannel; channelPosition < lastVisibleChannel; channelPosition++) {
            mDrawingRect.left = getScrollX() + mChannelLayoutWidth;
            mDrawingRect.top = getScrollY() + getTopFrom(channelPosition - firstVisibleChannel) + mTimeBarHeight + mChannelLayoutMargin;
            mDrawingRect.right = getScrollX() + getWidth();
            mDrawingRect.bottom = mDrawingRect.top + mChannelLayoutHeight;

            canvas.save();
            canvas.clipRect(mDrawingRect);

            boolean foundFirst = false;

            final List<Program> programs = epg.getPrograms(channelPosition);
            if (programs != null) {
                for (int programPosition = 0; programPosition < programs.size(); programPosition++) {
                    Program program = programs.get(programPosition);
                    Program nextProgram = null;
                    if (programs.size() > programPosition + 1) {
                        nextProgram = programs.get(programPosition + 1);
                    }
                    final long startTimeMillis = program.getStartTime().getTime();
                    final long endTimeMillis = program.getEndTime().getTime();
                    if (isEventVisible(startTimeMillis, endTimeMillis)) {
                        drawEvent(canvas, channelPosition, firstVisibleChannel, programPosition, program, nextProgram);
                        foundFirst = true;
                        final long eventEndMillis = program.getEndTime().getTime();
                        // A separator line marks the end time of each drawn program.
                        drawEventSeparator(canvas, channelPosition - firstVisibleChannel, eventEndMillis);
                    } else if (foundFirst) {
                        break;
                    }
                }
            }

            canvas.restore();
        }
    }

    /**
     * Example with bounds 10:00 to 11:30: 9:30–10:15 passes by its end, 9:00–12:00 passes by
     * spanning both bounds, and 11:30–12:00 passes because the bounds are inclusive.
     */
    private boolean isEventVisible(final long eventStartMillis, final long eventEndMillis) {
        return eventStartMillis >= mTimeLowerBoundary && eventStartMillis <= mTimeUpperBoundary ||
                eventEndMillis >= mTimeLowerBoundary && eventEndMillis <= mTimeUpperBoundary ||
                eventStartMillis <= mTimeLowerBoundary && eventEndMillis >= mTimeUpperBoundary;
    }

    /**
     * A single program view holder serves every cell: it is bound, measured exactly to the cell
     * rect, laid out at the origin and drawn translated into place.
     */
    private void drawEvent(final Canvas canvas, final int channelPosition, final int firstVisibleChannel,
                           int programPosition, Program program, final @Nullable Program nextProgam) {
        setEventDrawingRectangle(channelPosition - firstVisibleChannel, program.getStartTime().getTime(), program.getEndTime().getTime(), mDrawingRect);
        boolean isPressed = false;

        //Check if program is eligible for merge and is pressed
        if (mPressedScrollX != -1 && mPressedScrollY != -1) {
            final List<Program> combinedPrograms = getCombinedPrograms(epg.getPrograms(channelPosition), programPosition);
            // The copy keeps mDrawingRect as this program's own cell for the drawing below.
            final Rect secondDrawingRect = new Rect(mDrawingRect);
            setEventDrawingRectangle(channelPosition - firstVisibleChannel,
                    combinedPrograms.get(0).getStartTime().getTime(),
                    combinedPrograms.get(combinedPrograms.size() - 1).getEndTime().getTime(), secondDrawingRect);
            if (secondDrawingRect.contains(mPressedScrollX, mPressedScrollY)) {
                isPressed = true;
                mCombinedPrograms = combinedPrograms;
                mProgramPosition = programPosition;
            }
        }

        mProgramViewHolder.bind(program, nextProgam, isPressed, scrolling);

        final View programView = mProgramViewHolder.getView();
        final View programViewTitle = mProgramViewHolder.getTitle();

        // Measuring
        final int measuredWidthSpec = MeasureSpec.makeMeasureSpec(mDrawingRect.width(), MeasureSpec.EXACTLY);
        final int measuredHeightSpec = MeasureSpec.makeMeasureSpec(mDrawingRect.height(), MeasureSpec.EXACTLY);
        programView.measure(measuredWidthSpec, measuredHeightSpec);

        // Layout
        programView.layout(0, 0, mDrawingRect.width(), mDrawingRect.height());

        // Width in px
        int width = programView.getWidth();
        // Calculate duration in seconds
        long durationInSeconds = (program.getEndTime().getTime() - program.getStartTime().getTime()) / 1000;
        // Set once, from the first program drawn, and not refreshed afterwards: a 1800 s program
        // 290 px wide gives about 6.2 s per pixel.
        if (mAvgSecondsPerPixel <= 0) {
            mAvgSecondsPerPixel = (double) durationInSeconds / width;
        }

        canvas.save();

        //Make program title visible regardless of horizontal scroll position
        final int l = programViewTitle.getLeft();
        // When the cell starts left of the channel column edge, the title gets left padding that
        // shifts it just right of the column. Example: scrollX 1000, column 200, title left 8 and
        // cell left 900 give 900 < 1192, so the padding is 292 plus the extra mini margin.
        if (mDrawingRect.left < getScrollX() + mChannelLayoutWidth - l) {
            int padd = -mDrawingRect.left + getScrollX() + mChannelLayoutWidth - l
                    + getResources().getDimensionPixelSize(R.dimen.general_extra_mini_margin);
            programViewTitle.setPadding(padd, 0, 0, 0);
        } else {
            programViewTitle.setPadding(0, 0, 0, 0);
        }

        canvas.translate(mDrawingRect.left, mDrawingRect.top);
        programView.draw(canvas);
        canvas.restore();
    }

    /**
     * channelPosition here is the index among the visible rows, as drawEvents passes it.
     */
    private void drawEventSeparator(final Canvas canvas, final int channelPosition, final long eventEnd) {
        mPaint.setColor(mChannelSeparatorColor);
        mPaint.setStrokeWidth(mEventLayoutSeparator);
        int startY = getScrollY() + getTopFrom(channelPosition) + mTimeBarHeight + mChannelLayoutMargin;
        int stopY = startY + mChannelLayoutHeight;
        int separatorX = getXFrom(eventEnd);
        canvas.drawLine(separatorX, startY, separatorX, stopY, mPaint);
    }

    /**
     * Builds a rect in content coordinates: X from the two times, Y from the visible row index
     * plus scrollY, the time bar and one margin.
     */
    private void setEventDrawingRectangle(final int positionInsideVisibleChannels, final long eventStartMillis,
                                          final long eventEndMillis, final Rect drawingRect) {
        drawingRect.left = getXFrom(eventStartMillis);
        drawingRect.top = getScrollY() + getTopFrom(positionInsideVisibleChannels) + mTimeBarHeight + mChannelLayoutMargin;
        drawingRect.right = getXFrom(eventEndMillis);
        drawingRect.bottom = drawingRect.top + mChannelLayoutHeight;
    }

    private void drawChannelListItems(Canvas canvas) {
        final int firstVisibleChannel = getFirstVisibleChannelPosition();
        final int lastVisibleChannel = getLastVisibleChannelPosition();

        for (int channelPosition = firstVisibleChannel; channelPosition < lastVisibleChannel; channelPosition++) {
            drawChannelItem(canvas, firstVisibleChannel, channelPosition);
        }
    }

    /**
     * The column rect starts at scrollX, so channels stay pinned at the left while programs move
     * with horizontal scroll. One channel view holder is rebound for each row.
     */
    private void drawChannelItem(Canvas canvas, int firstVisibleChannel, int channelPosition) {
        mDrawingRect.left = getScrollX();
        mDrawingRect.top = getScrollY() + getTopFrom(channelPosition - firstVisibleChannel) + mTimeBarHeight + mChannelLayoutMargin;
        mDrawingRect.right = mDrawingRect.left + mChannelLayoutWidth;
        mDrawingRect.bottom = mDrawingRect.top + mChannelLayoutHeight;

        final Channel channel = epg.getChannel(channelPosition);
        mChannelViewHolder.bind(channel);

        // Measuring
        final View channelView = mChannelViewHolder.getView();
        final int measuredWidthSpec = MeasureSpec.makeMeasureSpec(mDrawingRect.width(), MeasureSpec.EXACTLY);
        final int measuredHeightSpec = MeasureSpec.makeMeasureSpec(mDrawingRect.height(), MeasureSpec.EXACTLY);
        channelView.measure(measuredWidthSpec, measuredHeightSpec);

        // Layout
        channelView.layout(0, 0, mDrawingRect.width(), mDrawingRect.height());

        canvas.save();
        canvas.translate(mDrawingRect.left, mDrawingRect.top);
        channelView.draw(canvas);
        canvas.restore();
    }

    /**
     * Uses the device clock through GregorianCalendar, while the rest of the view uses server time
     * from DateHelper. The result becomes mTimeOffset.
     */
    private long calculatedBaseLine() {
        final Calendar calendar = new GregorianCalendar();
        calendar.add(Calendar.MILLISECOND, -DAYS_BACK_MILLIS); // 3 days ago in home, 1 hour ago otherwise
        return calendar.getTimeInMillis();
    }

    /**
     * Height left for rows after subtracting the bottom buttons, the vertical margin, the time bar
     * and one margin.
     */
    private int getFixedHeight() {
        return getHeight() - getResources().getDimensionPixelSize(R.dimen.buttons_3d_size) -
                getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin) -
                mTimeBarHeight - mChannelLayoutMargin;
    }

    /**
     * Example: scrollY 250 with a 100 px row pitch gives row 2; a negative scroll gives 0.
     */
    private int getFirstVisibleChannelPosition() {
        int position = getScrollY() / (mChannelLayoutHeight + mChannelLayoutMargin);
        if (position < 0) {
            return 0;
        }

        return position;
    }

    /**
     * Exclusive end for the row loops: the first row plus the whole rows that fit in the fixed
     * height, capped at the channel count. Example: scrollY 250, pitch 100 and fixed height 800
     * give 2 + 8 = 10, or 9 with 9 channels.
     */
    private int getLastVisibleChannelPosition() {
        if (epg == null) {
            return 0;
        }
        final int channelCount = epg.getChannelCount();

        int position = getScrollY() / (mChannelLayoutHeight + mChannelLayoutMargin) +
                getFixedHeight() / (mChannelLayoutHeight + mChannelLayoutMargin);

        if (position <= channelCount) {
            return position;
        }

        return channelCount;
    }

    /**
     * Example on a phone with three days back and 6206 ms per pixel: (259,200,000 + 691,200,000 -
     * 5,400,000) / 6206 = 152,271 px.
     */
    private void calculateMaxHorizontalScroll() {
        mMaxHorizontalScroll = (int) ((DAYS_BACK_MILLIS + DAYS_FORWARD_MILLIS - HOURS_IN_VIEWPORT_MILLIS) / mMillisPerPixel);
    }

    /**
     * maxTop is the top of row number count, one past the last row, plus a row height. Example: 20
     * rows, 90 px rows, 10 px margins and 800 fixed give 2090 - 800 = 1290, and the result is 0
     * when everything fits.
     */
    private void calculateMaxVerticalScroll() {
        final int maxTop = getTopFrom(epg.getChannelCount()) + mChannelLayoutHeight;
        mMaxVerticalScroll = maxTop < getFixedHeight() ? 0 : maxTop - getFixedHeight();
    }

    /**
     * Example: one hour after the offset at 6206 ms per pixel, with a 200 px column and 10 px
     * margins, gives 580 + 220 = 800.
     */
    private int getXFrom(final long timeMillis) {
        return (int) ((timeMillis - mTimeOffset) / mMillisPerPixel) + mChannelLayoutMargin + mChannelLayoutWidth + mChannelLayoutMargin;
    }

    /**
     * Returns the rect's vertical midpoint moved down by half the target size.
     */
    private int getCenterYFrom(final int targetSize, final Rect drawingRect) {
        return drawingRect.top + ((drawingRect.bottom - drawingRect.top) / 2 + (targetSize / 2));
    }

    private int getTopFrom(final int positionInsideVisibleChannels) {
        return (mChannelLayoutHeight + mChannelLayoutMargin) * positionInsideVisibleChannels;
    }

    /**
     * Computes pixel * mMillisPerPixel + mTimeOffset, without removing the column offset that
     * getXFrom adds.
     */
    private long getTimeFrom(final int pixel) {
        return (long) (pixel * mMillisPerPixel + mTimeOffset);
    }

    /**
     * Integer division over the display width less the channel column and one margin: 5,400,000 /
     * (1080 - 200 - 10) = 6206 ms per pixel. A divisor of 0 throws ArithmeticException.
     */
    private long calculateMillisPerPixel() {
        return HOURS_IN_VIEWPORT_MILLIS / (getResources().getDisplayMetrics().widthPixels - mChannelLayoutWidth - mChannelLayoutMargin);
    }

    /**
     * Start of the viewport: now minus 30 minutes on a tablet, and now minus 45 minutes (half of
     * 1.5 hours) otherwise.
     */
    private int getXPositionStart() {
        return AppManager.getInstance().isTablet() ? getXFrom(getCurrentServerTime() - TIME_LABEL_SPACING_MILLIS / 2) :
                getXFrom(getCurrentServerTime() - HOURS_IN_VIEWPORT_MILLIS / 2);
    }

    /**
     * The scale and offset must be set before getTimeFrom converts the edges.
     */
    private void resetBoundaries() {
        mMillisPerPixel = calculateMillisPerPixel();
        mTimeOffset = calculatedBaseLine();
        mTimeLowerBoundary = getTimeFrom(0);
        mTimeUpperBoundary = getTimeFrom(getWidth());
    }

    /**
     * A view-relative rect, without scroll, for the channel column from the time bar down to the
     * last row or the fixed height, whichever is less. It reuses mMeasuringRect, so the next call
     * of either hit-area method overwrites it.
     */
    private Rect calculateChannelsHitArea() {
        mMeasuringRect.top = mTimeBarHeight;
        final int visibleChannelsHeight = epg.getChannelCount() * (mChannelLayoutHeight + mChannelLayoutMargin);
        mMeasuringRect.bottom = visibleChannelsHeight < getFixedHeight() ? mTimeBarHeight + visibleChannelsHeight : mTimeBarHeight + getFixedHeight();
        mMeasuringRect.left = 0;
        mMeasuringRect.right = mChannelLayoutWidth;
        return mMeasuringRect;
    }

    /**
     * The matching view-relative rect for the program area right of the column, also written into
     * mMeasuringRect.
     */
    private Rect calculateProgramsHitArea() {
        mMeasuringRect.top = mTimeBarHeight;
        final int visibleChannelsHeight = epg.getChannelCount() * (mChannelLayoutHeight + mChannelLayoutMargin);
        mMeasuringRect.bottom = visibleChannelsHeight < getFixedHeight() ? mTimeBarHeight + visibleChannelsHeight : getFixedHeight();
        mMeasuringRect.left = mChannelLayoutWidth;
        mMeasuringRect.right = getWidth();
        return mMeasuringRect;
    }

    /**
     * Expects an absolute Y that already includes scrollY. The row is counted from the first
     * visible channel, as rows are drawn. The result is -1 when there is no epg or no channels.
     */
    private int getChannelPosition(final int touchedY) {
        int curentY = touchedY - (mTimeBarHeight + mChannelLayoutMargin);
        // Example: scrollY 250, time bar 60, margin 10, pitch 100 and a tap 300 px down give 550 -
        // 70 = 480, then (480 - 250 + 10) / 100 = 2, plus first row 2, so row 4. Division
        // truncates toward zero, so a tap 20 px down gives row 2, the first visible row.
        int pos = (curentY - getScrollY() + mChannelLayoutMargin) / (mChannelLayoutHeight + mChannelLayoutMargin)
                + getFirstVisibleChannelPosition();

        if (epg == null || epg.getChannelCount() == 0) {
            pos = -1;
        }

        return pos;
    }

    /**
     * @param channelPosition is the channel position in the EPG channel list
     * @return program position in the program list from the selected channel
     */
    private int getProgramPosition(final int channelPosition, final long timeMillis) {
        final List<Program> programs = epg.getPrograms(channelPosition);
        if (programs != null) {
            for (int i = 0; i < programs.size(); i++) {
                Program program = programs.get(i);
                if (program.getStartTime().getTime() <= timeMillis && program.getEndTime().getTime() >= timeMillis) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Epoch time from calculatedBaseLine. getXFrom measures pixels from this time.
     */
    private long mTimeOffset;
    /**
     * Times at content X scrollX and scrollX plus width, refreshed in onDraw and used for
     * visibility, labels and the time line.
     */
    private long mTimeLowerBoundary;
    private long mTimeUpperBoundary;
    /**
     * Whole milliseconds per horizontal pixel, from calculateMillisPerPixel.
     */
    private long mMillisPerPixel;

    private final GestureDetector mGestureDetector;
    private final Scroller mScroller;

    private final int mBackgroundColor;
    private final int mSemiTransparentColor;
    private final int mChannelLayoutMargin;
    private final int mChannelLayoutWidth;
    private final int mChannelLayoutBackground;
    private final int mChannelSeparatorColor;
    private final int mEventLayoutTextColor;
    private final int mEventLayoutSeparator;
    private final int mTimeBarHeight;
    private final int mTimeBarTextSize;
    private final int mTimeBarLineWidth;
    private final int mTimeBarOffsetLeft;
    private final int mTimeBarOffsetRight;
    private final int mTimeBarArrowOffsetLeft;
    private final int mTimeBarArrowOffsetRight;
    private final int mTimeBarArrowOffsetTop;
    private final int mTimeBarArrowWidth;
    private final int mTimeBarArrowHeight;
    private final int mTimeBarLineColor;
    private final int mTimeBarTextColor;
    private final int mTimeBarArrowAlpha;

    /**
     * Y saved by storeCurrentScrollY, or null when nothing is waiting to be restored.
     */
    private Integer preservedScrollY;
    /**
     * Channel held by scrollToChannel while the view is detached.
     */
    private Channel mPendingScrollChannel;
    private int mMaxVerticalScroll;
    private int mMaxHorizontalScroll;
    /**
     * Vertical page for the top and bottom arrows, eight rows in height.
     */
    private int mScrollValue;
    /**
     * Row height, recomputed on every onDraw and 0 before the first draw.
     */
    private int mChannelLayoutHeight;

    /**
     * Time at the left scroll edge after a drag, or the target of scrollToDate; getCurrentDateInMs
     * returns it.
     */
    private long mCurrentDateTimeInMillis;
    /**
     * Start of the day last reported to the day-change listener.
     */
    private long mCurrentDateInMillis;

    /**
     * Group and position stored by drawEvent during a press and consumed by onSingleTapUp.
     */
    private List<Program> mCombinedPrograms;
    private int mProgramPosition;

    private final Rect mDrawingRect;
    private final Rect mArrowLeftRect;
    private final Rect mArrowRightRect;
    private final Rect mArrowTopRect;
    private final Rect mArrowBottomRect;
    private final Rect mMeasuringRect;
    private final Paint mPaint;

    /**
     * Seconds per pixel taken from the first program drawn; -1 until then.
     */
    private double mAvgSecondsPerPixel;

    private OnDayChangeListener mOnDayChangeListener;
    private OnEpgClickListener mOnEpgClickListener;
    private View.OnClickListener mOnPreviousClicked;
    private View.OnClickListener mOnNextClicked;

    public boolean resetEpg() {
        return resetEpg(true);
    }

    public boolean resetEpg(final boolean animated) {
        if (mOnEpgClickListener != null) {
            // Example: a width of 1080 gives a threshold of 360 px. A scroll 400 px from
            // getXPositionStart resets both date fields to the start of today, notifies the
            // listener and returns true. The view does not scroll here, and without a listener the
            // method returns false.
            long roundOffThreshold = getWidth() / 3;
            final boolean outOfBounds = Math.abs(getXPositionStart() - getScrollX()) > roundOffThreshold;
            if (outOfBounds) {
                mCurrentDateInMillis = DateHelper.convertToStartOfDay(getCurrentServerTime());
                mCurrentDateTimeInMillis = DateHelper.convertToStartOfDay(getCurrentServerTime());
                mOnEpgClickListener.onResetButtonClicked(animated);
                return true;
            }
        }
        return false;
    }

    public void scrollToDate(final long timeMillis, int delay) {
        mCurrentDateTimeInMillis = timeMillis;
        // Puts timeMillis in the middle of the viewport by scrolling to the X of timeMillis minus
        // half the viewport. The delay argument is the Scroller duration in ms, and Y is left
        // unchanged.
        int newXPositionStart = getXFrom(timeMillis - HOURS_IN_VIEWPORT_MILLIS / 2);
        mScroller.startScroll(getScrollX(), getScrollY(), newXPositionStart - getScrollX(), 0, delay);
        redraw();
    }

    public void setOnDayChangeListener(final OnDayChangeListener onDayChangeListener) {
        mOnDayChangeListener = onDayChangeListener;
    }

    public void setOnEpgClickListener(final OnEpgClickListener onEpgClickListener) {
        mOnEpgClickListener = onEpgClickListener;
    }

    public void setEpg(final IEpg epg) {
        this.epg = epg;
        // Creates one channel view holder and one program view holder, which are reused for every
        // row and cell. This method does not recalculate or redraw.
        mChannelViewHolder = epg.createChannelViewHolder(getContext());
        mProgramViewHolder = epg.createProgramViewHolder(getContext());
    }

    public void recalculateAndRedraw(final boolean animateHorizontally, final boolean forceScroll) {
        // Does nothing until an epg with data has been set.
        if (epg != null && epg.hasData()) {

            resetBoundaries();
            calculateMaxVerticalScroll();
            calculateMaxHorizontalScroll();

            if (mIsFirstRecalculate || forceScroll) {
                // Jumps, or animates over 600 ms, to getXPositionStart on the first call with data
                // or when forced; Y is unchanged.
                mScroller.startScroll(getScrollX(), getScrollY(), getXPositionStart() - getScrollX(), 0, animateHorizontally ? 600 : 0);
                mIsFirstRecalculate = false;
            }

            // When the rows now end higher than the current Y, Y is clamped. The Scroller may
            // still hold the old Y, so the next onDraw step is skipped to keep the clamp.
            if (mMaxVerticalScroll < getScrollY()) {
                setScrollY(mMaxVerticalScroll);
                suppressNextScrollComputation = true;
            }
            redraw();
        }
    }

    public void recalculateAndRedraw(boolean scroll) {
        recalculateAndRedraw(scroll, false);
    }

    public void redraw() {
        // invalidate schedules onDraw, and requestLayout also asks for a new measure and layout
        // pass.
        invalidate();
        requestLayout();
    }

    public int getmChannelsOnScreen() {
        return mChannelsOnScreen;
    }

    public void storeCurrentScrollY() {
        // Pairs with restoreScrollY.
        preservedScrollY = getScrollY();
    }

    /**
     * The saved value is kept until it is at or below the current maximum, and it is cleared only
     * once restored.
     */
    public void restoreScrollY() {
        if (preservedScrollY != null && preservedScrollY <= mMaxVerticalScroll) {
            setScrollY(preservedScrollY);
            preservedScrollY = null;
        }
    }

    private long getCurrentServerTime() {
        // Server time from DateHelper, used for the now line, the past shading, the progress lines
        // and the start position.
        return DateHelper.getServerTimeMillis();
    }

    public void setPreviousListener(View.OnClickListener listener) {
        mOnPreviousClicked = listener;
    }

    public void setNextListener(View.OnClickListener listener) {
        mOnNextClicked = listener;
    }

    public long getCurrentDateInMs() {
        return mCurrentDateTimeInMillis;
    }

    /**
     * Receives the start of the day when a drag moves the left edge out of the current day.
     */
    public interface OnDayChangeListener {
        void onDayChange(long currentDateInMillis);
    }

    /**
     * Receives taps routed by OnGestureListener. onProgramsClicked gets a merged group of short
     * programs, onProgramClicked gets a single one, and onResetButtonClicked comes from resetEpg.
     */
    public interface OnEpgClickListener {
        void onChannelClicked(int channelPosition, Channel channel);

        void onChannelLongClicked(int channelPosition, Channel channel);

        void onProgramClicked(int channelPosition, int programPosition, final Program program);

        void onProgramsClicked(final int channelPosition, final int programPosition, final List<Program> programs);

        void onResetButtonClicked(boolean animated);

    }

    private double getProgramSizeInPx(final Program program) {
        // Width of a program at the averaged scale: at 6.2 s per pixel, a 1085 s program is
        // exactly PIXEL_MIN, 175 px.
        return program.getDurationInSeconds() / mAvgSecondsPerPixel;
    }

    private List<Program> getCombinedPrograms(final List<Program> programList, final int zoomedProgramPosition) {
        // Example with widths 200, 100, 50 and 300 px at position 2: the 50 px program prepends
        // 100 and then 200 (wide, so it stops), and 300 ends the forward pass, giving positions 0
        // to 2.
        final List<Program> combinedPrograms = new ArrayList<>(Collections.singletonList(programList.get(zoomedProgramPosition)));
        // Earlier programs are prepended only when the chosen one is narrow, back to and including
        // the first wide one.
        if (getProgramSizeInPx(programList.get(zoomedProgramPosition)) < PIXEL_MIN && zoomedProgramPosition > 0) {
            for (int j = zoomedProgramPosition - 1; j >= 0; j--) {
                Program previousProgram = programList.get(j);
                combinedPrograms.add(0, previousProgram);
                if (getProgramSizeInPx(previousProgram) >= PIXEL_MIN) {
                    break;
                }
            }
        }
        // At the last position nothing follows. Otherwise later narrow programs are appended,
        // whatever the chosen one's width, up to but not including the next wide one.
        if (zoomedProgramPosition >= programList.size() - 1) {
            return combinedPrograms;
        } else {
            for (int j = zoomedProgramPosition + 1; j < programList.size(); j++) {
                Program nextProgram = programList.get(j);
                if (getProgramSizeInPx(nextProgram) >= PIXEL_MIN) {
                    return combinedPrograms;
                } else {
                    combinedPrograms.add(nextProgram);
                }
            }
        }
        return combinedPrograms;
    }

    /**
     * Turns detector callbacks into arrow taps, cell taps, drags, flings and long presses.
     */
    private class OnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            final int touchedX = (int) e.getX();
            final int touchedY = (int) e.getY();
            final int absoluteTouchedX = touchedX + getScrollX();
            final int absoluteTouchedY = touchedY + getScrollY();

            final int channelPosition = getChannelPosition(absoluteTouchedY);

            // The arrow rects are in content coordinates, so the tap is shifted by the scroll.
            // Arrows are checked before rows.
            if (mArrowLeftRect.contains(getScrollX() + (int) e.getX(), getScrollY() + (int) e.getY())) {
                if (mOnPreviousClicked != null) {
                    mOnPreviousClicked.onClick(null);
                }
            } else if (mArrowRightRect.contains(getScrollX() + (int) e.getX(), getScrollY() + (int) e.getY())) {
                if (mOnNextClicked != null) {
                    mOnNextClicked.onClick(null);
                }
            } else if (mArrowTopRect.contains(getScrollX() + (int) e.getX(), getScrollY() + (int) e.getY())) {
                // Pages up by eight rows, or only back to 0 when less than a page remains: scrollY
                // 500 with an 800 px page scrolls by -500.
                if (getScrollY() > mScrollValue) {
                    scrollBy(0, -mScrollValue);
                } else {
                    scrollBy(0, -getScrollY());
                }
            } else if (mArrowBottomRect.contains(getScrollX() + (int) e.getX(), getScrollY() + (int) e.getY())) {
                // Pages down by eight rows, or only as far as mMaxVerticalScroll.
                if (mMaxVerticalScroll - getScrollY() > mScrollValue) {
                    scrollBy(0, mScrollValue);
                } else {
                    scrollBy(0, mMaxVerticalScroll - getScrollY());
                }
            } else if (channelPosition > -1 && mOnEpgClickListener != null) {
                // The hit areas are view-relative, so the raw touch point is used here.
                if (calculateChannelsHitArea().contains(touchedX, touchedY)) {
                    mOnEpgClickListener.onChannelClicked(channelPosition, epg.getChannel(channelPosition));
                } else {
                    // The program comes from the group drawEvent stored while the finger was down.
                    // Without a stored group the tap is ignored, and after a report the stored
                    // state is cleared.
                    if (mCombinedPrograms != null && mProgramPosition > -1) {
                        if (mCombinedPrograms.size() > 1) {
                            mOnEpgClickListener.onProgramsClicked(channelPosition, mProgramPosition, mCombinedPrograms);
                        } else {
                            mOnEpgClickListener.onProgramClicked(channelPosition, mProgramPosition, mCombinedPrograms.get(0));
                        }
                        mCombinedPrograms = null;
                        mProgramPosition = -1;
                    }
                }
            }
            // Reports the resulting Y to EpgScrollManager after every tap.
            EpgScrollManager.INSTANCE.setScrollY(getScrollY());
            return true;
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            int dx = (int) distanceX;
            int dy = (int) distanceY;

            final int currentX = getScrollX();
            final int currentY = getScrollY();

            // dx is clamped so that X stays between 0 and mMaxHorizontalScroll.
            if (currentX + dx < 0) {
                dx = 0 - currentX;
            }

            if (currentX + dx > mMaxHorizontalScroll) {
                dx = mMaxHorizontalScroll - currentX;
            }

            // The date follows the X from before this step is applied.
            final long timeFromX = getTimeFrom(currentX);

            mCurrentDateTimeInMillis = timeFromX;

            // A day change fires once that X leaves the span from the stored start of day to one
            // day later. The new start of day is taken from that time.
            if (mOnDayChangeListener != null &&
                    (timeFromX < mCurrentDateInMillis || timeFromX > mCurrentDateInMillis + ONE_DAY_MILLIS)) {
                mCurrentDateInMillis = DateHelper.convertToStartOfDay(timeFromX);
                mOnDayChangeListener.onDayChange(mCurrentDateInMillis);
            }

            // A vertical step that would pass either end is dropped whole rather than shortened.
            // At Y 1280 with a maximum of 1290, a step of 20 becomes 0, and at Y 5 a step of -5 is
            // dropped because it reaches 0.
            if (dy > 0 && dy + currentY > mMaxVerticalScroll || dy < 0 && dy + currentY <= 0) {
                dy = 0;
            }
            scrollBy(dx, dy);

            EpgScrollManager.INSTANCE.setScrollY(getScrollY());

            if (scrollListener != null) {
                scrollListener.onScrolled();
            }
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            // Velocities are negated because the content moves against the finger, and the limits
            // match the scroll ranges. The draw loop in onDraw then applies each step.
            mScroller.fling(getScrollX(), getScrollY(), -(int) velocityX, -(int) velocityY, 0, mMaxHorizontalScroll, 0, mMaxVerticalScroll);
            redraw();

            // Reports the Y from before the fling starts moving.
            EpgScrollManager.INSTANCE.setScrollY(getScrollY());

            if (scrollListener != null) {
                scrollListener.onScrolled();
            }
            return true;
        }

        @Override
        public boolean onDown(final MotionEvent e) {
            // A new touch stops any running fling or animated scroll. Returning true lets the
            // detector receive the rest of the gesture.
            if (!mScroller.isFinished()) {
                mScroller.forceFinished(true);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            final int touchedX = (int) e.getX();
            final int touchedY = (int) e.getY();
            final int absoluteTouchedY = touchedY + getScrollY();
            // Only long presses on the channel column are reported; program cells ignore them.
            if (calculateChannelsHitArea().contains(touchedX, touchedY)) {
                final int channelPosition = getChannelPosition(absoluteTouchedY);
                if (channelPosition > -1 && mOnEpgClickListener != null) {
                    mOnEpgClickListener.onChannelLongClicked(channelPosition, epg.getChannel(channelPosition));
                }
            }
        }
    }

    /**
     * Notified after each drag step and when a fling starts.
     */
    private ScrollListener scrollListener;

    public interface ScrollListener {
        void onScrolled();
    }

    public void setScrollListener(final ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }
}
