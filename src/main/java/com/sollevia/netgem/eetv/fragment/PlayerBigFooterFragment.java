/*
 * Shows the detail footer for one program during playback: a program image on tablets only, the
 * channel logo, title, category, subtitle, time range, duration, description, and flags for a
 * recording, a series recording or a trending program. The program arrives in the fragment
 * arguments and is kept in mProgram. onCreateView caches the views in a ViewHolder.
 * onActivityCreated fills them through buildView, and updateValues re-fills them later, either
 * directly or through the schedule-change callback. The other ButtonsFragment.Listener callbacks
 * do nothing or return false.
 */
package com.sollevia.netgem.eetv.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.SeriesCardActivity;
import com.sollevia.netgem.eetv.core.helper.ImageLoaderHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.widget.ChannelLogoView;

public class PlayerBigFooterFragment extends BaseFragment implements ButtonsFragment.Listener {

    public static final String TAG = PlayerBigFooterFragment.class.getSimpleName();
    private static final String ARG_PROGRAM = "ARG_PROGRAM";
    private static final String OTHER_CATEGORY = "Other";
    private static final String UNKNOWN_CATEGORY = "unknown";
    private ViewHolder mViewHolder;
    private Program mProgram;

    /**
     * Reads mProgram when the button is clicked, not when the listener is created, so after
     * updateValues replaces the program the button opens the card for the new one.
     */
    private View.OnClickListener mOnMoreInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent serieCardIntent = SeriesCardActivity.makeIntent(getContext(), mProgram);

            startActivity(serieCardIntent);
        }
    };

    public static PlayerBigFooterFragment newInstance(final Program program) {
        PlayerBigFooterFragment fragment = new PlayerBigFooterFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROGRAM, program);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // This assumes the fragment was built through newInstance; without arguments, getArguments
        // returns null and this line throws.
        mProgram = args.getParcelable(ARG_PROGRAM);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.player_big_footer, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.programImage = (ImageView) v.findViewById(R.id.program_image);
        mViewHolder.programChannel = (ChannelLogoView) v.findViewById(R.id.program_channel);
        mViewHolder.moreInfoButton = (Button) v.findViewById(R.id.more_info_btn);
        mViewHolder.programTitle = (TextView) v.findViewById(R.id.program_title);
        mViewHolder.programCategory = (TextView) v.findViewById(R.id.program_category);
        mViewHolder.programSubTitle = (TextView) v.findViewById(R.id.program_sub_title);
        mViewHolder.programTimeRange = (TextView) v.findViewById(R.id.program_time_range);
        mViewHolder.programDuration = (TextView) v.findViewById(R.id.program_duration);
        mViewHolder.programDescription = (TextView) v.findViewById(R.id.program_description);
        mViewHolder.twitterFlag = v.findViewById(R.id.twitter_flag);
        mViewHolder.recordingFlag = v.findViewById(R.id.recording_flag);
        mViewHolder.seriesRecordingFlag = v.findViewById(R.id.series_recording_flag);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        buildView();
    }

    /**
     * Rebuilds every view only when a program is already stored and the new one is not equal to
     * it. The recording and trending flags are refreshed in every case, so a schedule change on
     * the same program still updates its icons. This uses mViewHolder, so it must run only while
     * the view exists.
     */
    public void updateValues(Program program) {
        if (mProgram != null && !mProgram.equals(program)) {
            mProgram = program;
            buildView();
        }

        manageRecordingIcon(mProgram, (ProgramHelper.isScheduledRecording(mProgram) || ProgramHelper.isScheduledSeriesRecording(mProgram)));
    }

    /**
     * Fills every cached view from mProgram. It needs both mProgram and mViewHolder to be
     * non-null, which holds between onActivityCreated and onDestroyView.
     */
    private void buildView() {
        if (AppManager.getInstance().isTablet()) {
            ImageLoaderHelper.loadProgramImage(getContext(), mProgram, mViewHolder.programImage);
            mViewHolder.programImage.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.programImage.setVisibility(View.GONE);
        }

        // The logo is looked up by the program's channel zap number through ChannelsManager.
        mViewHolder.programChannel.bind(ChannelsManager.INSTANCE.getChannelByZap(mProgram.getChannelZap()));
        mViewHolder.programTitle.setText(mProgram.getName());
        // A null or "unknown" category id is shown as "Other". Any other id is shown as it is.
        mViewHolder.programCategory.setText(mProgram.getCategoryId() != null && !mProgram.getCategoryId().equals(UNKNOWN_CATEGORY) ? mProgram.getCategoryId() : OTHER_CATEGORY);
        if (!TextUtils.isEmpty(mProgram.getText())) {
            mViewHolder.programSubTitle.setText(mProgram.getText());
            mViewHolder.programSubTitle.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.programSubTitle.setVisibility(View.GONE);
        }
        mViewHolder.programTimeRange.setText(ConverterUtils.getTimeForCompanionScreen(mProgram, false));
        int duration = mProgram.getDurationInSeconds();
        // A missing or non-positive duration is worked out from the start and end times in whole
        // seconds; for example, a program from 20:00:00 to 21:30:00 gives 5400.
        if (duration <= 0) {
            duration = (int) (mProgram.getEndTime().getTime() / 1000 - mProgram.getStartTime().getTime() / 1000);
        }
        mViewHolder.programDuration.setText(ConverterUtils.convertSecondsInString(duration, true));
        String description = mProgram.getDescription();
        // If the description begins with a newline, every newline in it is removed, not only the
        // leading one. A description that does not start with a newline is shown unchanged.
        if (description != null && description.startsWith("\n")) {
            description = description.replace("\n", "");
        }
        mViewHolder.programDescription.setText(description);
        mViewHolder.moreInfoButton.setOnClickListener(mOnMoreInfoClickListener);

        manageRecordingIcon(mProgram, (ProgramHelper.isScheduledRecording(mProgram) || ProgramHelper.isScheduledSeriesRecording(mProgram)));
    }

    /**
     * A flag is shown only when the caller reports a scheduled recording and
     * ProgramHelper.isRecording is also true. A scheduled series shows the series flag in place of
     * the single-recording flag, and otherwise both are hidden. The trending flag is decided from
     * mProgram, not from the parameter.
     */
    private void manageRecordingIcon(Program program, boolean isScheduledRecording) {
        if (isScheduledRecording && ProgramHelper.isRecording(program)) {

            boolean shouldDisplaySeriesRecordFlag = ProgramHelper.isScheduledSeriesRecording(program)
                    && ProgramHelper.isScheduledSeriesRecording(program);

            if (shouldDisplaySeriesRecordFlag) {
                mViewHolder.recordingFlag.setVisibility(View.GONE);
                mViewHolder.seriesRecordingFlag.setVisibility(View.VISIBLE);

            } else {
                mViewHolder.seriesRecordingFlag.setVisibility(View.GONE);
                mViewHolder.recordingFlag.setVisibility(View.VISIBLE);
            }
        } else {
            mViewHolder.seriesRecordingFlag.setVisibility(View.GONE);
            mViewHolder.recordingFlag.setVisibility(View.GONE);
        }
        mViewHolder.twitterFlag.setVisibility(CurrentTrendingProgramsManager.getInstance().isTrending(mProgram) ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onDestroyView() {
        // Dropping the holder releases the destroyed views. Any later buildView or updateValues
        // call before a new onCreateView would fail on the null holder.
        mViewHolder = null;
        super.onDestroyView();
    }

    @Override
    public void onReminderChanged(Program program, boolean reminderSet) {

    }

    @Override
    public boolean onLiveButtonClicked(Program program) {
        return false;
    }

    @Override
    public boolean onPlayButtonClicked(Recording recording, long startTimeMillis) {
        return false;
    }

    @Override
    public void onProgramScheduleChanged(Program program, boolean isScheduled) {
        // Schedule changes reported by the buttons fragment are the only listener event that
        // refreshes this footer.
        updateValues(program);
    }

    @Override
    public void onRecordingDeleted() {

    }

    /**
     * Caches the footer's views once per onCreateView so that later rebuilds do not search the
     * layout again.
     */
    private static class ViewHolder {
        ImageView programImage;
        ChannelLogoView programChannel;
        Button moreInfoButton;
        TextView programTitle;
        TextView programCategory;
        TextView programSubTitle;
        TextView programTimeRange;
        TextView programDuration;
        TextView programDescription;
        View twitterFlag;
        View recordingFlag;
        View seriesRecordingFlag;

    }
}
