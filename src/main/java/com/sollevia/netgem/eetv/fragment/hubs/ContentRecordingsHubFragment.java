/*
 * Shows up to five of the user's recordings as tiles in a hub, plus a button to the full
 * recordings list. Recordings come from the manager's unique list with hidden ones filtered out.
 * Their count picks a tablet or phone layout and which tile fields get looked up, so a tile
 * missing from the layout stays null. onActivityCreated binds through setupBinding and subscribes
 * to the recordings observable. Each notification refetches and rebinds on the UI thread, where
 * bindSlot also hides tiles left over when the list shrinks; onDestroyView unsubscribes and clears
 * the holder, which the posted rebind checks first.
 */
package com.sollevia.netgem.eetv.fragment.hubs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.RecordingsActivity;
import com.sollevia.netgem.eetv.activity.SeriesCardActivity;
import com.sollevia.netgem.eetv.core.helper.RecordingHelper;
import com.sollevia.netgem.eetv.core.manager.RecordingsManager;
import com.sollevia.netgem.eetv.core.model.GridItem;
import com.sollevia.netgem.eetv.core.model.Recording;
import com.sollevia.netgem.eetv.fragment.BaseFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.widget.VignetteProgrammeView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ContentRecordingsHubFragment extends BaseFragment implements Observer {

    /**
     * A field stays null unless the case for the current recording count looks it up; setupBinding
     * and bindSlot use that null to skip the slot.
     */
    private static class ViewHolder {
        VignetteProgrammeView programme1;
        VignetteProgrammeView programme2;
        VignetteProgrammeView programme3;
        VignetteProgrammeView programme4;
        VignetteProgrammeView programme5;
        RelativeLayout allReplayButton;
        RelativeLayout allRecordingsButton;
        TextView buttonText;
    }

    private ViewHolder mViewHolder;
    /**
     * Filtered list that tile k draws from at index k; refresh replaces it only while the view
     * exists.
     */
    private List<Recording> mRecordings;

    public static ContentRecordingsHubFragment newInstance() {
        return new ContentRecordingsHubFragment();
    }

    /* *******************************************************************************************
     *	#LIFECYCLE
     **********************************************************************************************/
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched before onCreateView because its size picks the layout and the slots.
        mRecordings = RecordingHelper.filterOutHiddenRecordings(RecordingsManager.INSTANCE.getUniqueRecordings());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mViewHolder = new ViewHolder();
        View rootView;

        // For example, a tablet with 3 recordings inflates the 2_3_4 layout and looks up
        // programme1 to programme3 and the button, so programme4 and programme5 stay null. A phone
        // with 6 recordings inflates 4_plus and looks up four tiles, so only the first four
        // recordings appear.
        if (AppManager.getInstance().isTablet()) {
            // inflate tablet layout for number of recordings we have to display
            switch (mRecordings.size()) {
                case 0:
                    // With no recordings no view is returned and every holder field stays null, so
                    // setupBinding binds nothing.
                    rootView = null;
                    break;
                case 1:
                    // The single-item layout looks up no all-recordings button, so setupBinding
                    // attaches no listener to one.
                    rootView = inflater.inflate(R.layout.recordings_replay_hub_1_item, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_1);
                    break;
                case 2:
                    rootView = inflater.inflate(R.layout.recordings_replay_hubs_2_3_4_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_2);
                    mViewHolder.allRecordingsButton = (RelativeLayout) rootView.findViewById(R.id.all_recordings_button);
                    break;
                case 3:
                    rootView = inflater.inflate(R.layout.recordings_replay_hubs_2_3_4_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_2);
                    mViewHolder.programme3 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_3);
                    mViewHolder.allRecordingsButton = (RelativeLayout) rootView.findViewById(R.id.all_recordings_button);
                    break;
                case 4:
                    rootView = inflater.inflate(R.layout.recordings_replay_hubs_2_3_4_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_2);
                    mViewHolder.programme3 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_3);
                    mViewHolder.programme4 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_4);
                    mViewHolder.allRecordingsButton = (RelativeLayout) rootView.findViewById(R.id.all_recordings_button);
                    break;
                default:
                    rootView = inflater.inflate(R.layout.recordings_replay_hubs_5_plus_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_2);
                    mViewHolder.programme3 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_3);
                    mViewHolder.programme4 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_4);
                    mViewHolder.programme5 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_5);
                    mViewHolder.allRecordingsButton = (RelativeLayout) rootView.findViewById(R.id.all_recordings_button);
                    break;
            }
        } else {
            // inflate phone layout for number of recordings we have to display
            switch (mRecordings.size()) {
                case 0:
                    rootView = null;
                    break;
                case 1:
                    rootView = inflater.inflate(R.layout.recordings_replay_hub_1_item, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_1);
                    break;
                case 2:
                    rootView = inflater.inflate(R.layout.recordings_replay_hubs_2_3_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_2);
                    mViewHolder.allRecordingsButton = (RelativeLayout) rootView.findViewById(R.id.all_recordings_button);
                    break;
                case 3:
                    rootView = inflater.inflate(R.layout.recordings_replay_hubs_2_3_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_2);
                    mViewHolder.programme3 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_3);
                    mViewHolder.allRecordingsButton = (RelativeLayout) rootView.findViewById(R.id.all_recordings_button);
                    break;
                default:
                    rootView = inflater.inflate(R.layout.recordings_replay_hubs_4_plus_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_2);
                    mViewHolder.programme3 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_3);
                    mViewHolder.programme4 = (VignetteProgrammeView) rootView.findViewById(R.id.programme_4);
                    mViewHolder.allRecordingsButton = (RelativeLayout) rootView.findViewById(R.id.all_recordings_button);
                    break;
            }
        }

        // The first tile gets the larger corner icon and the font size for the corner amount.
        if (null != mViewHolder.programme1) {
            mViewHolder.programme1.setTopCornerItemSize(getResources().getDimensionPixelSize(R.dimen.medium_icon));
            mViewHolder.programme1.setTopCornerFontSize(getResources().getDimensionPixelSize(R.dimen.programme_vignette_view_amount_size));
        }
        // Skipped when no view was inflated for an empty list.
        if (rootView != null) {
            mViewHolder.allReplayButton = (RelativeLayout) rootView.findViewById(R.id.all_replay_button);
            mViewHolder.buttonText = (TextView) rootView.findViewById(R.id.button_text);
            // When the layout has a replay button, it is hidden and the all-recordings button is
            // shown instead.
            if (null != mViewHolder.allReplayButton) {
                mViewHolder.allReplayButton.setVisibility(View.GONE);
                mViewHolder.allRecordingsButton.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Binds before subscribing, so the first notification rebinds views that are already
        // filled.
        setupBinding(mViewHolder, GridItem.DescriptorType.RECORDING);
        RecordingsManager.INSTANCE.getRecordingsObservable().addObserver(this);
    }

    /* *******************************************************************************************
     *	#TEAR_DOWN_LIFECYCLE
     **********************************************************************************************/
    @Override
    public void onDestroyView() {
        // Unsubscribed before the holder is cleared; a rebind already posted returns on the null
        // holder.
        RecordingsManager.INSTANCE.getRecordingsObservable().deleteObserver(this);
        mViewHolder = null;
        super.onDestroyView();
    }

    /* *******************************************************************************************
     *	#BINDING
     **********************************************************************************************/
    private void setupBinding(final ViewHolder viewHolder, GridItem.DescriptorType type) {
        bindSlot(viewHolder.programme1, mRecordings, 0, type, mOnVignetteClickListener);

        bindSlot(viewHolder.programme2, mRecordings, 1, type, mOnVignetteClickListener);

        bindSlot(viewHolder.programme3, mRecordings, 2, type, mOnVignetteClickListener);

        bindSlot(viewHolder.programme4, mRecordings, 3, type, mOnVignetteClickListener);

        bindSlot(viewHolder.programme5, mRecordings, 4, type, mOnVignetteClickListener);

        // Null for the single-item layout, which has no such button looked up.
        if (null != viewHolder.allRecordingsButton)
            viewHolder.allRecordingsButton.setOnClickListener(mOnAllRecordingsClickListener);
    }

    /* *******************************************************************************************
     *	#OBSERVER
     **********************************************************************************************/
    @Override
    public void update(Observable o, Object arg) {
        // The observable and its argument are ignored; every notification triggers a full refetch.
        refresh();
    }

    /**
     * The filtered list is built on the notifying thread, while the swap and the rebind run on the
     * UI thread. Unlike the live hub, an empty list still rebinds, hiding every tile. The list is
     * swapped only after the holder check, so mRecordings stays as it was once the view is gone.
     */
    public void refresh() {
        final List<Recording> recordings = RecordingHelper.filterOutHiddenRecordings(RecordingsManager.INSTANCE.getUniqueRecordings());
        if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mViewHolder) return;
                mRecordings = recordings;
                setupBinding(mViewHolder, GridItem.DescriptorType.RECORDING);
            }
        });
    }

    /* *******************************************************************************************
     *  #LISTENER
     **********************************************************************************************/
    /**
     * Binds a hub slot to the item at the index, or hides it when the list is shorter, so a slot
     * left from a longer list shows nothing and opens nothing. A null slot (not in this layout) is
     * skipped.
     */
    static void bindSlot(VignetteProgrammeView slot, List<Recording> items, int index,
                         GridItem.DescriptorType type, View.OnClickListener listener) {
        if (slot == null) return;
        // For example, if the list drops from 4 to 2, slots at indexes 2 and 3 go to the else
        // branch and lose their listener.
        if (items.size() > index) {
            slot.bind(items.get(index), type);
            slot.setOnClickListener(listener);
            slot.setVisibility(View.VISIBLE);
        } else {
            slot.setOnClickListener(null);
            // INVISIBLE rather than GONE keeps the slot's space, so the other tiles do not move.
            slot.setVisibility(View.INVISIBLE);
        }
    }

    private View.OnClickListener mOnVignetteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The casts hold because bindSlot attaches this listener only to tiles it has just
            // bound to a Recording. The series card then opens for the recording's wrapped
            // program.
            VignetteProgrammeView view = (VignetteProgrammeView) v;
            Recording recording = (Recording) view.getGridItem();

            // in case of recording - open SeriesCardActivity
            final Intent intent = SeriesCardActivity.makeIntent(getContext(), recording.getWrappedProgram());
            startActivity(intent);
        }
    };

    private View.OnClickListener mOnAllRecordingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the full recordings list.
            final Intent intent = RecordingsActivity.makeIntent(getContext());
            startActivity(intent);
        }
    };
}
