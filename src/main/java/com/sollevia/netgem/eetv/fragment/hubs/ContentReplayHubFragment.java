/*
 * Shows a hub tile of replay recordings whose layout is picked by how many replays there are and
 * whether the device is a tablet. The replay list is loaded in onCreate, before onCreateView reads
 * its size, so the layout stays fixed for the life of the view. Vignette slots found in the layout
 * are bound once the activity exists and again on each refresh. A refresh runs when
 * ReplayManager's replay observable notifies while the fragment is resumed. Tapping a vignette
 * opens its series card, and the all-replay button opens the replay screen.
 */
package com.sollevia.netgem.eetv.fragment.hubs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.ReplayActivity;
import com.sollevia.netgem.eetv.activity.SeriesCardActivity;
import com.sollevia.netgem.eetv.core.helper.RecordingHelper;
import com.sollevia.netgem.eetv.core.manager.ReplayManager;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.fragment.BaseFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.widget.VignetteProgrammeView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Observer registration follows onResume and onPause, so notifications sent while the fragment is
 * paused are not received, and the list is only reloaded on the next notification after resuming.
 */
public class ContentReplayHubFragment extends BaseFragment implements Observer {

    /**
     * Holds the views of the current layout. It is null before onCreateView and after
     * onDestroyView, and refresh checks that before binding.
     */
    private ViewHolder mViewHolder;
    /**
     * Holds the filtered and sorted replays. It is set in onCreate and replaced on each refresh,
     * and its size when the view is created decides which layout, and so how many slots, exist.
     */
    private List<Recording> mReplays;

    /**
     * Takes no arguments, because the fragment reads all of its data from ReplayManager.
     */
    public static ContentReplayHubFragment newInstance() {
        return new ContentReplayHubFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which calls size() on mReplays and would fail on a null
        // list.
        setupReplays();
    }

    /**
     * Returns null for an empty list, so the hub shows nothing. Otherwise each case looks up only
     * as many programme slots as the layout shows and leaves the rest null. Tablets show up to
     * five vignettes and phones up to four; for example, seven replays on a phone inflate the
     * four-plus layout and fill slots 1 to 4.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        mViewHolder = new ViewHolder();

        if (AppManager.getInstance().isTablet()) {
            switch (mReplays.size()) {
                // No layout is inflated for an empty list, so every ViewHolder field stays null.
                case 0:
                    view = null;
                    break;
                // The single-item layout gets a title and a message about replays, and no
                // all-replay button is looked up in this case.
                case 1:
                    view = inflater.inflate(R.layout.recordings_replay_hub_1_item, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.onlyOneTitle = (TextView) view.findViewById(R.id.one_recording_title);
                    mViewHolder.onlyOneText = (TextView) view.findViewById(R.id.one_recording_text);
                    if (mViewHolder.onlyOneTitle != null) {
                        mViewHolder.onlyOneTitle.setText(R.string.replay);
                    }
                    if (mViewHolder.onlyOneText != null) {
                        mViewHolder.onlyOneText.setText(R.string.you_have_only_one_replay);
                    }

                    break;
                case 2:
                    view = inflater.inflate(R.layout.recordings_replay_hubs_2_3_4_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) view.findViewById(R.id.programme_2);
                    mViewHolder.allReplayButton = (RelativeLayout) view.findViewById(R.id.all_replay_button);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.recordings_replay_hubs_2_3_4_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) view.findViewById(R.id.programme_2);
                    mViewHolder.programme3 = (VignetteProgrammeView) view.findViewById(R.id.programme_3);
                    mViewHolder.allReplayButton = (RelativeLayout) view.findViewById(R.id.all_replay_button);
                    break;
                case 4:
                    view = inflater.inflate(R.layout.recordings_replay_hubs_2_3_4_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) view.findViewById(R.id.programme_2);
                    mViewHolder.programme3 = (VignetteProgrammeView) view.findViewById(R.id.programme_3);
                    mViewHolder.programme4 = (VignetteProgrammeView) view.findViewById(R.id.programme_4);
                    mViewHolder.allReplayButton = (RelativeLayout) view.findViewById(R.id.all_replay_button);
                    break;
                // Five or more replays share one five-slot layout, so replays past the fifth do
                // not appear in the hub.
                default:
                    view = inflater.inflate(R.layout.recordings_replay_hubs_5_plus_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) view.findViewById(R.id.programme_2);
                    mViewHolder.programme3 = (VignetteProgrammeView) view.findViewById(R.id.programme_3);
                    mViewHolder.programme4 = (VignetteProgrammeView) view.findViewById(R.id.programme_4);
                    mViewHolder.programme5 = (VignetteProgrammeView) view.findViewById(R.id.programme_5);
                    mViewHolder.allReplayButton = (RelativeLayout) view.findViewById(R.id.all_replay_button);
            }
        } else {
            switch (mReplays.size()) {
                case 0:
                    view = null;
                    break;
                case 1:
                    view = inflater.inflate(R.layout.recordings_replay_hub_1_item, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.onlyOneTitle = (TextView) view.findViewById(R.id.one_recording_title);
                    mViewHolder.onlyOneText = (TextView) view.findViewById(R.id.one_recording_text);
                    if (mViewHolder.onlyOneTitle != null) {
                        mViewHolder.onlyOneTitle.setText(R.string.replay);
                    }
                    if (mViewHolder.onlyOneText != null) {
                        mViewHolder.onlyOneText.setText(R.string.you_have_only_one_replay);
                    }

                    break;
                case 2:
                    view = inflater.inflate(R.layout.recordings_replay_hubs_2_3_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) view.findViewById(R.id.programme_2);
                    mViewHolder.allReplayButton = (RelativeLayout) view.findViewById(R.id.all_replay_button);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.recordings_replay_hubs_2_3_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) view.findViewById(R.id.programme_2);
                    mViewHolder.programme3 = (VignetteProgrammeView) view.findViewById(R.id.programme_3);
                    mViewHolder.allReplayButton = (RelativeLayout) view.findViewById(R.id.all_replay_button);
                    break;
                // On phones, four or more replays use the four-slot layout.
                default:
                    view = inflater.inflate(R.layout.recordings_replay_hubs_4_plus_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) view.findViewById(R.id.programme_2);
                    mViewHolder.programme3 = (VignetteProgrammeView) view.findViewById(R.id.programme_3);
                    mViewHolder.programme4 = (VignetteProgrammeView) view.findViewById(R.id.programme_4);
                    mViewHolder.allReplayButton = (RelativeLayout) view.findViewById(R.id.all_replay_button);
            }
        }
        // Only the first vignette gets the top-corner icon and font sizes taken from dimension
        // resources.
        if (mViewHolder.programme1 != null) {
            mViewHolder.programme1.setTopCornerItemSize(getResources().getDimensionPixelSize(R.dimen.medium_icon));
            mViewHolder.programme1.setTopCornerFontSize(getResources().getDimensionPixelSize(R.dimen.programme_vignette_view_amount_size));
        }

        // When the inflated layout has an all-recordings button, that button is hidden and the
        // all-replay button is shown instead.
        if (view != null) {
            mViewHolder.allRecordingsButton = (RelativeLayout) view.findViewById(R.id.all_recordings_button);
            if (mViewHolder.allRecordingsButton != null) {
                mViewHolder.allRecordingsButton.setVisibility(View.GONE); //hide all recordings button
                mViewHolder.allReplayButton.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    /**
     * Binding waits until here, after onCreateView has filled mViewHolder, and the click listeners
     * are attached in the same pass.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupBinding(mViewHolder, GridItem.DescriptorType.REPLAY);
    }

    /**
     * The fragment is registered while visible and removed in onPause; Observable ignores a
     * duplicate add, so repeated resumes register it once.
     */
    @Override
    public void onResume() {
        super.onResume();

        ReplayManager.INSTANCE.getReplayObservable().addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        ReplayManager.INSTANCE.getReplayObservable().deleteObserver(this);
    }

    /**
     * Clearing the holder lets a refresh that runs after the view is gone skip binding instead of
     * touching old views.
     */
    @Override
    public void onDestroyView() {
        mViewHolder = null;
        super.onDestroyView();
    }

    /**
     * Reloads the unique replays from ReplayManager, passes them through RecordingHelper's filter
     * and then its hub ordering, and stores the result. Index 0 of that result feeds the first
     * slot.
     */
    private void setupReplays() {
        List<Recording> replays = ReplayManager.INSTANCE.getUniqueReplays();
        replays = RecordingHelper.filterOutHiddenRecordings(replays);
        mReplays = RecordingHelper.sortReplaysForHub(replays);
    }

    /**
     * Slot N binds index N-1. A non-null slot whose index lies past the end of mReplays is
     * hidden.
     */
    private void setupBinding(ViewHolder viewHolder, GridItem.DescriptorType context) {
        // Each call hands bindSlot the slot, the whole list, the slot's index, the binding context
        // and the shared vignette listener.
        ContentRecordingsHubFragment.bindSlot(viewHolder.programme1, mReplays, 0, context, mOnVignetteClickListener);
        ContentRecordingsHubFragment.bindSlot(viewHolder.programme2, mReplays, 1, context, mOnVignetteClickListener);
        ContentRecordingsHubFragment.bindSlot(viewHolder.programme3, mReplays, 2, context, mOnVignetteClickListener);

        ContentRecordingsHubFragment.bindSlot(viewHolder.programme4, mReplays, 3, context, mOnVignetteClickListener);
        ContentRecordingsHubFragment.bindSlot(viewHolder.programme5, mReplays, 4, context, mOnVignetteClickListener);

        // The empty and single-item cases leave this field null, so no listener is set for them.
        if (viewHolder.allReplayButton != null) {
            viewHolder.allReplayButton.setOnClickListener(mOnAllReplayClickListener);
        }
    }

    /**
     * Observable.notifyObservers calls update on the notifying thread, so the refresh is posted to
     * the main looper before any view is touched.
     */
    @Override
    public void update(final Observable observable, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    /**
     * Reloads the list and rebinds the existing slots without inflating a new layout, so the slot
     * count stays as it was at view creation. For example, a hub built for three replays keeps
     * three slots after the list grows to six.
     */
    public void refresh() {
        setupReplays();

        // runOnUiThread runs the action at once when already on the UI thread, as it is when
        // called from update. A detached fragment skips rebinding but still keeps the reloaded
        // list.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mViewHolder != null) {
                        setupBinding(mViewHolder, GridItem.DescriptorType.REPLAY);
                    }
                }
            });
        }
    }

    /**
     * Casts the clicked view to a vignette and its grid item to a Recording, so this listener must
     * only be attached to slots bound with recordings.
     */
    private View.OnClickListener mOnVignetteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VignetteProgrammeView vignette = (VignetteProgrammeView) v;
            Recording recording = (Recording) vignette.getGridItem();
            Intent intent = SeriesCardActivity.makeIntent(getContext(), recording.getWrappedProgram());
            startActivity(intent);
        }
    };

    /**
     * Opens the full replay screen.
     */
    private View.OnClickListener mOnAllReplayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = ReplayActivity.makeIntent(getContext());
            startActivity(intent);
        }
    };

    /**
     * Fields stay null for the views a layout case did not look up. allRecordingsButton is used
     * only in onCreateView, to hide it.
     */
    private static class ViewHolder {
        public VignetteProgrammeView programme1;
        public VignetteProgrammeView programme2;
        public VignetteProgrammeView programme3;
        public VignetteProgrammeView programme4;
        public VignetteProgrammeView programme5;
        public RelativeLayout allRecordingsButton;
        public RelativeLayout allReplayButton;
        public TextView onlyOneText;
        public TextView onlyOneTitle;

    }

}
