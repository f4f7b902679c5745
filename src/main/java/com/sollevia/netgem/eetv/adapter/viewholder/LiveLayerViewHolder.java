/*
 * Base holder for live-layer rows. Subclasses supply the data binding, and this class adds a popup
 * that slides out beside the program. A long press on the program wrapper runs startPopUpOpening,
 * which attaches a fragment to the popup container, stores the position on the adapter and calls
 * openPopup. closePopup reverses those steps once its slide animation ends. The row width, the
 * popup's RelativeLayout rules and the text highlight all follow the popup direction and popup
 * position held by the shared adapter, and fillView measures the row height once.
 */
package com.sollevia.netgem.eetv.adapter.viewholder;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.adapter.LiveLayerAdapter;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.SizeHelper;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.manager.RemindersManager;
import com.sollevia.netgem.eetv.core.model.Program;

public abstract class LiveLayerViewHolder<T> extends RecyclerView.ViewHolder {

    protected LiveLayerAdapter mAdapter;

    /**
     * Set to -1 until fillView measures the row for the first time, and never updated after that.
     */
    private int itemHeight = -1;

    private ViewGroup globalWrapper;
    private View popupWrapper;
    private ViewGroup popupContainer;
    private View itemWrapper;
    protected View programWrapper;
    private ImageView reminderFlag;
    private View recordingFlag;
    private View seriesRecordingFlag;
    private View mTwitterFlag;

    /**
     * Text views supplied by the subclass through initViewsToHighlight, which the constructor
     * calls. They are recoloured whenever the popup opens or closes.
     */
    private TextView[] viewsToHighlight;

    /**
     * Tracks whether globalWrapper has been widened. updateGlobalWrapperWidth flips it on each
     * change so that repeated enlarge or shrink calls do nothing.
     */
    private boolean isLayoutEnlarged;

    /**
     * Tells the adapter whether a finger is on this row. Returning false leaves the event
     * unconsumed, so the long-click and click listeners still fire.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, android.view.MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mAdapter.setTouchingItem(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mAdapter.setTouchingItem(false);
                    break;
            }
            return false;
        }
    };
    private View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return startPopUpOpening();
        }
    };

    public LiveLayerViewHolder(LiveLayerAdapter adapter, View itemView) {
        super(itemView);

        mAdapter = adapter;

        globalWrapper = (ViewGroup) itemView.findViewById(R.id.global_wrapper);
        popupWrapper = itemView.findViewById(R.id.popup_wrapper);
        popupContainer = (ViewGroup) itemView.findViewById(R.id.popup_container);
        itemWrapper = itemView.findViewById(R.id.item_wrapper);
        programWrapper = itemView.findViewById(R.id.program_wrapper);
        reminderFlag = (ImageView) itemView.findViewById(R.id.reminder_flag);
        recordingFlag = itemView.findViewById(R.id.recording_flag);
        seriesRecordingFlag = itemView.findViewById(R.id.series_recording_flag);
        mTwitterFlag = itemView.findViewById(R.id.twitter_flag);

        programWrapper.setOnLongClickListener(mOnLongClickListener);
        programWrapper.setOnTouchListener(mOnTouchListener);

        // Runs the subclass hook while the subclass constructor has not yet run its own body, so
        // that hook may only use itemView and fields without initializers.
        viewsToHighlight = initViewsToHighlight(itemView);

        isLayoutEnlarged = false;
    }

    protected abstract TextView[] initViewsToHighlight(View itemView);

    /**
     * Binds the data first so the one-time measurement sees the content of the first item bound to
     * this holder. Later binds reuse that height even if their content is taller.
     */
    public void fillView(T data) {
        updateItemData(data);

        if (itemHeight == -1) {
            initItemHeight();
        }
    }

    private void initItemHeight() {
        // UNSPECIFIED specs measure the wrapper at its natural size without a parent constraint,
        // which gives its content height.
        globalWrapper.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        itemHeight = globalWrapper.getMeasuredHeight();
    }

    protected abstract void updateItemData(final T data);

    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * Returns the scroll offset that puts an item of height sizeItem in the middle of the screen,
     * below an optional header. For example, a 1920 px screen, a 300 px item and a 100 px header
     * give 960 - 150 - 100 = 710. With a null header, the header height counts as 0.
     */
    public static int getOffsetForCenterItemInList(final Activity activity, final View header, final int sizeItem) {
        int headerListHeight = 0;
        if(header != null) {
            header.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            headerListHeight =  header.getMeasuredHeight();
        }


        final DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenHeight = displaymetrics.heightPixels;
        final int semiScreeHeight = screenHeight/2;
        final int semiItemSize = sizeItem/2;

        return semiScreeHeight - semiItemSize - headerListHeight;
    }

    /**
     * True applies one fixed yellow colour. False restores the layer_text_background colour state
     * list, so the text colours again follow the views' states.
     */
    protected void highlightText(boolean highlightText) {
        if (highlightText) {
            int textViewColor = ContextCompat.getColor(mAdapter.getContext(), R.color.ee_yellow_pressed_color);

            for (TextView textView : viewsToHighlight) {
                textView.setTextColor(textViewColor);
            }
        } else {
            ColorStateList textViewColor = ContextCompat.getColorStateList(mAdapter.getContext(), R.color.layer_text_background);
            for (TextView textView : viewsToHighlight) {
                textView.setTextColor(textViewColor);
            }
        }
    }

    /**
     * Reads the program for the adapter position rather than taking it from bound data, so this
     * can run outside a bind. Nothing changes when the adapter has no program for that position.
     */
    protected void refreshFlags() {
        final int position = getAdapterPosition();
        final Program program = mAdapter.getProgramForPosition(position);
        if (program != null) {
            boolean isPlaceHolderProgram = ProgramHelper.isPlaceholderProgram(program);

            if (reminderFlag != null) {
                // A reminder flag is shown only for a future program that
                // shouldDisplayReminderFlag accepts against the reminder list.
                boolean isFuture = ProgramHelper.isFuture(program);
                boolean hasReminderFlagMusBeDisplayed =
                        isFuture && ProgramHelper.shouldDisplayReminderFlag(program, RemindersManager.INSTANCE.getReminders(true));
                reminderFlag.setVisibility(hasReminderFlagMusBeDisplayed ? View.VISIBLE : View.GONE);
            }

            if (recordingFlag != null && seriesRecordingFlag != null) {
                // Placeholder programs always hide both recording flags, whatever the recording
                // helpers report.
                if (!isPlaceHolderProgram) {
                    manageRecordingIcon(program,
                            ProgramHelper.isScheduledRecording(program) || ProgramHelper.isScheduledSeriesRecording(program));
                } else {
                    seriesRecordingFlag.setVisibility(View.GONE);
                    recordingFlag.setVisibility(View.GONE);
                }
            }
            // For a placeholder, the twitter flag's visibility is left as it was.
            if (mTwitterFlag != null && !isPlaceHolderProgram) {
                mTwitterFlag.setVisibility(CurrentTrendingProgramsManager.getInstance().isTrending(program) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Shows at most one of the two recording flags: the series flag when the program is a
     * scheduled series recording, otherwise the single flag. Both are hidden when
     * displayRecordFlag is false.
     */
    private void manageRecordingIcon(Program program, boolean displayRecordFlag) {
        if (displayRecordFlag) {
            boolean shouldDisplaySeriesRecordFlag = ProgramHelper.isScheduledSeriesRecording(program)
                    && ProgramHelper.isScheduledSeriesRecording(program);
            if (shouldDisplaySeriesRecordFlag) {
                recordingFlag.setVisibility(View.GONE);
                seriesRecordingFlag.setVisibility(View.VISIBLE);
            } else {
                seriesRecordingFlag.setVisibility(View.GONE);
                recordingFlag.setVisibility(View.VISIBLE);
            }
        } else {
            seriesRecordingFlag.setVisibility(View.GONE);
            recordingFlag.setVisibility(View.GONE);
        }
    }

    public void updateGlobalWrapperWidth(boolean enlarge) {

        // Widening happens only when the popup opens to the RIGHT and the row is not already wide.
        // Shrinking happens whenever the row is wide. If the direction is LEFT, the row is never
        // widened, so a later shrink call does nothing.
        if ((mAdapter.getPopupDirection() == LiveLayerAdapter.PopupDirection.RIGHT && !isLayoutEnlarged && enlarge)
                || (isLayoutEnlarged && !enlarge)) {
            final RecyclerView.LayoutParams globalWrapperLayoutParams =
                    (RecyclerView.LayoutParams) globalWrapper.getLayoutParams();
            globalWrapperLayoutParams.width = SizeHelper.calculateScreenWidth(mAdapter.getContext());
            globalWrapper.setLayoutParams(globalWrapperLayoutParams);

            isLayoutEnlarged = !isLayoutEnlarged;
        }
    }

    /**
     * Switches the popup between sitting beside the item wrapper and sitting aligned with it. The
     * side depends on the popup direction. A rule subject of 0 removes that rule, so only one of
     * the two rules is active at a time.
     */
    public void updatePopupPositionRules(boolean hidePopup) {
        final RelativeLayout.LayoutParams popupLayoutParams =
                (RelativeLayout.LayoutParams) popupWrapper.getLayoutParams();

        final int ofRule =
                (mAdapter.getPopupDirection() == LiveLayerAdapter.PopupDirection.RIGHT) ? RelativeLayout.RIGHT_OF
                        : RelativeLayout.LEFT_OF;

        final int alignRule =
                (mAdapter.getPopupDirection() == LiveLayerAdapter.PopupDirection.RIGHT) ? RelativeLayout.ALIGN_RIGHT
                        : RelativeLayout.ALIGN_LEFT;

        if (hidePopup) {
            popupLayoutParams.addRule(ofRule, 0);
            popupLayoutParams.addRule(alignRule, itemWrapper.getId());
        } else {
            popupLayoutParams.addRule(alignRule, 0);
            popupLayoutParams.addRule(ofRule, itemWrapper.getId());
        }

        popupWrapper.setLayoutParams(popupLayoutParams);
    }

    public void openPopup(boolean animate) {
        // Without animation, the width and the rules change at once, for example when a row is
        // bound while its popup is already open.
        if (!animate) {
            updateGlobalWrapperWidth(true);
            updatePopupPositionRules(false);
        } else {
            final Animation slideAnim = AnimationUtils
                    .loadAnimation(mAdapter.getContext(), mAdapter.getPopupDirection() == LiveLayerAdapter.PopupDirection.RIGHT
                            ? R.anim.popup_left_slide_right : R.anim.popup_right_slide_left);

            slideAnim.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    // Widening at the start gives the sliding popup room inside the row while it
                    // animates.
                    updateGlobalWrapperWidth(true);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // The animation is cleared before the final rule is applied, so the popup
                    // settles at its laid-out position with no leftover transform.
                    popupWrapper.clearAnimation();
                    updatePopupPositionRules(false);
                }
            });
            popupWrapper.startAnimation(slideAnim);
        }

        highlightText(true);
    }

    public void closePopup() {
        // The rules switch to the hidden position at once, and the slide-out animation then plays
        // over that layout.
        updatePopupPositionRules(true);

        final Animation slideAnim = AnimationUtils
                .loadAnimation(mAdapter.getContext(), mAdapter.getPopupDirection() == LiveLayerAdapter.PopupDirection.RIGHT
                        ? R.anim.popup_left_slide_left : R.anim.popup_right_slide_right);

        // Waits for the animation's duration before shrinking the row and removing the popup's
        // fragment and views, so the content stays visible while it slides away.
        mAdapter.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (globalWrapper != null) {
                    updateGlobalWrapperWidth(false);

                    mAdapter.detachOldFragment(popupContainer.getId());
                    popupContainer.removeAllViews();
                }
            }
        }, slideAnim.getDuration());

        highlightText(false);

        popupWrapper.startAnimation(slideAnim);
    }

    /**
     * Opens the popup only for a real program whose position differs from the one already open (-1
     * means none is open). The fragment is attached before closePopupIfOpen runs and before the
     * new position is stored. It always returns true, so the long press is consumed even when
     * nothing opens.
     */
    public boolean startPopUpOpening() {
        int position = getAdapterPosition();
        Program program = mAdapter.getProgramForPosition(position);
        if (!ProgramHelper.isPlaceholderProgram(program) && (mAdapter.getPopupItemPosition() == -1
                || position != mAdapter.getPopupItemPosition())) {

            // Gives the popup container an id unique to this position so the fragment can be attached to it
            popupContainer.setId(position + 1);
            mAdapter.attachFragment(popupContainer.getId(), position);

            mAdapter.closePopupIfOpen();
            mAdapter.setPopupItemPosition(position);
            openPopup(true);
        }

        return true;
    }
}
