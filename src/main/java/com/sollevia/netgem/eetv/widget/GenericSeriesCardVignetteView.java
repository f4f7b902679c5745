/*
 * Abstract card showing one programme with its start time, episode number and status icons. Each
 * constructor calls init, which first lets the subclass inflate its layout through onInflateView
 * and then looks up the icon views by id. A lookup that finds no such id leaves its field null,
 * and updateVisibility skips that view. bind stores the programme, fills the texts, sets the card
 * height and calls updateVisibility. updateVisibility picks the background and text colour for
 * past, live or future programmes and shows or hides the icons from ProgramHelper flags.
 */
package com.sollevia.netgem.eetv.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.RecordingHelper;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.helper.DescriptorHelper;
import com.sollevia.netgem.eetv.util.ConverterUtils;

public abstract class GenericSeriesCardVignetteView extends RelativeLayout {

    /**
     * Programme set by bind; the descriptor fillings and the trending check in updateVisibility
     * read this field rather than their argument, so bind must have run first.
     */
    protected Program mProgram;
    /**
     * Never assigned in this class; bind needs it non-null, while updateVisibility tolerates null.
     */
    protected TextView mProgramInfos;
    protected TextView mEpisodeInfos;

    protected ImageView mRecordingRoundView;
    protected ImageView mReplayRoundView;
    protected ImageView mRestartRoundView;
    protected ImageView mLastChanceRoundView;
    protected ImageView mIncompleteRecordingRoundView;
    protected ImageView mRecordFlag;
    protected ImageView mSeriesRecordFlag;
    protected ImageView mReminderFlag;
    protected ImageView mTwitterFlag;
    protected View layout;

    public GenericSeriesCardVignetteView(Context context) {
        super(context);
        init();
    }

    public GenericSeriesCardVignetteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GenericSeriesCardVignetteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Runs during this class's constructor, before any subclass field initializers, so an
        // implementation must not rely on subclass fields.
        onInflateView();

        mRecordingRoundView = (ImageView) findViewById(R.id.recording_progress_icon);
        mReplayRoundView = (ImageView) findViewById(R.id.replay_progress_icon);
        mRestartRoundView = (ImageView) findViewById(R.id.restart_icon);
        mIncompleteRecordingRoundView = (ImageView) findViewById(R.id.incomplete_recording_progress_icon);
        mRecordFlag = (ImageView) findViewById(R.id.recording_flag);
        mSeriesRecordFlag = (ImageView) findViewById(R.id.series_recording_flag);
        mLastChanceRoundView = (ImageView) findViewById(R.id.last_chance_icon);
        mReminderFlag = (ImageView) findViewById(R.id.reminder_flag);
        mTwitterFlag = (ImageView) findViewById(R.id.twitter_flag);
        layout = findViewById(R.id.layout);
    }

    protected abstract void onInflateView();

    public void updateVisibility(Program program) {
        final boolean isRecorded;

        final boolean isScheduledRecording = ProgramHelper.isScheduledRecording(program);
        final boolean isScheduledRecordingDisplay = ProgramHelper.isScheduledSeriesRecording(program);
        final boolean isScheduledSeriesRecordingDisplay = ProgramHelper.isScheduledSeriesRecording(program) && isScheduledRecordingDisplay;

        final boolean isReplay = ProgramHelper.isReplay(program);
        final boolean isCatchup = ProgramHelper.isCatchup(program);
        final boolean isLive = ProgramHelper.isLive(program);
        final boolean isRecording = ProgramHelper.isRecording(program);
        final boolean isFullyRecorded = ProgramHelper.isFullyRecorded(program);
        final boolean hasReminder = ProgramHelper.hasReminder(program);
        final boolean isPast = ProgramHelper.isPast(program);
        final boolean isFuture = ProgramHelper.isFuture(program);


        final boolean isPartiallyRecorded = ProgramHelper.isPartiallyRecorded(program);

        ColorStateList colors = null;
        // Any exception from the background or colour lookups is printed and swallowed, so the
        // icon updates below still run.
        try {

            // Past is tested before live and live before future; if none matches, background and
            // text colour are left as they were.
            if (isPast) {
                layout.setBackgroundResource(R.drawable.recorded_program_background_past);
                colors = ContextCompat.getColorStateList(getContext(), R.color.text_program_vignette_past);
            } else if (isLive) {
                layout.setBackgroundResource(R.drawable.recorded_program_background_current);
                colors = ContextCompat.getColorStateList(getContext(), R.color.text_program_vignette_futur);
            } else if (isFuture) {
                layout.setBackgroundResource(R.drawable.recorded_program_background_futur);
                colors = ContextCompat.getColorStateList(getContext(), R.color.text_program_vignette_futur);
            }

            if (mProgramInfos != null && colors != null) {
                mProgramInfos.setTextColor(colors);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A recording counts as recorded only when it is fully recorded and no longer recording.
        if (isFullyRecorded) {
            isRecorded = !isRecording;
        } else {
            isRecorded = false;
        }

        // the last chance icon is only shown for replays with the last chance filter enabled
        final boolean isLastChance = isReplay && RecordingHelper.isLastChanceFilterEnabledForProgram(program);


        // The series flag wins over the single record flag. If the series flag view is absent, the
        // record flag is left untouched as well.
        if (mSeriesRecordFlag != null) {
            if (isScheduledSeriesRecordingDisplay) {
                mSeriesRecordFlag.setVisibility(VISIBLE);

                if (mRecordFlag != null) {
                    mRecordFlag.setVisibility(GONE);
                }
            } else {
                mSeriesRecordFlag.setVisibility(GONE);

                if (mRecordFlag != null) {
                    if (isScheduledRecording) {
                        mRecordFlag.setVisibility(VISIBLE);
                    } else {
                        mRecordFlag.setVisibility(GONE);
                    }
                }
            }
        }

        if (mReminderFlag != null) {
            DescriptorHelper.setReminderFlag(mReminderFlag, hasReminder);
        }

        if (mRecordingRoundView != null) {
            if (isRecorded) {
                DescriptorHelper.setRecordingDescriptorFilling(ProgramHelper.getRecordingFromProgram(mProgram), mRecordingRoundView, false);
                mRecordingRoundView.setVisibility(VISIBLE);

            } else {
                mRecordingRoundView.setVisibility(GONE);
            }
        }

        if (mRestartRoundView != null) {
            DescriptorHelper.toggleRestartDescriptorVisibility(mRestartRoundView, isCatchup);
        }

        // Both views must exist for either to change; the last-chance icon replaces the replay
        // icon rather than adding to it.
        if (mReplayRoundView != null && mLastChanceRoundView != null) {
            if (isReplay && isLastChance) {
                mReplayRoundView.setVisibility(GONE);
                mLastChanceRoundView.setVisibility(VISIBLE);
                DescriptorHelper.setIncompleteOrLastChanceDescriptorFilling(ProgramHelper.getReplayFromProgram(mProgram), mLastChanceRoundView, true);
            } else if (isReplay && !isLive && !isFuture) {
                DescriptorHelper.setRecordingDescriptorFilling(ProgramHelper.getReplayFromProgram(mProgram), mReplayRoundView, true);
                mReplayRoundView.setVisibility(VISIBLE);
                mLastChanceRoundView.setVisibility(GONE);
            } else {
                mReplayRoundView.setVisibility(GONE);
                mLastChanceRoundView.setVisibility(GONE);
            }
        }

        // Runs after the recorded-icon step, so a partial recording hides the full recording icon
        // even if that step had shown it.
        if (mIncompleteRecordingRoundView != null) {
            if (isPartiallyRecorded) {
                mIncompleteRecordingRoundView.setVisibility(VISIBLE);
                DescriptorHelper.setIncompleteOrLastChanceDescriptorFilling(ProgramHelper.getRecordingFromProgram(mProgram), mIncompleteRecordingRoundView, false);

                if (mRecordingRoundView != null)
                    mRecordingRoundView.setVisibility(GONE);
            } else {
                mIncompleteRecordingRoundView.setVisibility(GONE);
            }
        }

        if (mTwitterFlag != null) {
            mTwitterFlag.setVisibility(CurrentTrendingProgramsManager.getInstance().isTrending(mProgram) ? VISIBLE : GONE);
        }
    }

    public void bind(Program program) {

        mProgram = program;

        // Throws if mProgramInfos was not set by the subclass.
        mProgramInfos.setText(ConverterUtils.convertDateToSeriesCardString(mProgram.getStartTime()));

        if (mEpisodeInfos != null)
            mEpisodeInfos.setText(ProgramHelper.getEpisodeNum(mProgram));
        // Needs existing layout params, since getLayoutParams returns null until the view has
        // them.
        getLayoutParams().height = (int) getResources().getDimension(R.dimen.ideal_episode_vignette_size);

        updateVisibility(mProgram);
    }

}
