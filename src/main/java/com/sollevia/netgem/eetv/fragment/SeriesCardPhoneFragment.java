/*
 * Phone container for a series card: a header with the program title and its channel, shown as a
 * logo or else as a name, sits above an area that holds child fragments. Once the activity is
 * created, SeriesCardPhoneMainFragment is placed in that area without a back-stack entry.
 * showSeriesCardDetails pushes SeriesCardPhoneDetailsFragment with a back-stack entry, and
 * popBackStack goes back to the main screen. Hashtags come in through setHashTags and go to the
 * details fragment when it is created. The loaded flag is only stored for callers to read.
 */
package com.sollevia.netgem.eetv.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.manager.ChannelManager;
import com.sollevia.netgem.eetv.util.DrawableUtils;

import java.util.List;

public class SeriesCardPhoneFragment extends BaseFragment {

    private static final String ARG_PROGRAM = "ARG_PROGRAM";

    private static final String ARG_IS_FROM_EPG = "ARG_IS_FROM_EPG";

    private ViewHolder mViewHolder;

    private Program mProgram;

    private boolean mHasLoadedHashTags;

    private List<String> mHashTags;

    /**
     * Stays false when the fragment is built with the one-argument newInstance, because getBoolean
     * returns false for a missing key.
     */
    private Boolean isFromEpg = false;


    public static SeriesCardPhoneFragment newInstance(Program program) {
        SeriesCardPhoneFragment fragment = new SeriesCardPhoneFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROGRAM, program);
        fragment.setArguments(args);
        return fragment;
    }


    public static SeriesCardPhoneFragment newInstance(Program program, Boolean isFromEpg) {
        SeriesCardPhoneFragment fragment = new SeriesCardPhoneFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROGRAM, program);
        args.putBoolean(ARG_IS_FROM_EPG, isFromEpg);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both factories set arguments, so getArguments is non-null here for fragments created
        // through newInstance.
        mProgram = getArguments().getParcelable(ARG_PROGRAM);
        isFromEpg = getArguments().getBoolean(ARG_IS_FROM_EPG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.series_card_fragment, container, false);
        // The holder is rebuilt on each view creation and cleared in onDestroyView, so the update
        // methods must only run while the view exists.
        mViewHolder = new SeriesCardPhoneFragment.ViewHolder();
        mViewHolder.programTitle = (TextView) v.findViewById(R.id.program_title);
        mViewHolder.channelName = (TextView) v.findViewById(R.id.channel_name);
        mViewHolder.channelLogo = (ImageView) v.findViewById(R.id.channel_logo);
        return v;
    }


    public void setHasLoadedHashTags(boolean hasLoadedHashTags) {
        this.mHasLoadedHashTags = hasLoadedHashTags;
    }

    public boolean hasLoadedHashTags() {
        return mHasLoadedHashTags;
    }

    /**
     * The reference is only stored here; it reaches the details fragment when
     * showSeriesCardDetails runs, so it must be set before that call.
     */
    public void setHashTags(List<String> hashTags) {
        this.mHashTags = hashTags;
    }

    public void updateProgramTitle(String programTitle) {
        mViewHolder.programTitle.setText(programTitle);
    }

    public void updateChannelLogo(Channel channel) {
        //we have some channels that we don't get the logo from server (games and music channels)
        if (channel == null || TextUtils.isEmpty(channel.getId()) || TextUtils.isEmpty(channel.getLogo())) {
            // Fallback when the server gave no id or logo: look for a bundled asset whose path is
            // the channels_logos_folder string formatted with the channel id. For example, a
            // channel with id C and an empty logo still shows the asset for C if one exists.
            Drawable logoDrawable = null;
            if (channel != null) {
                logoDrawable = DrawableUtils.getDrawableFromAssets(EETVApplication
                        .getContext()
                        .getString(R.string.channels_logos_folder, channel.getId()));
            }

            if (logoDrawable != null) {

                mViewHolder.channelLogo.setVisibility(View.VISIBLE);
                mViewHolder.channelName.setVisibility(View.GONE);
                mViewHolder.channelLogo.setImageDrawable(logoDrawable);

            } else { // displays channel name if it's missing the logo on the server side
                mViewHolder.channelName.setVisibility(View.VISIBLE);
                mViewHolder.channelLogo.setVisibility(View.GONE);
                // A null channel ends up here with an empty name, because the asset lookup is
                // skipped.
                mViewHolder.channelName.setText(channel != null ? channel.getName() : "");
            }
        } else {
            // Both id and logo are present, so the logo view is shown and ChannelManager fills it.
            mViewHolder.channelLogo.setVisibility(View.VISIBLE);
            mViewHolder.channelName.setVisibility(View.GONE);
            //display channel logo
            ChannelManager.getChannelLogo(channel, mViewHolder.channelLogo);

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The main card is attached without a back-stack entry, so it is the base that
        // popBackStack returns to.
        showSeriesCardMain();
    }


    @Override
    public void onDestroyView() {
        mViewHolder = null;
        super.onDestroyView();
    }


    private void setFragment(@NonNull Fragment fragment, boolean addToBackstack) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Only detail screens go on the back stack; the main screen replaces the container
        // directly.
        if (addToBackstack)
            ft.addToBackStack(null);
        // setCustomAnimations applies only to operations added after it, so it must come before
        // replace. The four resources are enter, exit, pop enter and pop exit.
        ft.setCustomAnimations(R.anim.translate_to_left, R.anim.translate_to_right,
                R.anim.translate_pop_to_left, R.anim.translate_pop_to_right);
        ft.replace(R.id.series_card_container, fragment);
        // commit is asynchronous, so the child fragment is not yet attached when this method
        // returns.
        ft.commit();
    }


    private void showSeriesCardMain() {
        setFragment(SeriesCardPhoneMainFragment.newInstance(mProgram, isFromEpg), false);
    }


    public void popBackStack() {
        // Goes from details back to the main screen; with an empty child back stack nothing
        // happens.
        getChildFragmentManager().popBackStack();
    }


    public void showSeriesCardDetails(@NonNull final List<Program> series, @Nullable Program selectedEpisode, @NonNull ProgramType type) {
        // Uses whatever hashtag list is stored at this moment; a later setHashTags only replaces
        // the field.
        setFragment(SeriesCardPhoneDetailsFragment.newInstance(series, selectedEpisode, type, mHashTags), true);
    }


    private static class ViewHolder {
        TextView programTitle;
        TextView channelName;
        ImageView channelLogo;
    }
}
