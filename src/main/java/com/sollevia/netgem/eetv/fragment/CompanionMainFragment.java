/*
 * Shows the "now on TV" companion screen for the program currently playing on the active box, with
 * a child ButtonsFragment for actions. onCreateView binds the views and, on a fresh start, passes
 * the box's current event to updateButtonsFragment. While that event is null,
 * updateButtonsFragment polls once a second through mCheckIfProgramIsNotNull. refreshUI receives
 * each new event and hashtag. It closes dialogs when the program changes, updates the buttons
 * fragment, then fills the text, image, flag and description views. mCurrentProgram is the shared
 * state both paths compare program ids against.
 */
package com.sollevia.netgem.eetv.fragment;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.helper.ImageLoaderHelper;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.manager.CurrentTrendingProgramsManager;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.network.box.response.ProgramBoxResponse;
import com.sollevia.netgem.eetv.util.ConverterUtils;
import com.sollevia.netgem.eetv.widget.ChannelLogoView;

import uk.co.chrisjenx.calligraphy.CalligraphyTypefaceSpan;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class CompanionMainFragment extends AbstractCompanionScreenFragment {

    private static final String TAG = "CompanionMainFragment";

    /**
     * The last program shown. Its id decides whether an incoming event counts as a new program.
     */
    private Program mCurrentProgram;

    /**
     * The latest event passed to updateButtonsFragment. It is null while polling for one.
     */
    private ProgramBoxResponse mProgramBoxResponse;

    private ViewHolder mViewHolder;

    private ButtonsFragment mButtonsFragment;

    /**
     * Lazily looked up and cached until onDestroyView or the next replace. Until a replace
     * transaction has executed, because commit() is asynchronous, it finds the fragment before it,
     * or null.
     */
    public ButtonsFragment getButtonsFragment() {
        if (mButtonsFragment == null) {
            mButtonsFragment = (ButtonsFragment) getChildFragmentManager().findFragmentById(R.id.buttons_fragment_container);
        }
        return mButtonsFragment;
    }

    public static CompanionMainFragment newInstance() {
        return new CompanionMainFragment();
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.companion_main_layout, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.nowOnTvLayoutRoot = (LinearLayout) v.findViewById(R.id.now_on_tv_layout);
        mViewHolder.mChannelIcon = (ChannelLogoView) v.findViewById(R.id.channel_icon);
        mViewHolder.date_time_duration = (TextView) v.findViewById(R.id.companion_date_time_duration);
        mViewHolder.programName = (TextView) v.findViewById(R.id.program_name);
        mViewHolder.episodeInfo = (TextView) v.findViewById(R.id.episode_info);
        mViewHolder.episodeName = (TextView) v.findViewById(R.id.episode_name);
        mViewHolder.twitterHashTag = (TextView) v.findViewById(R.id.companion_twitter_hashtag);
        mViewHolder.companionTitle = (TextView) v.findViewById(R.id.companion_title);
        mViewHolder.description = (TextView) v.findViewById(R.id.companion_description);
        mViewHolder.programImage = (ImageView) v.findViewById(R.id.program_image);

        mViewHolder.twitterImage = v.findViewById(R.id.companion_twitter_image);
        mViewHolder.flagRecord = (ImageView) v.findViewById(R.id.flag_record);
        // Keeps the layout's default record icon, so refreshUI can restore it after showing the
        // series icon.
        mViewHolder.flagRecordDefault = mViewHolder.flagRecord.getDrawable();
        mViewHolder.flagTwitter = v.findViewById(R.id.flag_twitter);


        // On restore, the child fragment manager brings back the previous ButtonsFragment, so a
        // new one is only added on a fresh start.
        if (savedInstanceState == null) {
            updateButtonsFragment(BoxManager.getInstance().getActiveBox().getCurrentContent().getInfo().getEvent());
        }

        return v;
    }

    /**
     * Re-reads the active box's current event and runs it through updateButtonsFragment again.
     * That call schedules another try one second later while the event is still null.
     */
    private Runnable mCheckIfProgramIsNotNull = new Runnable() {
        @Override
        public void run() {
            mProgramBoxResponse = BoxManager.getInstance().getActiveBox().getCurrentContent().getInfo().getEvent();
            updateButtonsFragment(mProgramBoxResponse);
        }
    };

    /**
     * A null event schedules a retry in 1000 ms. An event with the same program id as
     * mCurrentProgram changes nothing. Otherwise the buttons fragment is replaced, unless the new
     * program is a placeholder and something is already shown. For example, a placeholder arriving
     * after a real program keeps the old buttons, but still becomes mCurrentProgram.
     */
    private void updateButtonsFragment(@Nullable ProgramBoxResponse event) {
        mProgramBoxResponse = event;
        if (mProgramBoxResponse == null) {
            getHandler().postDelayed(mCheckIfProgramIsNotNull, 1000);
            return;
        }

        final Program program = mProgramBoxResponse.toProgram();

        // current program is same
        if (mCurrentProgram != null
                && mCurrentProgram.getId() != null
                && mCurrentProgram.getId().equals(program.getId())) {
            return;
        }

        if (program == null) {
            return;
        }

        if (!ProgramHelper.isPlaceholderProgram(program) || mCurrentProgram == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.buttons_fragment_container,
                            ButtonsFragment.newInstance(program,
                                    ButtonsFragment.ButtonsLocation.COMPANION_SCREEN))
                    .commit();
            mButtonsFragment = null;
        }
        // Recorded even when a placeholder skipped the replace, so the next real program compares
        // against the placeholder's id.
        mCurrentProgram = program;
        getHandler().removeCallbacksAndMessages(mCheckIfProgramIsNotNull);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Dialogs are closed first because closeOwnDialogs looks up the buttons fragment, which is
        // cleared on the next line.
        closeOwnDialogs();
        mViewHolder = null;
        mButtonsFragment = null;
        super.onDestroyView();
    }

    @Override
    public String toString() {
        return TAG;
    }

    @Override
    public int getTitle() {
        return R.string.now_on_tv;
    }

    /**
     * Does nothing when no ButtonsFragment is found in the container.
     */
    public void closeOwnDialogs() {
        if (getButtonsFragment() != null) {
            getButtonsFragment().closeOwnDialogs();
        }
    }

    private static class ViewHolder {
        TextView date_time_duration;
        TextView programName;
        TextView episodeInfo;
        TextView episodeName;
        LinearLayout nowOnTvLayoutRoot;
        ChannelLogoView mChannelIcon;
        TextView twitterHashTag;
        TextView companionTitle;
        TextView description;
        ImageView programImage;

        ImageView flagRecord;
        Drawable flagRecordDefault;
        View twitterImage;
        View flagTwitter;
    }

    /**
     * Episode info is only set when the program has some, so without this reset the previous
     * program's value would stay on screen.
     */
    private void resetTextViews(@NonNull ViewHolder viewHolder) {
        viewHolder.episodeInfo.setText("");
        viewHolder.episodeName.setText("");
        viewHolder.programName.setText("");
    }

    /**
     * Needs both a bound view and a non-null program. Otherwise it only logs. The buttons fragment
     * is refreshed from the box before updateButtonsFragment may replace it. Dialogs close only
     * when there is no current program, or its id is missing or differs from the new one.
     */
    public void refreshUI(ProgramBoxResponse event, String liveTweetsHashTag) {
        final Program program;

        if (event != null) {
            program = event.toProgram();
        } else {
            program = null;
        }
        if (mViewHolder != null && program != null) {
            resetTextViews(mViewHolder);
            if (getButtonsFragment() != null) {
                getButtonsFragment().refreshWithBoxProgram();
            }
            if (mCurrentProgram == null || mCurrentProgram.getId() == null || !mCurrentProgram.getId().equals(program.getId())) {
                closeOwnDialogs();
            }
            // Before mCurrentProgram takes the new program, so that a new program is seen as one.
            updateButtonsFragment(event);
            mCurrentProgram = program;
            ImageLoaderHelper.loadProgramImage(getContext(), program, mViewHolder.programImage);
            mViewHolder.mChannelIcon.bind(ChannelsManager.INSTANCE.getChannelByZap(program.getChannelZap()));
            mViewHolder.date_time_duration.setText(ConverterUtils.getTimeForCompanionScreen(mCurrentProgram, true));
            // Falls back to getName when the program name is empty.
            mViewHolder.programName.setText(!TextUtils.isEmpty(program.getProgramName()) ? program.getProgramName() : program.getName());
            if (!TextUtils.isEmpty(program.getEpisodeInfo())) {
                mViewHolder.episodeInfo.setVisibility(View.VISIBLE);
                mViewHolder.episodeInfo.setText(program.getEpisodeInfo());
            }
            // The record flag is shown only for scheduled recordings. It uses the series icon for
            // series recordings and the saved default icon otherwise.
            mViewHolder.flagRecord.setVisibility(ProgramHelper.isScheduledRecording(mCurrentProgram) ? View.VISIBLE : View.GONE);
            if (ProgramHelper.isScheduledSeriesRecording(mCurrentProgram)) {
                mViewHolder.flagRecord.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.flag_series_recordings));
            } else {
                mViewHolder.flagRecord.setImageDrawable(mViewHolder.flagRecordDefault);
            }
            // The Twitter flag shows only while CurrentTrendingProgramsManager reports the program
            // as trending.
            mViewHolder.flagTwitter.setVisibility(CurrentTrendingProgramsManager.getInstance().isTrending(mCurrentProgram) ? View.VISIBLE : View.GONE);
            updateTwitterInfos(liveTweetsHashTag);

            String title = program.getProgramName();
            // Both the title and description views are null-checked, since findViewById returns
            // null when the layout lacks them.
            if (mViewHolder.companionTitle != null) {
                if (title != null && !TextUtils.isEmpty(title)) {
                    mViewHolder.companionTitle.setText(title);
                    mViewHolder.companionTitle.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.companionTitle.setVisibility(View.GONE);
                }
            }
            if (mViewHolder.description != null) {
                // The bold font is loaded from assets on every refresh and applied through a
                // Calligraphy span.
                Typeface boldFont = TypefaceUtils.load(EETVApplication.getContext().getAssets(), "fonts/Rubrik_Bold.otf");
                final CalligraphyTypefaceSpan calligraphyTypefaceSpan = new CalligraphyTypefaceSpan(boldFont);

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                // Uses an empty string when there is no text, which gives a zero-length span. For
                // text "Drama", the span covers indices 0 to 5, and the description follows after
                // the newline.
                final String fullDescr = !TextUtils.isEmpty(program.getText()) ? program.getText() : "";
                spannableStringBuilder.append(fullDescr);
                spannableStringBuilder.append("\n");
                spannableStringBuilder.append(event.getDescription());

                // the program text is shown in bold above the description
                spannableStringBuilder.setSpan(calligraphyTypefaceSpan, 0, fullDescr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                mViewHolder.description.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
            }
        } else {
            DebugLog.e(getClass().getSimpleName() + " refreshUI  mViewHolder= " + mViewHolder + " && program=" + program);
        }
    }

    /**
     * With no hashtag, the text is cleared and the image is set to INVISIBLE, so it keeps its
     * space in the layout.
     */
    private void updateTwitterInfos(String liveTweetsHashTag) {
        if (liveTweetsHashTag != null && !liveTweetsHashTag.isEmpty()) {
            mViewHolder.twitterHashTag.setText(liveTweetsHashTag);
            mViewHolder.twitterImage.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.twitterHashTag.setText("");
            mViewHolder.twitterImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Full alpha with the companion background colour. setTransparent sets the same root to 0.3
     * alpha on black.
     */
    public void setOpaque() {
        mViewHolder.nowOnTvLayoutRoot.setAlpha(1f);
        mViewHolder.nowOnTvLayoutRoot.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.companion_color_background));
    }

    public void setTransparent() {
        mViewHolder.nowOnTvLayoutRoot.setAlpha(0.3f);
        mViewHolder.nowOnTvLayoutRoot.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
    }

}
