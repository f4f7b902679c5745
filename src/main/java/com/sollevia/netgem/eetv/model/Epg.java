/*
 * Supplies the programme-guide grid with data and cell views. Data is a channel list indexed by
 * position and a map from each channel's composite id to its programmes, read through
 * position-based getters that return null when out of range. The grid obtains view holders, each
 * of which inflates its layout once and is then bound repeatedly. Binding a programme cell
 * classifies it as future, live or past from server time and the next programme, then sets
 * colours, record and reminder flags, the trending flag and status icons, hiding most of them for
 * short programmes. Binding a channel cell shows its zap number, logo and favourite mark.
 */
package com.sollevia.netgem.eetv.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.core.helper.ChannelHelper;
import com.sollevia.netgem.eetv.core.helper.DateHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.helper.RecordingHelper;
import com.sollevia.netgem.eetv.core.helper.TimersHelper;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.manager.RemindersManager;
import com.sollevia.netgem.eetv.core.manager.TimersManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.IEpg;
import com.sollevia.netgem.eetv.core.model.IEpgChannelViewHolder;
import com.sollevia.netgem.eetv.core.model.IEpgProgramViewHolder;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.util.DrawableUtils;
import com.sollevia.netgem.eetv.widget.ChannelLogoView;

import java.util.List;
import java.util.Map;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;

public class Epg implements IEpg {

    private List<Channel> mChannels;
    /**
     * Keyed by Channel.getCompositeId, not by position; a channel without an entry yields null
     * lists.
     */
    private Map<String, List<Program>> mPrograms;

    /**
     * Durations in seconds, compared with getDurationInSeconds using >: a programme must last over
     * 600 s (10 min) on tablets or over 1500 s (25 min) on phones for icons and flags to show, so
     * exactly 600 s on a tablet hides them.
     */
    private static int MINIMAL_PROGRAM_DURATION_TO_DISPLAY_DESCRIPTOR_TABLET = 600;
    private static int MINIMAL_PROGRAM_DURATION_TO_DISPLAY_DESCRIPTOR_PHONE = 1500;

    public Epg(List<Channel> channels, Map<String, List<Program>> programs) {
        mChannels = channels;
        mPrograms = programs;
    }

    @Override
    public Channel getChannel(int channelPosition) {
        // Null for a missing list or a position at or beyond the channel count.
        return mChannels != null && mChannels.size() > channelPosition ? mChannels.get(channelPosition) : null;
    }

    @Override
    public List<Program> getPrograms(int channelPosition) {
        // The bound checked is the map's entry count, not the channel count; the list is then
        // fetched by that channel's composite id and is null if the id has no entry.
        return mPrograms != null && mPrograms.size() > channelPosition ?
                mPrograms.get(mChannels.get(channelPosition).getCompositeId()) : null;
    }

    @Override
    public Program getProgram(int channelPosition, int programPosition) {
        Program program = null;

        if (mPrograms != null && mPrograms.size() > channelPosition) {
            // This lookup uses the channel's composite id.
            List<Program> programs = mPrograms.get(mChannels.get(channelPosition).getCompositeId());
            // Any out-of-range programme position, or a channel with no programmes, leaves the
            // result null.
            if (programs != null && programs.size() > programPosition) {
                program = programs.get(programPosition);
            }
        }

        return program;
    }

    @Override
    public int getChannelCount() {
        return mChannels != null ? mChannels.size() : 0;
    }

    @Override
    public boolean hasData() {
        // True once a channel list was supplied, even an empty one, for which getChannelCount
        // returns 0.
        return mChannels != null;
    }

    @Override
    public IEpgProgramViewHolder createProgramViewHolder(Context context) {
        // Each call inflates a new cell layout.
        return new ProgramViewHolder(context);
    }

    @Override
    public IEpgChannelViewHolder createChannelViewHolder(Context context) {
        return new ChannelViewHolder(context);
    }

    /**
     * Caches a programme cell's child views so bind only changes their state.
     */
    private static class ProgramViewHolder implements IEpgProgramViewHolder {

        private View mView;

        private View mReminderFlag;
        private View mRecordFlag;
        private View mPendingRecordFlag;
        private View mSeriesRecordFlag;
        private View mPendingSeriesRecordFlag;
        private View mTwitterFlag;

        private TextView mTitle;
        private ImageView mRightIcon;
        private ImageView mIncompleteIcon;
        private ImageView mRestartIcon;

        @SuppressLint("InflateParams")
        ProgramViewHolder(Context context) {
            // Inflated without a parent, hence the InflateParams suppression; layout params are
            // set by whoever adds the view.
            mView = LayoutInflater.from(context).inflate(R.layout.item_epg_program, null, false);
            mReminderFlag = mView.findViewById(R.id.flag_reminder);
            mRecordFlag = mView.findViewById(R.id.flag_record);
            mPendingRecordFlag = mView.findViewById(R.id.flag_pending_record);
            mSeriesRecordFlag = mView.findViewById(R.id.flag_series_record);
            mPendingSeriesRecordFlag = mView.findViewById(R.id.flag_pending_series_record);
            mTwitterFlag = mView.findViewById(R.id.flag_twitter);
            mTitle = (TextView) mView.findViewById(R.id.title);
            mRightIcon = (ImageView) mView.findViewById(R.id.right_icon);
            mIncompleteIcon = (ImageView) mView.findViewById(R.id.incomplete_recording_icon);
            mRestartIcon = (ImageView) mView.findViewById(R.id.restart_icon);
        }

        @Override
        public View getView() {
            return mView;
        }

        @Override
        public View getTitle() {
            return mTitle;
        }

        @Override
        public void bind(Program program, @Nullable Program nextProgram, boolean isClicked, boolean isTouching) {
            int backgroundResourceId;
            int titleResourceId;

            boolean isFuture = false;
            boolean isLive = false;
            boolean isPast = false;

            final long currentTime = DateHelper.getServerTimeMillis();

            // Future wins. A past programme is styled past only when there is no next programme,
            // the next is also past, or the next has run for at least 10 s (10000 ms) and not
            // ended. Otherwise it is live: with the next starting at T and server time T+5 s, T+10
            // s <= T+5 s fails, so the ended programme keeps live styling; a gap before an
            // unstarted next programme also stays live.
            if (ProgramHelper.isFuture(program)) {
                isFuture = true;

                backgroundResourceId = R.color.epg_program_item_background_future;
                titleResourceId = R.color.epg_program_item_title_future;
            } else if (ProgramHelper.isPast(program) && (nextProgram == null ||
                    (nextProgram.getStartTime().getTime() + 10000 <= currentTime && nextProgram.getEndTime().getTime() >= currentTime) ||
                    ProgramHelper.isPast(nextProgram)
            )) {
                isPast = true;

                backgroundResourceId = R.color.epg_program_item_background_past;
                titleResourceId = R.color.epg_program_item_title_past;
            } else {
                isLive = true;

                backgroundResourceId = R.color.epg_program_item_background_live;
                titleResourceId = R.color.epg_program_item_title_future;
            }

            // && binds tighter than ||: a clicked or selected cell gets the yellow background
            // unless a touch is in progress.
            if (isClicked && !isTouching || program.ismIsSelected() && !isTouching)
                backgroundResourceId = R.color.ee_yellow_pressed_color;

            mView.setBackgroundResource(backgroundResourceId);

            // Reminders are flagged only on future programmes.
            mReminderFlag.setVisibility(isFuture && ProgramHelper.shouldDisplayReminderFlag(program, RemindersManager.INSTANCE.getReminders(true)) ? View.VISIBLE : View.GONE);

            boolean displayRecordFlag = false;
            boolean displaySeriesRecordFlag = false;
            boolean displayPendingRecordFlag = false;
            boolean displayPendingSeriesRecordFlag = false;

            // Pending states take precedence, single before series; otherwise a series recording
            // beats a single one, and both need a live or future programme.
            if (TimersHelper.isSinglePending(program))
                displayPendingRecordFlag = true;
            else if (TimersHelper.isSeriesPending(program))
                displayPendingSeriesRecordFlag = true;
            else {
                displaySeriesRecordFlag = (isLive || isFuture) && ProgramHelper.isScheduledSeriesRecording(program);
                displayRecordFlag = !displaySeriesRecordFlag && (isLive || isFuture) && ProgramHelper.shouldDisplayRecordFlag(program, TimersManager.INSTANCE.getTimers(true));
            }

            mRecordFlag.setVisibility(displayRecordFlag ? View.VISIBLE : View.GONE);
            mSeriesRecordFlag.setVisibility(displaySeriesRecordFlag ? View.VISIBLE : View.GONE);
            mPendingRecordFlag.setVisibility(displayPendingRecordFlag ? View.VISIBLE : View.GONE);
            mPendingSeriesRecordFlag.setVisibility(displayPendingSeriesRecordFlag ? View.VISIBLE : View.GONE);

            if (TimersHelper.isSinglePending(program)) {
                mPendingRecordFlag.setVisibility(View.VISIBLE);
                mSeriesRecordFlag.setVisibility(View.GONE);
                mRecordFlag.setVisibility(View.GONE);
            } else {
                mPendingRecordFlag.setVisibility(View.GONE);
            }
            mTwitterFlag.setVisibility(CurrentTrendingProgramsManager.getInstance().isTrending(program) ? View.VISIBLE : View.GONE);

            mTitle.setText(program.getName());
            mTitle.setTextColor(ContextCompat.getColor(EETVApplication.getContext(), titleResourceId));
            // Live cells use the semi-bold font, all others the light one.
            CalligraphyUtils.applyFontToTextView(mTitle.getContext(), mTitle, mTitle.getContext().getString(isLive ? R.string.font_rubrik_semi_bold : R.string.font_rubrik_light));

            boolean showRightIcon = false;
            boolean showRestartIcon = false;
            boolean showIncompletedIcon = false;

            boolean isRecorded = ProgramHelper.isFullyRecorded(program);
            boolean isRecording = ProgramHelper.isRecording(program);
            boolean isPartiallyRecorded = ProgramHelper.isPartiallyRecorded(program);
            boolean isReplay = ProgramHelper.isReplay(program);
            boolean isCatchup = ProgramHelper.isCatchup(program);

            // Drawable names get a _phone suffix on phones and none on tablets, then are resolved
            // by name.
            String deviceStr = !AppManager.getInstance().isTablet() ? "_phone" : "";

            if (isCatchup && isLive) {
                showRestartIcon = true;
                mRestartIcon.setImageDrawable(DrawableUtils.getDrawableFromName("restart_round" + deviceStr));
            }

            // The last-chance branch below may reuse this same icon view with a different
            // drawable.
            if (isPartiallyRecorded && !isRecording) {
                mIncompleteIcon.setImageResource(R.drawable.ic_incomplete_recording_0_4);
                showIncompletedIcon = true;
            }

            // One outcome is chosen: a past replay shows last-chance or catch-up, a full finished
            // recording shows the recording corner, and otherwise a past programme only changes
            // title colour, black when selected.
            if (isReplay && isPast && !isRecording) {
                if (RecordingHelper.isLastChanceFilterEnabledForProgram(program)) {
                    mIncompleteIcon.setImageDrawable(ContextCompat.getDrawable(EETVApplication.getContext(), R.drawable.ic_last_chance_0_4));
                    showIncompletedIcon = true;
                } else {
                    mRightIcon.setImageDrawable(DrawableUtils.getDrawableFromName("catchup_0_corner" + deviceStr));
                    showRightIcon = true;
                }
            } else if (isRecorded && !isReplay && !isPartiallyRecorded && !isRecording) {
                mRightIcon.setImageDrawable(DrawableUtils.getDrawableFromName("recording_0_corner" + deviceStr));
                showRightIcon = true;
            } else if (isPast && program.ismIsSelected()) {
                mTitle.setTextColor(ContextCompat.getColor(EETVApplication.getContext(), R.color.black));
            } else if (isPast) {
                showRightIcon = false;
                mTitle.setTextColor(ContextCompat.getColor(EETVApplication.getContext(), R.color.epg_program_item_title_past_no_npvr));
            } else{
                showRightIcon = false;
            }

            //Check duration of program to decide whether icons and flags are displayed
            boolean permittedDurationDisplay;
            if (AppManager.getInstance().isTablet()) {
                permittedDurationDisplay = program.getDurationInSeconds() > MINIMAL_PROGRAM_DURATION_TO_DISPLAY_DESCRIPTOR_TABLET;
            } else {
                permittedDurationDisplay = program.getDurationInSeconds() > MINIMAL_PROGRAM_DURATION_TO_DISPLAY_DESCRIPTOR_PHONE;
            }
            // Future cells never show status icons; short cells lose both icons and, in the block
            // below, every flag.
            if (isFuture || !permittedDurationDisplay) {
                showRightIcon = false;
                showIncompletedIcon = false;
                showRestartIcon = false;
            }

            if (!permittedDurationDisplay) {
                mRecordFlag.setVisibility(View.GONE);
                mSeriesRecordFlag.setVisibility(View.GONE);
                mPendingRecordFlag.setVisibility(View.GONE);
                mPendingSeriesRecordFlag.setVisibility(View.GONE);
                mTwitterFlag.setVisibility(View.GONE);
                mReminderFlag.setVisibility(View.GONE);

            }

            // The restart icon wins over the right icon, so at most one of them is visible.
            mRightIcon.setVisibility(!showRestartIcon && showRightIcon ? View.VISIBLE : View.GONE);
            mRestartIcon.setVisibility(showRestartIcon ? View.VISIBLE : View.GONE);
            mIncompleteIcon.setVisibility(showIncompletedIcon ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Caches a channel cell's zap number, logo and favourite icon views.
     */
    private static class ChannelViewHolder implements IEpgChannelViewHolder {

        private View mView;

        private TextView mZap;
        private ChannelLogoView mLogo;
        private TextView mName;
        private View mFavoriteIcon;

        @SuppressLint("InflateParams")
        ChannelViewHolder(Context context) {
            mView = LayoutInflater.from(context).inflate(R.layout.item_epg_channel, null, false);
            mZap = (TextView) mView.findViewById(R.id.zap);
            mLogo = (ChannelLogoView) mView.findViewById(R.id.logo);
            mFavoriteIcon = mView.findViewById(R.id.favorite_icon);
        }

        @Override
        public View getView() {
            return mView;
        }

        @Override
        public void bind(Channel channel) {
            mZap.setText(String.valueOf(channel.getZap()));
            mLogo.bind(channel);

            // Reflects ChannelHelper.isFavorite at bind time only, so a rebind is needed after the
            // favourite state changes.
            mFavoriteIcon.setVisibility(ChannelHelper.isFavorite(channel) ? View.VISIBLE : View.GONE);
        }

    }

}
