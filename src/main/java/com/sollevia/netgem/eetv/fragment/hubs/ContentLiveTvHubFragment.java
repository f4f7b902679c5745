/*
 * Shows the live programmes in a live TV hub as up to five programme tiles, with buttons that open
 * the TV guide and the channel list. The live list is fetched once in onCreate, and its size picks
 * the layout in onCreateView, so the layout stays fixed for the life of the view even if the count
 * later changes. onActivityCreated wires the buttons, subscribes to the live-programme and
 * recordings observables and does the first bind. Any notification from either observable calls
 * refresh, which refetches the list on the notifying thread and rebinds on the UI thread.
 * onDestroyView unsubscribes and drops the holder, and refresh checks for that before binding.
 */
package com.sollevia.netgem.eetv.fragment.hubs;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.EpgActivity;
import com.sollevia.netgem.eetv.activity.LiveChannelsActivity;
import com.sollevia.netgem.eetv.activity.VideoPlayerActivity;
import com.sollevia.netgem.eetv.core.helper.ProgramHelper;
import com.sollevia.netgem.eetv.core.manager.EpgCurrentProgramsManager;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.Hub;
import com.sollevia.netgem.eetv.core.model.LiveProgram;
import com.sollevia.netgem.eetv.core.model.ProgramType;
import com.sollevia.netgem.eetv.fragment.BaseFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.widget.VignetteProgrammeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ContentLiveTvHubFragment extends BaseFragment implements Observer {

    /**
     * Views found in onCreateView. programVignettes holds the big tile first, then program_1 to
     * program_4, so tile i shows mLivePrograms entry i in bind.
     */
    private static class ViewHolder {
        List<VignetteProgrammeView> programVignettes;
        View tvGuideButton;
        View liveChannelsButton;
    }

    private ViewHolder mViewHolder;
    /**
     * Current live programmes, where index i feeds tile i; refresh swaps in a whole new list on
     * the UI thread.
     */
    private List<LiveProgram> mLivePrograms;

    public static ContentLiveTvHubFragment newInstance() {
        return new ContentLiveTvHubFragment();
    }

    /* *******************************************************************************************
     *	#LIFECYCLE
     **********************************************************************************************/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched here, before onCreateView, because the list's size decides which layout gets
        // inflated.
        mLivePrograms = ProgramHelper.getLivePrograms(true);
    }

    /* *******************************************************************************************
     *	#LAYOUT
     **********************************************************************************************/
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // For example, three programmes on a phone inflate live_tv_hub_content_fragment_2_3.
        final int layoutId = getLayoutId(mLivePrograms.size());
        final View rootView = inflater.inflate(layoutId, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.programVignettes = new ArrayList<>();
        // findViewById returns null for ids the chosen layout lacks; such null entries are kept in
        // the list and make bind stop.
        final VignetteProgrammeView bigProgram = (VignetteProgrammeView) rootView.findViewById(R.id.program_big);
        mViewHolder.programVignettes.add(bigProgram);
        mViewHolder.programVignettes.add((VignetteProgrammeView) rootView.findViewById(R.id.program_1));
        mViewHolder.programVignettes.add((VignetteProgrammeView) rootView.findViewById(R.id.program_2));
        mViewHolder.programVignettes.add((VignetteProgrammeView) rootView.findViewById(R.id.program_3));
        mViewHolder.programVignettes.add((VignetteProgrammeView) rootView.findViewById(R.id.program_4));
        // Only the big tile, the first entry, gets the medium icon size for its top corner.
        bigProgram.setTopCornerItemSize(getResources().getDimensionPixelSize(R.dimen.medium_icon));
        mViewHolder.tvGuideButton = rootView.findViewById(R.id.tv_guide_button);
        mViewHolder.liveChannelsButton = rootView.findViewById(R.id.live_channels_button);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewHolder.tvGuideButton.setOnClickListener(mOnTvGuideButtonClickListener);
        mViewHolder.liveChannelsButton.setOnClickListener(mOnLiveChannelsButtonClick);
        // Registered only once the holder exists, since update leads to bind, which reads
        // mViewHolder.
        EpgCurrentProgramsManager.getInstance().getLiveObservable().addObserver(this);
        RecordingsManager.INSTANCE.getRecordingsObservable().addObserver(this);

        // First bind with no descriptor; later binds come from refresh.
        bind(GridItem.DescriptorType.NONE);
    }

    /**
     * Pairs tile i with programme i and gives it the hub and the click listener that plays it.
     * With two programmes and five tiles, tiles 0 and 1 are bound and tiles 2 to 4 keep their
     * inflated state. The loop ends at the first tile the layout does not contain.
     */
    private void bind(GridItem.DescriptorType type) {
        for (int i = 0; i < mViewHolder.programVignettes.size(); i++) {
            final VignetteProgrammeView vignetteProgrammeView = mViewHolder.programVignettes.get(i);
            if (vignetteProgrammeView == null) {
                break;
            }
            if (mLivePrograms.size() > i) {
                final LiveProgram liveProgram = mLivePrograms.get(i);
                vignetteProgrammeView.bind(liveProgram, type);
                vignetteProgrammeView.setParentHub(Hub.LIVE_TV);
                vignetteProgrammeView.setOnClickListener(mOnVignetteClickListener);
            }
        }
    }

    /**
     * Binds only when the fetched list is non-empty, its first entry wraps a program and the
     * fragment is still attached to an activity; an empty result leaves the old tiles on screen.
     * The list is swapped before the holder check, so a run that finds the view gone still updates
     * mLivePrograms.
     */
    public void refresh() {
        final List<LiveProgram> livePrograms = ProgramHelper.getLivePrograms(true);
        if (!livePrograms.isEmpty() && livePrograms != null && livePrograms.get(0).getWrappedProgram() != null
                && getActivity() != null) getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLivePrograms = livePrograms;
                if (null == mViewHolder) return;
                bind(GridItem.DescriptorType.NONE);
            }
        });
    }

    /* *******************************************************************************************
     *	#LAYOUT_ID
     **********************************************************************************************/
    @LayoutRes
    private int getLayoutId(final int liveProgramsCount) {
        // Phones and tablets group the counts differently: a phone uses one layout for 2 to 3
        // programmes, a tablet one for 2 to 4.
        return AppManager.getInstance().isTablet() ? getTabletLayoutId(liveProgramsCount) : getPhoneLayoutId(liveProgramsCount);
    }

    @LayoutRes
    private int getPhoneLayoutId(final int liveProgramsCount) {
        int layoutId;
        // Any count other than 1, 2 or 3, including 0, falls to the 4_more layout.
        switch (liveProgramsCount) {
            case 1:
                layoutId = R.layout.live_tv_hub_content_fragment_1;
                break;
            case 2:
                //fall-through
            case 3:
                layoutId = R.layout.live_tv_hub_content_fragment_2_3;
                break;
            default:
                layoutId = R.layout.live_tv_hub_content_fragment_4_more;
        }
        return layoutId;
    }

    @LayoutRes
    private int getTabletLayoutId(final int liveProgramsCount) {
        int layoutId;
        // Counts of 0 and of 5 or more both get the 5_more layout.
        switch (liveProgramsCount) {
            case 1:
                layoutId = R.layout.live_tv_hub_content_tablet_fragment_1;
                break;
            case 2:
                //fall-through
            case 3:
                //fall-through
            case 4:
                layoutId = R.layout.live_tv_hub_content_tablet_fragment_2_3_4;
                break;
            default:
                layoutId = R.layout.live_tv_hub_content_tablet_fragment_5_more;
        }
        return layoutId;
    }

    /* *******************************************************************************************
     *	#TEAR_DOWN_LIFECYCLE
     **********************************************************************************************/
    @Override
    public void onDestroyView() {
        // Both observers are removed before the holder is cleared, so no new notification reaches
        // bind after this; a run already posted returns on the null holder.
        EpgCurrentProgramsManager.getInstance().getLiveObservable().deleteObserver(this);
        RecordingsManager.INSTANCE.getRecordingsObservable().deleteObserver(this);
        mViewHolder = null;
        super.onDestroyView();
    }

    /* *******************************************************************************************
     *	#OBSERVER
     **********************************************************************************************/
    @Override
    public void update(Observable o, Object arg) {
        // Both observables end up here, and o and arg are ignored, so any change triggers a full
        // refetch.
        refresh();
    }

    /* *******************************************************************************************
     *  #LISTENER
     **********************************************************************************************/
    private View.OnClickListener mOnVignetteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only tiles get this listener, and the check guards the cast; the tile's wrapped
            // program is opened in the player as live.
            if (v instanceof VignetteProgrammeView) {
                final VignetteProgrammeView vignetteProgrammeView = (VignetteProgrammeView) v;
                GridItem gridItem = vignetteProgrammeView.getGridItem();
                startActivity(VideoPlayerActivity.makeIntent(
                        getActivity(),
                        ProgramType.LIVE,
                        gridItem.getWrappedProgram()
                ));
            }
        }
    };

    private View.OnClickListener mOnTvGuideButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the programme guide screen.
            startActivity(EpgActivity.makeIntent(getContext()));
        }
    };

    private View.OnClickListener mOnLiveChannelsButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the full live channel list.
            startActivity(LiveChannelsActivity.makeIntent(getContext()));
        }
    };
}
