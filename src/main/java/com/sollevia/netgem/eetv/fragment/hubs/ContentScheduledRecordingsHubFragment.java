/*
 * Shows a hub tile of scheduled recordings from TimersHelper, with a layout chosen by the number
 * of recordings and whether the device is a tablet. The list is loaded in onCreate, and
 * onCreateView inflates the layout, labels the all-recordings button and binds every slot straight
 * away. While the view exists, the fragment observes TimersManager's timer observable. On each
 * notification it compares the new count with the one the layout was built for. It then either
 * replaces itself in the parent's content container with a fresh instance, or swaps in the new
 * list and rebinds the same slots.
 */
package com.sollevia.netgem.eetv.fragment.hubs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.activity.RecordingsActivity;
import com.sollevia.netgem.eetv.activity.SeriesCardActivity;
import com.sollevia.netgem.eetv.core.helper.DebugLog;
import com.sollevia.netgem.eetv.core.helper.TimersHelper;
import com.sollevia.netgem.eetv.core.manager.TimersManager;
import com.sollevia.netgem.eetv.core.model.ScheduledRecording;
import com.sollevia.netgem.eetv.fragment.BaseFragment;
import com.sollevia.netgem.eetv.manager.AppManager;
import com.sollevia.netgem.eetv.widget.VignetteProgrammeView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ContentScheduledRecordingsHubFragment extends BaseFragment implements Observer {

    /**
     * Tag given to the replacement instance when update swaps this fragment out of the parent's
     * content container.
     */
    private static final String CONTENT_TAG = "content_tag";
    /**
     * Null before onCreateView and after onDestroyView; the UI runnable in update checks it so
     * that a late notification does not bind to removed views.
     */
    private ViewHolder mViewHolder;
    /**
     * Its size at view creation fixed the layout. setupBinding reads index n for slot n+1, so the
     * list must hold at least as many items as there are non-null slots.
     */
    private List<ScheduledRecording> mScheduledRecordings;

    public static ContentScheduledRecordingsHubFragment newInstance() {
        return new ContentScheduledRecordingsHubFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which reads the size of this list.
        mScheduledRecordings = TimersHelper.getScheduledRecordings();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each case looks up exactly as many programme slots as there are items, up to five on
        // tablets and four on phones. That keeps the get calls in setupBinding in range.
        View view = null;
        mViewHolder = new ViewHolder();

        if (AppManager.getInstance().isTablet()) {
            switch (mScheduledRecordings.size()) {
                // An empty list gives a null view with every holder field null, so setupBinding
                // then sets nothing.
                case 0:
                    view = null;
                    break;
                // The single-item layout gets a title and a message about scheduled recordings. No
                // all-recordings button is looked up here, so none is shown or wired.
                case 1:
                    view = inflater.inflate(R.layout.recordings_replay_hub_1_item, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.onlyOneTitle = (TextView) view.findViewById(R.id.one_recording_title);
                    mViewHolder.onlyOneText = (TextView) view.findViewById(R.id.one_recording_text);
                    if (mViewHolder.onlyOneTitle != null) {
                        mViewHolder.onlyOneTitle.setText(R.string.scheduled_recordings);
                    }
                    if (mViewHolder.onlyOneText != null) {
                        mViewHolder.onlyOneText.setText(R.string.you_have_only_one_scheduled);
                    }
                    break;
                case 2:
                    view = inflater.inflate(R.layout.recordings_replay_hubs_2_3_4_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) view.findViewById(R.id.programme_2);
                    mViewHolder.allRecordingsButton = (RelativeLayout) view.findViewById(R.id.all_recordings_button);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.recordings_replay_hubs_2_3_4_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) view.findViewById(R.id.programme_2);
                    mViewHolder.programme3 = (VignetteProgrammeView) view.findViewById(R.id.programme_3);
                    mViewHolder.allRecordingsButton = (RelativeLayout) view.findViewById(R.id.all_recordings_button);
                    break;
                case 4:
                    view = inflater.inflate(R.layout.recordings_replay_hubs_2_3_4_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) view.findViewById(R.id.programme_2);
                    mViewHolder.programme3 = (VignetteProgrammeView) view.findViewById(R.id.programme_3);
                    mViewHolder.programme4 = (VignetteProgrammeView) view.findViewById(R.id.programme_4);
                    mViewHolder.allRecordingsButton = (RelativeLayout) view.findViewById(R.id.all_recordings_button);
                    break;
                // Five or more recordings share the five-slot layout, and later items do not
                // appear in the hub.
                default:
                    view = inflater.inflate(R.layout.recordings_replay_hubs_5_plus_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) view.findViewById(R.id.programme_2);
                    mViewHolder.programme3 = (VignetteProgrammeView) view.findViewById(R.id.programme_3);
                    mViewHolder.programme4 = (VignetteProgrammeView) view.findViewById(R.id.programme_4);
                    mViewHolder.programme5 = (VignetteProgrammeView) view.findViewById(R.id.programme_5);
                    mViewHolder.allRecordingsButton = (RelativeLayout) view.findViewById(R.id.all_recordings_button);
            }
        } else {
            switch (mScheduledRecordings.size()) {
                case 0:
                    view = null;
                    break;
                case 1:
                    view = inflater.inflate(R.layout.recordings_replay_hub_1_item, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.onlyOneTitle = (TextView) view.findViewById(R.id.one_recording_title);
                    mViewHolder.onlyOneText = (TextView) view.findViewById(R.id.one_recording_text);
                    if (mViewHolder.onlyOneTitle != null) {
                        mViewHolder.onlyOneTitle.setText(R.string.scheduled_recordings);
                    }
                    if (mViewHolder.onlyOneText != null) {
                        mViewHolder.onlyOneText.setText(R.string.you_have_only_one_scheduled);
                    }
                    break;
                case 2:
                    view = inflater.inflate(R.layout.recordings_replay_hubs_2_3_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) view.findViewById(R.id.programme_2);
                    mViewHolder.allRecordingsButton = (RelativeLayout) view.findViewById(R.id.all_recordings_button);
                    break;
                case 3:
                    view = inflater.inflate(R.layout.recordings_replay_hubs_2_3_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) view.findViewById(R.id.programme_2);
                    mViewHolder.programme3 = (VignetteProgrammeView) view.findViewById(R.id.programme_3);
                    mViewHolder.allRecordingsButton = (RelativeLayout) view.findViewById(R.id.all_recordings_button);
                    break;
                // Phones use the four-slot layout for four or more recordings.
                default:
                    view = inflater.inflate(R.layout.recordings_replay_hubs_4_plus_items, container, false);
                    mViewHolder.programme1 = (VignetteProgrammeView) view.findViewById(R.id.programme_1);
                    mViewHolder.programme2 = (VignetteProgrammeView) view.findViewById(R.id.programme_2);
                    mViewHolder.programme3 = (VignetteProgrammeView) view.findViewById(R.id.programme_3);
                    mViewHolder.programme4 = (VignetteProgrammeView) view.findViewById(R.id.programme_4);
                    mViewHolder.allRecordingsButton = (RelativeLayout) view.findViewById(R.id.all_recordings_button);
            }
        }

        // The label is only looked up when the layout provides the all-recordings button, so
        // buttonText stays null in the single-item case.
        if (view != null && mViewHolder.allRecordingsButton != null) {
            mViewHolder.buttonText = (TextView) view.findViewById(R.id.button_text);
            mViewHolder.allRecordingsButton.setVisibility(View.VISIBLE);
            mViewHolder.buttonText.setText(R.string.scheduled_recordings_button_text);
        }
        // Binding here, rather than in onActivityCreated, fills the slots before the view is
        // returned.
        setupBinding(mViewHolder);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration comes after the first binding and is undone in onDestroyView, so updates
        // reach the fragment whenever it has a view, including while it is paused.
        TimersManager.INSTANCE.getTimerObservable().addObserver(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with onActivityCreated. The holder is then cleared, so a
        // runnable already queued by update skips binding.
        TimersManager.INSTANCE.getTimerObservable().deleteObserver(this);
        mViewHolder = null;
        super.onDestroyView();
    }

    /**
     * Slot n+1 binds index n of mScheduledRecordings and gets the shared vignette listener. Null
     * slots are skipped, so the layout choice alone decides which indexes are read.
     */
    private void setupBinding(ViewHolder viewHolder) {
        if (viewHolder.programme1 != null) {
            viewHolder.programme1.bind(mScheduledRecordings.get(0));
            viewHolder.programme1.setOnClickListener(mOnVignetteClickListener);
        }
        if (viewHolder.programme2 != null) {
            viewHolder.programme2.bind(mScheduledRecordings.get(1));
            viewHolder.programme2.setOnClickListener(mOnVignetteClickListener);
        }
        if (viewHolder.programme3 != null) {
            viewHolder.programme3.bind(mScheduledRecordings.get(2));
            viewHolder.programme3.setOnClickListener(mOnVignetteClickListener);
        }

        if (viewHolder.programme4 != null) {
            viewHolder.programme4.bind(mScheduledRecordings.get(3));
            viewHolder.programme4.setOnClickListener(mOnVignetteClickListener);
        }
        if (viewHolder.programme5 != null) {
            viewHolder.programme5.bind(mScheduledRecordings.get(4));
            viewHolder.programme5.setOnClickListener(mOnVignetteClickListener);
        }

        if (viewHolder.allRecordingsButton != null) {
            viewHolder.allRecordingsButton.setOnClickListener(mOnAllRecordingsClickListener);
        }
    }

    /**
     * Runs on whichever thread notifies. The old size comes from the list last bound, which always
     * gives the same layout as the one on screen.
     */
    @Override
    public void update(Observable o, Object arg) {
        DebugLog.d("Update scheduled");
        int currentHubSize = mScheduledRecordings.size();
        final List<ScheduledRecording> scheduledRecordings = TimersHelper.getScheduledRecordings();

        // A count that needs a different layout rebuilds the hub by replacing this fragment in the
        // parent's child fragment manager under CONTENT_TAG. commitAllowingStateLoss lets the
        // commit go through even after the activity state has been saved.
        if (needsRedraw(currentHubSize, scheduledRecordings.size())) {
            FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
            ft.replace(R.id.content_container, ContentScheduledRecordingsHubFragment.newInstance(), CONTENT_TAG);
            ft.commitAllowingStateLoss();
        } else {
            // In the same-layout case, the new list is swapped in on the UI thread and the
            // existing slots are rebound. Nothing happens while the fragment is detached.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mViewHolder != null) {
                            // The swap happens inside the runnable, after the holder check, so
                            // mScheduledRecordings only changes while a holder exists to match it.
                            mScheduledRecordings = scheduledRecordings;
                            setupBinding(mViewHolder);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns false only when the new count keeps the same slots: equal counts from 1 to 4, or
     * both counts at 5 or more. For example, 3 to 3 keeps the view, while 3 to 4 or 6 to 4
     * rebuilds it. A change from 6 to 5 keeps it, and a current count of 0 always rebuilds.
     */
    private boolean needsRedraw(int currentHubSize, int mScheduledRecordingsSize) {
        boolean needsRedraw = true;
        switch (currentHubSize) {
            case 1:
            case 2:
            case 3:
            case 4:
                if (mScheduledRecordingsSize == currentHubSize) {
                    needsRedraw = false;
                }
                break;
            default:
                if (currentHubSize >= 5 && mScheduledRecordingsSize >= 5) {
                    needsRedraw = false;
                }
                break;
        }
        return needsRedraw;
    }

    /**
     * Opens the series card for the wrapped program of the tapped vignette's grid item.
     */
    private View.OnClickListener mOnVignetteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            VignetteProgrammeView vignette = (VignetteProgrammeView) v;
            startActivity(SeriesCardActivity.makeIntent(getContext(), vignette.getGridItem().getWrappedProgram()));
        }
    };

    /**
     * Opens the recordings screen, passing true to makeIntent.
     */
    private View.OnClickListener mOnAllRecordingsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(RecordingsActivity.makeIntent(getContext(), true));
        }
    };

    /**
     * setupBinding skips the fields that onCreateView's layout case left null. buttonText is only
     * set when allRecordingsButton exists.
     */
    private static class ViewHolder {
        public VignetteProgrammeView programme1;
        public VignetteProgrammeView programme2;
        public VignetteProgrammeView programme3;
        public VignetteProgrammeView programme4;
        public VignetteProgrammeView programme5;

        public RelativeLayout allRecordingsButton;

        public TextView buttonText;
        public TextView onlyOneText;
        public TextView onlyOneTitle;

    }

}
