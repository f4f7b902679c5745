/*
 * Draws a playback progress bar for live, time-shifted, restarted and recorded content. It is a
 * stock SeekBar framed by a left filler, an unavailable-area strip and a right filler, with a
 * bubble showing the time under the thumb and, on the companion screen, a white bubble that
 * briefly marks a position. Callers push state through setMetadata, which runs updateSeekBar. That
 * method uses VideoProgressCalculator to turn the disabled segment and current timestamp into left
 * and right offsets in percent of the program, then sets the SeekBar range, position and colours.
 * Progress counts percent of the program duration, and mTimePerProgress turns a step into
 * milliseconds so getTimeStamp can map the thumb back to wall-clock time, which is handed to the
 * OnSeekEnd listener when a drag ends.
 */
package com.sollevia.netgem.eetv.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.CompanionScreenActivity;
import com.sollevia.netgem.eetv.core.model.DisabledSegment;
import com.sollevia.netgem.eetv.core.model.VideoSession;
import com.sollevia.netgem.eetv.manager.PlayerManager;
import com.sollevia.netgem.eetv.model.SeekbarMetadata;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.util.ViewUtils;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.Duration;

public class CustomSeekbar extends FrameLayout {

    private View mLeftFiller;
    private View mRightFiller;
    private SeekBar mSeekbar;
    private View mLeftSeekUnavailable;
    private ProgressBubble mBubble;
    private ProgressBubble mBubbleWhite;
    /**
     * Progress at which the white companion bubble is pinned; -1 means no white label is active,
     * and initWhitheTimeStampCompanion only records a new one while it is -1.
     */
    private int mProgressPositionWhiteTimeStamp;
    private String mProgressTextWhiteTimeStamp;
    /**
     * Pixel width from the player_custom_seek_width dimension, given to the bubbles as their left
     * filler on the phone screen when there is no left offset.
     */
    private int mLeftSeekBarCustomOffset;

    /**
     * Both offsets are percents of mWidth, not pixels; setLimits stores them and resizeComponents
     * converts them.
     */
    private int mLeftOffset = 0;
    private int mRightOffset = 0;
    /**
     * Reference width in pixels for every percent-to-pixel conversion; it is set only by the
     * layout listener, and until then every computed width is 0.
     */
    private int mWidth = 0;
    private int mLastAutoProgress = 0;
    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; updateSeekBar then leaves range,
     * limits and progress alone so incoming metadata does not move the thumb under the finger.
     */
    private boolean mDraggingProgramBar = false;
    /**
     * Milliseconds per progress step: duration in seconds times 1000 divided by 100, so a 3600 s
     * program gives 36000 ms per step.
     */
    private long mTimePerProgress = 0L;
    private boolean mIsCompanionScreen;

    /**
     * Wall-clock millisecond time that progress 0 stands for: the end of the disabled segment when
     * one cuts into the program, else the program start.
     */
    private long mStartTime = 0L;
    /**
     * System time of the last user interaction with the thumb, exposed through getLastSeekTime.
     */
    private long mLastSeekTime = 0L;
    private long mStartSeekTimeStamp;
    private boolean mIsLiveRecording;
    private boolean mIsRestart;
    private SeekbarMetadata mSeekbarMetadata;
    private OnSeekEnd mSeekEndListener;
    private Drawable mProgressDrawableReplay;
    private Drawable mProgressDrawableLive;
    private Handler mHandler;
    private int currentProgressPosition;
    private int currentProgressMax;

    /**
     * Position and text for the white label in companion restart mode, saved by the TIMESHIFT
     * branch of updateSeekBar and replayed by showWhiteLabel.
     */
    private int mLastProgress;
    private String mLastProgressText;
    /**
     * Last type applied to the thumb tint, so updateSeekBarColor refilters the thumb only when the
     * type changes.
     */
    private VideoSession.Type mLastType;

    /**
     * One instance reused for every offset computation; each invoke call overwrites its fields,
     * which callers read right after.
     */
    private final VideoProgressCalculator mVideoProgressCalculator = new VideoProgressCalculator();

    private boolean mIsThumbColorSet;

    public CustomSeekbar(Context context) {
        super(context);
        init(context);
    }

    public CustomSeekbar(final Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

        // Width is 0 until the first layout pass, so the listener waits for a non-zero width.
        // Outside the companion activity the full screen width is used, which requires the context
        // to be an Activity.
        final ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int width = CustomSeekbar.this.getWidth();
                if (width != 0) {
                    CustomSeekbar.this.mWidth = context instanceof CompanionScreenActivity ? width : ViewUtils.getScreenSize((Activity) context).x;
                    resizeComponents();
                    // Global layout fires on every layout pass; removing the listener makes mWidth
                    // and the resize happen once.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }

        });
    }

    public CustomSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomSeekbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public long getLastSeekTime() {
        return mLastSeekTime;
    }

    public ProgressBubble getBubble() {
        return mBubble;
    }

    /**
     * Must be set before the user can drag, because onStopTrackingTouch calls the listener without
     * a null check.
     */
    public void setSeekbarEndListener(OnSeekEnd listener) {
        this.mSeekEndListener = listener;
    }

    public void setCompanionScreen(boolean isCompanionScreen) {
        this.mIsCompanionScreen = isCompanionScreen;
    }

    /**
     * metadata must be non-null, since updateSeekBar reads it at once; the flags are stored there
     * and steer the later bubble and layout choices.
     */
    public void setMetadata(SeekbarMetadata metadata, boolean isPlaying, boolean isPaused, boolean isRestart, boolean isCompanionScreen, boolean isLiveRecording) {
        this.mSeekbarMetadata = metadata;
        this.updateSeekBar(isPlaying, isPaused, isRestart, isCompanionScreen, isLiveRecording);
    }

    public SeekbarMetadata getMetadata() {
        return mSeekbarMetadata;
    }

    /**
     * Inflates the layout into this frame and caches its child views; both progress drawables are
     * loaded once so updateSeekBarColor can swap them by identity.
     */
    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.min_max_seekbar, this, true);
        mLeftFiller = findViewById(R.id.custom_seek_left);
        mSeekbar = (SeekBar) findViewById(R.id.custom_seek_center);
        mRightFiller = findViewById(R.id.custom_seek_right);
        mLeftSeekUnavailable = findViewById(R.id.custom_seek_unavailable);
        mBubble = (ProgressBubble) findViewById(R.id.custom_seek_bubble);
        mBubbleWhite = (ProgressBubble) findViewById(R.id.custom_seek_bubble_white);
        mHandler = new Handler();
        mLeftSeekBarCustomOffset = getResources().getDimensionPixelOffset(R.dimen.player_custom_seek_width);
        mProgressDrawableReplay = ContextCompat.getDrawable(getContext(), R.drawable.progress_record_replay);
        mProgressDrawableLive = ContextCompat.getDrawable(getContext(), R.drawable.seek_program_background);
        // Starts with no padding; resizeComponents later sets side padding from the thumb size.
        mSeekbar.setPadding(0, 0, 0, 0);

        mProgressPositionWhiteTimeStamp = -1;

        // Only user-driven changes refresh the bubble; setProgress calls made by updateSeekBar are
        // ignored here.
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    updateProgressBubble(seekBar, progress);
                    mLastSeekTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The view is shown only if the bubble's isVisible flag was set earlier.
                if (getBubble().isVisible) {
                    mBubble.setVisibility(VISIBLE);
                }
                mDraggingProgramBar = true;
                updateProgressBubble(seekBar, seekBar.getProgress());
                mLastSeekTime = System.currentTimeMillis();
                mStartSeekTimeStamp = getTimeStamp();
                // Refreshes the white label at the saved position without arming its removal
                // timer.
                showWhiteLabel(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mDraggingProgramBar = false;
                // The companion screen keeps the bubble after a drag; other screens hide it.
                if (!mIsCompanionScreen) {
                    mBubble.setVisibility(GONE);
                }
                // Absolute time of the release point: for progress 50 of a one-hour program this
                // is mStartTime plus 1800000 ms.
                long newPosition = getTimeStamp();
                mSeekEndListener.seekEnded(newPosition);
                mLastSeekTime = System.currentTimeMillis();
            }

            // Chooses the bubble text for a dragged position. For live-type content, a position
            // below max is shown as TIMESHIFT because it is behind live, and reaching max counts
            // as LIVE again.
            private void updateProgressBubble(SeekBar seekBar, int progress) {
                if (mSeekbarMetadata == null) {
                    return;
                }
                VideoSession.Type type = mSeekbarMetadata.getContentType();

                if (type == VideoSession.Type.LIVE && progress < seekBar.getMax()) {
                    type = VideoSession.Type.TIMESHIFT;
                } else if (type == VideoSession.Type.TIMESHIFT && progress >= seekBar.getMax()) {
                    type = VideoSession.Type.LIVE;
                }

                // At the live edge no bubble is shown.
                if (progress >= seekBar.getMax() && (type == VideoSession.Type.LIVE || type == VideoSession.Type.TIMESHIFT)) {
                    mBubble.setVisibility(View.GONE);
                } else if (type != null) {
                    if (type == VideoSession.Type.LIVE || type == VideoSession.Type.TIMESHIFT) {
                        if(getBubble().isVisible) {
                            mBubble.setVisibility(VISIBLE);
                        }
                        String progressText;
                        if (type == VideoSession.Type.LIVE) {
                            progressText = ConverterUtils.convertToMostFittingTimeString(new Date(mStartTime + (mTimePerProgress * progress)));
                        } else {
                            // Time-shift text is the wall-clock time under the thumb with the
                            // today label, e.g. progress 10 at 36000 ms per step is 6 minutes
                            // after mStartTime.
                            progressText = getDayNameForBubble() + ": " + ConverterUtils.convertToHoursMinutesTimeString(new Date(mStartTime + (mTimePerProgress * progress)));
                        }
                        // On the phone the bubble gets a pixel x from getTimeShiftBubblePosition;
                        // on the companion screen it gets the raw progress.
                        mBubble.update(progressText, !mIsCompanionScreen ? getTimeShiftBubblePosition(progress) : progress, seekBar, !mIsCompanionScreen,mIsCompanionScreen,false,mIsRestart);
                        // Pins the white label at the last step before live; the next call
                        // schedules it to vanish 4 seconds after the latest drag update.
                        initWhitheTimeStampCompanion(mSeekbar.getMax() - 1, progressText, false);
                        resetWhiteTimeStampCompanion();

                    } else {
                        if(getBubble().isVisible) {
                            mBubble.setVisibility(VISIBLE);
                        }
                        // Recordings show elapsed time from the program start: the Date wraps a
                        // millisecond offset, not a wall-clock time.
                        String progressText = ConverterUtils.convertToMostFittingTimeString(new Date(mTimePerProgress * progress));
                        mBubble.update(progressText, progress, seekBar, false,mIsCompanionScreen,!mIsRestart,mIsRestart);
                        if (mIsRestart) {
                            initWhitheTimeStampCompanion(progress,progressText,false);
                            resetWhiteTimeStampCompanion();
                        }
                    }
                    // Recorded content dragged to the end also hides the bubble.
                    if (progress >= seekBar.getMax()) {
                        mBubble.setVisibility(GONE);
                    }
                }
                // Recolours for the possibly flipped type, so the thumb changes tint when a drag
                // reaches or leaves live.
                updateSeekBarColor(type);
            }
        });

    }

    /**
     * Acts only in companion restart mode. It clears the active marker and moves the white bubble
     * to the position and text stored by updateSeekBar; with init set, it pins the label again and
     * arms the 4 second removal.
     */
    public void showWhiteLabel(boolean init){
        if (mIsCompanionScreen && mIsRestart) {
            mProgressPositionWhiteTimeStamp = -1;
            mBubbleWhite.update("", !mIsCompanionScreen ? getTimeShiftBubblePosition(mLastProgress) : mLastProgress, mSeekbar, !mIsCompanionScreen,mIsCompanionScreen,false,mIsRestart);
            mBubbleWhite.setProgressText(mLastProgressText);
            if (init){
                initWhitheTimeStampCompanion(mLastProgress,"",false);
                resetWhiteTimeStampCompanion();
            }
        }
    }

    /**
     * Pixel x for a bubble: one percent of mWidth per step plus two small paddings, the SeekBar's
     * left margin and padding, and the thumb margin. With mWidth 1000, progress 30 gives 300 px
     * before these fixed extras.
     */
    private int getTimeShiftBubblePosition(final int progress) {
        final float percentWidth = mWidth / 100f;
        final int smallPadding = getResources().getDimensionPixelOffset(R.dimen.seek_bar_small_padding);
        final int realPosSeek = (int) (progress * percentWidth + smallPadding * 2);
        final int leftMargin = ((RelativeLayout.LayoutParams) mSeekbar.getLayoutParams()).leftMargin;
        return leftMargin + realPosSeek + mSeekbar.getPaddingLeft() + getResources().getDimensionPixelOffset(R.dimen.companion_seek_bar_thumb_margin_left);
    }

    /**
     * Same mapping without padding or thumb margin: percent of mWidth plus the SeekBar's left
     * margin.
     */
    private int getTimeShiftCompanionBubblePosition(final int progress) {
        final float percentWidth = mWidth / 100f;
        final int realPosSeek = (int) (progress * percentWidth);
        final int leftMargin = ((RelativeLayout.LayoutParams) mSeekbar.getLayoutParams()).leftMargin;
        return leftMargin + realPosSeek;
    }

    /**
     * Absolute time in ms under the thumb.
     */
    public long getTimeStamp() {
        return mStartTime + (mTimePerProgress * mSeekbar.getProgress());
    }

    /**
     * Offset in ms from mStartTime, not an absolute time.
     */
    public long getPosition() {
        return (mTimePerProgress * mSeekbar.getProgress());
    }

    public SeekbarMetadata getSeekbarMetadata() {
        return mSeekbarMetadata;
    }

    /**
     * Rebuilds range, progress, limits, colours and bubbles from mSeekbarMetadata. Restart and
     * STARTOVER sessions are handled as TIMESHIFT, and while the user drags most of the state is
     * left untouched.
     */
    private void updateSeekBar(boolean isPlaying, boolean isPaused, boolean isRestart, boolean isCompanionScreen, boolean isLiveRecording) {
        mIsRestart = isRestart;
        mIsLiveRecording = isLiveRecording;
        mIsCompanionScreen = isCompanionScreen;
        VideoSession.Type type = mSeekbarMetadata.getContentType();

        // A missing duration is derived as end minus start, both in seconds as the *1000
        // conversions elsewhere show.
        if (mSeekbarMetadata.getDuration() <= 0) {
            mSeekbarMetadata.setDuration(mSeekbarMetadata.getEndTime() - mSeekbarMetadata.getStartTime());
        }

        if (mIsRestart || type == VideoSession.Type.STARTOVER) {
            type = VideoSession.Type.TIMESHIFT;
        }

        // Must follow the duration fallback, otherwise a zero duration would give 0 ms per step.
        mTimePerProgress = mSeekbarMetadata.getDuration() * 10;

        if (!mDraggingProgramBar) {
            updateSeekBarColor(type);
        }

        final PlayerManager playerManager = PlayerManager.getInstance();
        // Only while playing is the player's position since the content start copied into the
        // metadata; the TIMESHIFT branch reads it back as the last position.
        if (isPlaying) {
            Duration positionSinceBegin = playerManager.getPositionSinceBegin(mSeekbarMetadata);
            mSeekbarMetadata.setLastPosition(positionSinceBegin);
        }

        DateTime currentPosition;
        Duration totalDuration;

        switch (type) {
            case LIVE:
                // Runs even while dragging, so mStartTime keeps following the disabled segment;
                // the rest of the live update waits for the drag to end.
                mVideoProgressCalculator.invoke();
                int leftOffset = mVideoProgressCalculator.leftOffset;
                int rightOffset = mVideoProgressCalculator.rightOffset;
                int totalProgress = mVideoProgressCalculator.totalProgress;
                if (!mDraggingProgramBar) {
                    setLimits(leftOffset, rightOffset);
                    // Live sits at the right end: max and progress both equal the enabled span.
                    mSeekbar.setMax(totalProgress);
                    mSeekbar.setProgress(totalProgress);
                    mBubble.setVisibility(GONE);
                    resetWhiteTimeStampCompanion();
                    if (mIsCompanionScreen) {
                        if (mProgressPositionWhiteTimeStamp == -1){
                            // Position is in ms and duration in seconds, so the float quotient is
                            // 1000 times the fraction; the int cast then /10 gives percent. E.g.
                            // 1800000 ms into a 3600 s program gives 500, then 50. Position must
                            // be set here, as it is parsed without a null check.
                            long progress = Long.parseLong(mSeekbarMetadata.getPosition()) - mStartTime;
                            int posWhiteLabel = (int) ((float) progress / (float) mSeekbarMetadata.getDuration()) / 10;
                            mBubbleWhite.update("", !mIsCompanionScreen ? getTimeShiftBubblePosition(posWhiteLabel) : posWhiteLabel, mSeekbar, !mIsCompanionScreen,mIsCompanionScreen,false,mIsRestart);
                            // The white label text is the time at the live edge, mStartTime plus
                            // the enabled span in ms, prefixed with yesterday or today.
                            String time = getDayNameForBubble(new DateTime(mStartTime + (mTimePerProgress * mVideoProgressCalculator.totalProgress))) + ": " + ConverterUtils.convertToHoursMinutesTimeString(new Date(mStartTime + (mTimePerProgress * mVideoProgressCalculator.totalProgress)));
                            mBubbleWhite.setProgressText(time);
                        }
                    }
                }
                break;
            case TIMESHIFT:
                if (!mDraggingProgramBar) {
                    mVideoProgressCalculator.invoke();
                    leftOffset = mVideoProgressCalculator.leftOffset;
                    rightOffset = mVideoProgressCalculator.rightOffset;
                    totalProgress = mVideoProgressCalculator.totalProgress;
                    if(getBubble().isVisible) {
                        mBubble.setVisibility(VISIBLE);
                    }
                    final long progress = Long.parseLong(mSeekbarMetadata.getPosition()) - mStartTime;
                    final int posWhiteLabel = (int) ((float) progress / (float) mSeekbarMetadata.getDuration()) / 10;

                    if (mIsCompanionScreen && mIsRestart) {
                        // In companion restart mode the left filler is dropped, so the bar reaches
                        // back to the program start.
                        setLimits(0, rightOffset);
                    } else {
                        setLimits(leftOffset, rightOffset);
                    }

                    String text = "";
                    // Null until a playing update stored a position; progress and bubble text then
                    // keep their previous values.
                    final Duration duration = mSeekbarMetadata.getLastPosition();
                    if (duration != null) {
                        totalDuration = playerManager.getVideoDuration(mSeekbarMetadata);
                        currentPosition = playerManager.getVideoBeginDate(mSeekbarMetadata).plus(duration);

                        if (mIsRestart) {
                            // Restart mode shows time elapsed since the program start; otherwise
                            // it shows the wall-clock time of the current position with a day
                            // label.
                            text = ConverterUtils.convertToMostFittingTimeString(new Date(Long.parseLong(mSeekbarMetadata.getPosition()) - (mSeekbarMetadata.getStartTime() * 1000)));
                        } else {
                            text = getDayNameForBubble(currentPosition) + ": " + ConverterUtils.convertToHoursMinutesTimeString(currentPosition.toDate());
                        }

                        // Scales the played time to the enabled span: 10 of 40 minutes with
                        // totalProgress 75 gives 18. The product is computed as long before
                        // dividing.
                        int progressPosition = (int) (duration.getMillis() * totalProgress / totalDuration.getMillis());
                        mSeekbar.setMax(totalProgress);
                        mSeekbar.setProgress(progressPosition);
                        mBubble.setVisible(true);
                        mBubble.setVisibility(VISIBLE);

                        mBubble.update(text, getTimeShiftBubblePosition(progressPosition), mSeekbar, true,mIsCompanionScreen,false,mIsRestart);
                    }

                    // Kept for showWhiteLabel, which replays them when a drag starts.
                    if (mIsCompanionScreen && mIsRestart) {
                        mLastProgress = posWhiteLabel;
                        mLastProgressText = text;
                    }
                }
                break;
            default:
                if(getBubble().isVisible) {
                    mBubble.setVisibility(VISIBLE);
                }
                if (!mDraggingProgramBar) {
                    // Live recordings get a right offset for the part not yet recorded; other
                    // content uses the full 0..100 range without fillers.
                    if (isLiveRecording) {
                        mVideoProgressCalculator.invoke();
                        leftOffset = mVideoProgressCalculator.leftOffset;
                        rightOffset = mVideoProgressCalculator.rightOffset;
                        totalProgress = mVideoProgressCalculator.totalProgress;
                        setLimits(0, rightOffset);
                        mSeekbar.setMax(totalProgress);
                    } else {
                        mSeekbar.setMax(100);
                        setLimits(0, 0);
                    }

                    // Overrides the start time set by invoke, so this branch measures progress
                    // from the program start, in ms.
                    long programStart = mSeekbarMetadata.getStartTime() * 1000;
                    mStartTime = programStart;

                    String progressText;
                    int progress;
                    long currentPositionTime;
                    if(mSeekbarMetadata.getPosition()!=null) {
                        currentPositionTime = Long.parseLong(mSeekbarMetadata.getPosition());
                        long time = currentPositionTime - programStart;
                        // Same ms-by-seconds conversion as the live white label: the quotient is
                        // 1000 times the fraction, then /10 gives percent.
                        progress = (int) ((float) time / (float) mSeekbarMetadata.getDuration()) / 10;
                        progressText = ConverterUtils.convertToMostFittingTimeString(new Date(time));
                        // A position before the program start gives negative progress and is
                        // skipped.
                        if (progress >= 0) {
                            mSeekbar.setProgress(progress);
                            mBubble.update(progressText, progress, mSeekbar, false,mIsCompanionScreen,!mIsRestart,mIsRestart);
                        }
                    }
                }
                break;
        }

        // Hides the bubble when it has no text.
        if (mBubble.getProgressText().isEmpty()) {
            mBubble.setVisibility(View.GONE);
        }
    }

    /**
     * Always the today label; used for time-shift bubble text during a drag.
     */
    private String getDayNameForBubble() {
        return getContext().getString(R.string.epg_today);
    }

    @NonNull
    private String getDayNameForBubble(DateTime currentPosition) {
        // Yesterday for any time before local midnight today, else today; times on later days also
        // read as today.
        DateTime today = DateTime.now().withTimeAtStartOfDay();
        return currentPosition.isBefore(today) ? getContext().getString(R.string.epg_yesterday) : getContext().getString(R.string.epg_today);
    }

    /**
     * Cancelling the pending removal first keeps an active label alive across rapid drag updates.
     * A new position is recorded only on the companion screen and only while no label is active,
     * so the first pinned value stays until removal.
     */
    private void initWhitheTimeStampCompanion(int progressTimeStamp, String progressTextTimestamp, boolean isRecording){
            mHandler.removeCallbacks(mRemoveWhiteTimeStamp);
            if (mIsCompanionScreen && mProgressPositionWhiteTimeStamp == -1){
                mProgressPositionWhiteTimeStamp = progressTimeStamp;
                mProgressTextWhiteTimeStamp = progressTextTimestamp;
                mBubbleWhite.setVisibility(VISIBLE);
            }
    }

    /**
     * Schedules the white label to disappear after 4000 ms, only if one is active; because each
     * init call cancels it, the label vanishes 4 seconds after the last update.
     */
    private void resetWhiteTimeStampCompanion(){
            if (mIsCompanionScreen && mProgressPositionWhiteTimeStamp != -1){
                mHandler.postDelayed(mRemoveWhiteTimeStamp,4000);
            }
    }

    /**
     * Applies the thumb tint, progress drawable and filler colours for a type. The thumb is white
     * on the companion screen or for LIVE, yellow otherwise.
     */
    private void updateSeekBarColor(VideoSession.Type type) {
        if (mLastType == null || mLastType != type) {
            mSeekbar.getThumb().setColorFilter(mIsCompanionScreen || type == VideoSession.Type.LIVE ?
                    Color.WHITE : ContextCompat.getColor(getContext(), R.color.ee_yellow_pressed_color), PorterDuff.Mode.SRC_IN);
            mLastType = type;
            mIsThumbColorSet = true;
        }

        // Bounds are taken before any swap so the swapped-in drawable keeps the current size and
        // position.
        final Rect bounds = mSeekbar.getProgressDrawable().getBounds();

        switch (type) {
            case LIVE:
                if (mSeekbar.getProgressDrawable() != mProgressDrawableLive) {
                    mSeekbar.setProgressDrawable(mProgressDrawableLive);
                    mSeekbar.getProgressDrawable().setBounds(bounds);
                }
                // LIVE shades the part before the enabled range with an opaque colour; the right
                // filler is transparent on the companion screen.
                mLeftSeekUnavailable.setVisibility(View.VISIBLE);
                mLeftSeekUnavailable.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.companion_screen_seekbar_left_opaque));
                if (!mIsCompanionScreen) {
                    mRightFiller.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.companion_screen_seekbar_right));
                } else {
                    mRightFiller.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.companion_screen_seekbar_right_transparent));
                }
                break;
            case TIMESHIFT:
            case STARTOVER:
                if (mSeekbar.getProgressDrawable() != mProgressDrawableReplay) {
                    mSeekbar.setProgressDrawable(mProgressDrawableReplay);
                    mSeekbar.getProgressDrawable().setBounds(bounds);
                }
                // Time-shifted content uses the unavailable-area colour for the blocked left part.
                mLeftSeekUnavailable.setVisibility(View.VISIBLE);
                mLeftSeekUnavailable.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.companion_screen_unavailable_area));
                if (!mIsCompanionScreen) {
                    mRightFiller.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.companion_screen_seekbar_right));
                } else {
                    mRightFiller.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.companion_screen_seekbar_right_transparent));
                }
                break;
            default:
                if (mSeekbar.getProgressDrawable() != mProgressDrawableReplay) {
                    mSeekbar.setProgressDrawable(mProgressDrawableReplay);
                    mSeekbar.getProgressDrawable().setBounds(bounds);
                }
                // Other content has no unavailable strip, and its filler colours are left as they
                // were.
                mLeftSeekUnavailable.setVisibility(View.GONE);
                break;
        }

            // Strips take the progress drawable's height so they line up with the track.
            setViewHeight(mLeftSeekUnavailable, bounds);
            setViewHeight(mRightFiller, bounds);
            setViewHeight(mLeftFiller, bounds);

    }

    /**
     * The new height takes effect on the next layout pass.
     */
    private void setViewHeight(View view, Rect bounds) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = bounds.height();
        view.setLayoutParams(params);
    }

    /**
     * Offsets are percents of mWidth; e.g. setLimits(25, 50) leaves 25 percent of the width for
     * the SeekBar.
     */
    public void setLimits(int leftOffset, int rightOffset) {
        mLeftOffset = leftOffset;
        mRightOffset = rightOffset;
        resizeComponents();
    }

    /**
     * Turns percent offsets into pixel widths. With mWidth 1000, left 25 and right 50: left filler
     * 250 px, right filler 500 px plus two small paddings, and SeekBar 250 px plus one thumb width
     * per side that has an offset.
     */
    private void resizeComponents() {

        final int thumbSize = getResources().getDimensionPixelSize(R.dimen.seek_bar_thumb_size);
        final int smallPadding = getResources().getDimensionPixelOffset(R.dimen.seek_bar_small_padding);
        float onePercentOfWidth = mWidth / 100f;

        ViewGroup.LayoutParams layoutParams = mLeftFiller.getLayoutParams();
        layoutParams.width = (int) (mLeftOffset * onePercentOfWidth);
        mLeftFiller.setLayoutParams(layoutParams);

        Log.d("SHIFT_PROB", "percentWidth : " + onePercentOfWidth + " mLeftOffset : " + mLeftOffset + " mWidth : " + mWidth + " leftParams.width : " +  layoutParams.width);


        ViewGroup.LayoutParams rightLayoutParams = mRightFiller.getLayoutParams();
        rightLayoutParams.width = (int) (mRightOffset * onePercentOfWidth + smallPadding * 2);
        mRightFiller.setLayoutParams(rightLayoutParams);

        int usefulPercent = 100 - mLeftOffset - mRightOffset;
        int usefulPixels = (int) (usefulPercent * onePercentOfWidth);

        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mSeekbar.getLayoutParams();

        // Where a left offset exists, the SeekBar is widened by a thumb width and shifted left by
        // it plus a small padding, so the thumb can sit over the filler edge.
        final int leftAdditionalPadding = mLeftOffset == 0 ? 0 : smallPadding;
        final int leftFakeThumbWidth = mLeftOffset > 0 ? thumbSize : 0;
        final int rightFakeThumbWidth = mRightOffset > 0 ? thumbSize : 0;

        layoutParams1.setMargins(layoutParams.width - leftAdditionalPadding - leftFakeThumbWidth, layoutParams1.topMargin,
                layoutParams1.rightMargin, layoutParams1.bottomMargin);

        layoutParams1.width = usefulPixels + rightFakeThumbWidth + leftFakeThumbWidth;
        mSeekbar.setLayoutParams(layoutParams1);

        // The parent must give this view margin layout params; a non-zero left margin selects the
        // shifted bubble margins below.
        ViewGroup.LayoutParams p = getLayoutParams();

        if (((ViewGroup.MarginLayoutParams) p).leftMargin != 0){
            ((ViewGroup.MarginLayoutParams) mBubble.getLayoutParams()).setMargins(
                    ((int) getResources().getDimension(R.dimen.companion_seek_bar_margin_left_neg) - thumbSize)/2 - (int) getResources().getDimension(R.dimen.seek_bar_small_padding), 0, 0, 0);
            ((ViewGroup.MarginLayoutParams) mBubbleWhite.getLayoutParams()).setMargins(
                    ((int) getResources().getDimension(R.dimen.companion_seek_bar_margin_left_neg) - thumbSize)/2 - (int) getResources().getDimension(R.dimen.seek_bar_small_padding), 0, 0, 0);
            // Padding equals the fake thumb widths, so the track itself spans the useful pixels;
            // the other layout always pads both sides by a thumb.
            mSeekbar.setPadding(leftFakeThumbWidth, 0, rightFakeThumbWidth, 0);
        }else{
            mSeekbar.setPadding(thumbSize, 0, thumbSize, 0);
        }

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mLeftSeekUnavailable.getLayoutParams();
        // The unavailable strip covers the left filler plus its extra padding.
        layoutParams2.width = layoutParams.width + leftAdditionalPadding;

        // A zero offset hides its filler entirely.
        mLeftFiller.setVisibility(mLeftOffset == 0 ? GONE : VISIBLE);
        mRightFiller.setVisibility(mRightOffset == 0 ? GONE : VISIBLE);
        // With no left offset the left width is 0, so the bubbles get the fixed custom offset on
        // the phone and none on the companion screen.
        if ( (mLeftOffset == 0 && layoutParams.width != mLeftSeekBarCustomOffset) ){
            Log.d("SHIFT_PROB", "1 mLeftOffset : " + mLeftOffset + " mLeftFiller.getWidth() : " + mLeftFiller.getWidth() + " mLeftSeekBarCustomOffset " + mLeftSeekBarCustomOffset);
            mBubble.setLeftFiller(!mIsCompanionScreen ? mLeftSeekBarCustomOffset : 0);
            mBubbleWhite.setLeftFiller(!mIsCompanionScreen ? mLeftSeekBarCustomOffset : 0);
        }else
        {
            Log.d("SHIFT_PROB ", "2 mLeftOffset : " + mLeftOffset + " mLeftFiller.getWidth() : " + mLeftFiller.getWidth() + " mLeftSeekBarCustomOffset " + mLeftSeekBarCustomOffset);
            // companion mode
            if (mIsCompanionScreen && mIsRestart){
                mBubble.setLeftFiller(0);
                mBubbleWhite.setLeftFiller(0);
            }else {
                // getWidth is the filler width from the most recent layout pass.
                mBubble.setLeftFiller(mLeftFiller.getWidth());
                mBubbleWhite.setLeftFiller(mLeftFiller.getWidth());
            }

        }
    }

    /**
     * Runs 4 s after resetWhiteTimeStampCompanion; putting the marker back to -1 lets the next
     * initWhitheTimeStampCompanion pin a new label.
     */
    private Runnable mRemoveWhiteTimeStamp = new Runnable() {
        @Override
        public void run() {
            if (mBubbleWhite != null){
                mProgressPositionWhiteTimeStamp = -1;
                mProgressTextWhiteTimeStamp = "";
                mBubbleWhite.setVisibility(GONE);
            }
        }
    };

    public SeekBar getSeeKBar(){
        return mSeekbar;
    }

    /**
     * Computes percent offsets from the metadata: leftOffset for the part of the program up to the
     * end of the first disabled segment, rightOffset for the part after the metadata timestamp,
     * and totalProgress as what remains of 100. As a side effect it sets mStartTime.
     */
    private class VideoProgressCalculator {
        private int leftOffset;
        private int rightOffset;
        private int totalProgress;

        public VideoProgressCalculator invoke() {
            final DisabledSegment disabledSegment = mSeekbarMetadata.getFirstDisabledSegment();
            final long programStart = mSeekbarMetadata.getStartTime() * 1000;
            final Date recordingStopTime = new Date(mSeekbarMetadata.getEndTime() * 1000);
            final Date now = new Date(mSeekbarMetadata.getTimestamp());

            leftOffset = 0;
            totalProgress = 100;
            if (disabledSegment != null && disabledSegment.getEnd() != null) {
                final Date disabledEnd = new Date(disabledSegment.getEnd().getTime());
                final boolean hasLeftOffset = programStart < disabledEnd.getTime();
                // Offsets are computed only with a positive duration as divisor; otherwise
                // progress starts at the program start.
                if (hasLeftOffset && mSeekbarMetadata.getDuration() > 0) {
                    // E.g. a 3600 s program whose disabled segment ends 900 s in gives leftOffset
                    // 25, totalProgress 75, and progress 0 then means that end time.
                    mStartTime = disabledEnd.getTime();
                    final long leftOffsetInSec = (disabledEnd.getTime() - programStart) / 1000;
                    leftOffset = (int) (leftOffsetInSec / (float) mSeekbarMetadata.getDuration() * 100);
                    totalProgress -= leftOffset;
                } else {
                    mStartTime = programStart;
                }
            }
            else {
                mStartTime = programStart;
            }

            rightOffset = 0;
            // Time still to come before the program end is blocked on the right: 1800 s left of
            // 3600 gives rightOffset 50; the percent is truncated to int.
            final boolean hasRightOffset = now.getTime() < recordingStopTime.getTime();
            if (hasRightOffset && mSeekbarMetadata.getDuration() > 0) {
                final long rightOffsetInSec = (recordingStopTime.getTime() - now.getTime()) / 1000;
                rightOffset = (int) (rightOffsetInSec / (float) mSeekbarMetadata.getDuration() * 100);
                totalProgress -= rightOffset;
            }
            return this;
        }
    }

    /**
     * Receives the absolute millisecond time under the thumb when the user releases it.
     */
    public interface OnSeekEnd {
        void seekEnded(long newPositionInMillis);
    }


    /**
     * Millisecond time that progress 0 maps to, as last set by VideoProgressCalculator or by the
     * recording branch of updateSeekBar.
     */
    public long getStartTime() {
        return mStartTime;
    }
}
