/*
 * Shows an anchored popup in which the user steps through audio and subtitle tracks with left and
 * right arrows, and reports each change to the fragment that opened it. newInstance packs the
 * track lists, preselected items, the anchor's rectangle and a precomputed screen location into
 * the arguments; onCreate unpacks them and turns the preselected items into list positions.
 * createView caches the views in a ViewHolder, and onActivityCreated wires the arrows, places the
 * pointer arrow and calls refreshViews. refreshViews derives every arrow's visibility and each
 * label from the two positions. Each click moves a position, notifies the listener and refreshes
 * again.
 */
package com.sollevia.netgem.eetv.fragment.dialogs;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.application.EETVApplication;
import com.sollevia.netgem.eetv.core.network.box.response.LanguageInterface;
import com.sollevia.netgem.eetv.fragment.ButtonsFragment;
import com.sollevia.netgem.eetv.helper.AnchoredDialogArrowPositioner;
import com.sollevia.netgem.eetv.util.TrackTitleConverter;
import com.sollevia.netgem.eetv.util.ViewUtils;
import com.sollevia.netgem.eetv.widget.ToolsButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Show dialog with Audio and Subtitle Tracks
 */
public class TrackOptionsDialogFragment<P1 extends LanguageInterface, P2 extends LanguageInterface> extends AbstractAnchoredDialogFragment {

    /**
     * Argument keys written in newInstance and read back in onCreate, so each pair must stay
     * identical for the values to survive recreation.
     */
    private static final String ARG_LIST_AUDIO = "ARG_LIST_AUDIO";
    private static final String ARG_LIST_SUBTITLES = "ARG_LIST_SUBTITLES";
    private static final String ARG_LOCATION = "ARG_LOCATION";
    private static final String ARG_ANCHORED_SIZE = "ARG_ANCHORED_SIZE";
    private static final String ARG_SELECTED_AUDIO_ITEM = "ARG_SELECTED_AUDIO_ITEM";
    private static final String ARG_SELECTED_SUBTITLE_ITEM = "ARG_SELECTED_SUBTITLE_ITEM";
    public static final String TAG = "TrackOptionsDialogFragment";
    /**
     * Static, so it is shared by every instance; it is set when a dialog is anchored on a
     * ToolsButton and cleared once an onDestroyView has reset the tools button state.
     */
    private static boolean isToolsButtonPressed = false;

    /**
     * Both lists come from the arguments and may be null; a null or empty list hides its whole row
     * in refreshViews.
     */
    private List<P1> mAudioTracks;
    private List<P2> mSubtitleTracks;
    private ViewHolder mViewHolder;
    private Point mLocation;
    /**
     * Valid range is 0 to audio size minus 1, and it starts at 0 when nothing was preselected.
     */
    private int mSelectedAudioTrackPosition = 0;
    /**
     * Valid range is -1 to subtitle size minus 1, where -1 stands for "no subtitles" and is shown
     * with the none string.
     */
    private int mSelectedSubtitleTrackPosition = 0;
    /**
     * Global visible rectangle of the anchor view, used only to place the pointer arrow under or
     * over it.
     */
    private Rect mAnchoredViewSize;
    // Shown in the child fragment manager of the fragment it reports to, which support library 28 refuses as a target
    private Fragment mTargetFragment;

    /**
     * Keeps the target only in this field and does not call super, so the framework's own target
     * slot stays empty.
     */
    @Override
    public void setTargetFragment(Fragment fragment, int requestCode) {
        mTargetFragment = fragment;
    }

    /**
     * Returns a new instance of {@link TrackOptionsDialogFragment} to be shown.
     *
     * @param targetFragment {@link Fragment} that will be noticed with track selections
     * @param anchorView     {@link View} being anchor for this dialog
     * @param width          not used
     * @param height         not used
     * @param audioItems     list of audio tracks
     * @param subtitleItems  list of subtitle tracks
     * @param selectedAudioItem  preselected audio track
     * @param selectedSubtitleItem  preselected subtitle track
     * @return the new dialog instance
     */
    public static <P1 extends LanguageInterface, P2 extends LanguageInterface, K extends Fragment> TrackOptionsDialogFragment newInstance(K targetFragment, View anchorView,
                                                                                                                                         int width, int height,
                                                                                                                                         List<P1> audioItems,
                                                                                                                                         List<P2> subtitleItems,
                                                                                                                                         P1 selectedAudioItem,
                                                                                                                                         P2 selectedSubtitleItem) {
        // The target is stored before arguments are built; onTrackSelected later casts it, so it
        // must implement OnTrackSelectedListener.
        TrackOptionsDialogFragment fragment = new TrackOptionsDialogFragment();
        fragment.setTargetFragment(targetFragment, 0);

        // Only a ToolsButton anchor raises the shared flag, which makes onDestroyView reset the
        // tools buttons on the target.
        if (anchorView instanceof ToolsButton) {
            isToolsButtonPressed = true;
        }

        Bundle args = new Bundle();
        Rect anchoredSize = new Rect();
        // Fills anchoredSize with the anchor's unclipped area in root coordinates; an off-screen
        // anchor leaves an empty rectangle.
        anchorView.getGlobalVisibleRect(anchoredSize);

        // The height passed here follows the same rule as getDialogHeight, so the computed
        // location matches the size the dialog is drawn at: with 2 audio and 3 subtitle tracks the
        // full height is used, with 2 audio and no subtitles the semi height.
        args.putParcelable(ARG_LOCATION, computeTopAlignCenterLocation(anchorView, EETVApplication.getContext().getResources().getDimensionPixelSize(R.dimen.tracks_dialog_width),
                (audioItems != null && !audioItems.isEmpty() && subtitleItems != null && !subtitleItems.isEmpty()) ? EETVApplication.getContext().getResources().getDimensionPixelSize(R.dimen.tracks_dialog_full_height)
                        : EETVApplication.getContext().getResources().getDimensionPixelSize(R.dimen.tracks_dialog_semi_height)));
        args.putParcelable(ARG_ANCHORED_SIZE, anchoredSize);
        // The raw cast requires both lists to be ArrayList instances of Parcelable items; a null
        // list passes through and later hides its row.
        args.putParcelableArrayList(ARG_LIST_AUDIO, (ArrayList) audioItems);
        args.putParcelableArrayList(ARG_LIST_SUBTITLES, (ArrayList) subtitleItems);
        // These are null when the short overload is used, which leads onCreate to keep audio at 0
        // and set subtitles to none.
        args.putParcelable(ARG_SELECTED_AUDIO_ITEM, selectedAudioItem);
        args.putParcelable(ARG_SELECTED_SUBTITLE_ITEM, selectedSubtitleItem);
        fragment.setArguments(args);

        return fragment;
    }

    public static <P1 extends LanguageInterface, P2 extends LanguageInterface, K extends Fragment> TrackOptionsDialogFragment newInstance(K targetFragment, View anchorView,
                                                                                                                                         int width, int height,
                                                                                                                                         List<P1> audioItems,
                                                                                                                                         List<P2> subtitleItems) {
        return newInstance(targetFragment, anchorView, width, height, audioItems, subtitleItems, null, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mTargetFragment == null) {
            // After recreation the plain field is empty; the fragment it reports to is its parent.
            mTargetFragment = getParentFragment();
        }
        // Arguments are always set by newInstance, so they are read here without a null check on
        // the Bundle.
        mLocation = getArguments().getParcelable(ARG_LOCATION);
        mAudioTracks = getArguments().getParcelableArrayList(ARG_LIST_AUDIO);
        mSubtitleTracks = getArguments().getParcelableArrayList(ARG_LIST_SUBTITLES);
        mAnchoredViewSize = getArguments().getParcelable(ARG_ANCHORED_SIZE);

        LanguageInterface selectedAudioTrack = getArguments().getParcelable(ARG_SELECTED_AUDIO_ITEM);
        LanguageInterface selectedSubtitleTrack = getArguments().getParcelable(ARG_SELECTED_SUBTITLE_ITEM);

        // indexOf matches by equals on the unparcelled copy; a track not found gives -1, which
        // Math.max turns into 0, so with 3 tracks and an unknown selection the first track is
        // shown.
        if (selectedAudioTrack != null && mAudioTracks != null) {
            mSelectedAudioTrackPosition = Math.max(mAudioTracks.indexOf(selectedAudioTrack), 0);
        }
        // Without a preselected subtitle the position becomes -1, so the dialog opens on "none"
        // rather than on the first subtitle.
        if (selectedSubtitleTrack != null) {
            mSelectedSubtitleTrackPosition = Math.max(mSubtitleTracks.indexOf(selectedSubtitleTrack), 0);
        } else {
            mSelectedSubtitleTrackPosition = -1;
        }
    }

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.track_options_dialog_fragment, container, false);

        // The holder keeps the looked-up views for the click listeners and refreshViews, and is
        // dropped again in onDestroyView.
        mViewHolder = new ViewHolder();
        mViewHolder.audioTracksContainer = view.findViewById(R.id.audio_tracks_container);
        mViewHolder.subtitleTracksContainer = view.findViewById(R.id.subtitles_tracks_container);
        mViewHolder.currentAudioTrack = (TextView) view.findViewById(R.id.current_audio_track);
        mViewHolder.currentSubtitleTrack = (TextView) view.findViewById(R.id.current_subtitle_track);
        mViewHolder.audioTracksLeftArrow = view.findViewById(R.id.audio_tracks_left_button);
        mViewHolder.audioTracksRightArrow = view.findViewById(R.id.audio_tracks_right_button);
        mViewHolder.subtitleTracksLeftArrow = view.findViewById(R.id.subtitles_tracks_left_button);
        mViewHolder.subtitleTracksRightArrow = view.findViewById(R.id.subtitles_tracks_right_button);
        mViewHolder.bottomArrow = view.findViewById(R.id.dialog_edge);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are attached here rather than in createView, after the view holder is filled
        // and the positions were read in onCreate.
        mViewHolder.audioTracksLeftArrow.setOnClickListener(mOnAudioTrackLeftButtonClick);
        mViewHolder.audioTracksRightArrow.setOnClickListener(mOnAudioTrackRightButtonClick);
        mViewHolder.subtitleTracksLeftArrow.setOnClickListener(mOnSubtitleTrackLeftButtonClick);
        mViewHolder.subtitleTracksRightArrow.setOnClickListener(mOnSubtitleTrackRightButtonClick);

        // Places the edge arrow so it points at the anchor, using the anchor rectangle, the
        // dialog's top-left point, its width and the screen size.
        AnchoredDialogArrowPositioner.positionHorizontalArrowIndicator(mViewHolder.bottomArrow, mAnchoredViewSize, mLocation, getDialogWidth(), ViewUtils.getScreenSize(getActivity()));

        refreshViews();
    }

    /**
     * Recomputes both rows from the current positions alone, so it can be called after any
     * position change without extra state.
     */
    private void refreshViews() {
        if (mAudioTracks != null && !mAudioTracks.isEmpty() && mAudioTracks.size() > 0) {
            // Arrow visibility encodes the bounds: with 3 tracks, position 0 hides the left arrow
            // and position 2 hides the right one, and the click handlers rely on this.
            mViewHolder.audioTracksLeftArrow.setVisibility(mSelectedAudioTrackPosition > 0 ? View.VISIBLE : View.INVISIBLE);
            mViewHolder.audioTracksRightArrow.setVisibility(mSelectedAudioTrackPosition < mAudioTracks.size() - 1 ? View.VISIBLE : View.INVISIBLE);
            mViewHolder.currentAudioTrack.setText(TrackTitleConverter.convertSquadeoTrackTitle(mAudioTracks.get(mSelectedAudioTrackPosition).getTitle()));
            mViewHolder.audioTracksContainer.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.audioTracksContainer.setVisibility(View.GONE);
        }

        if (mSubtitleTracks != null && !mSubtitleTracks.isEmpty()) {
            // The left subtitle arrow stays visible down to position 0 so the user can step back
            // to -1; with 2 subtitles, -1 shows none with only the right arrow, and 1 shows only
            // the left arrow.
            mViewHolder.subtitleTracksLeftArrow.setVisibility(mSelectedSubtitleTrackPosition > -1 ? View.VISIBLE : View.INVISIBLE);
            mViewHolder.subtitleTracksRightArrow.setVisibility(mSelectedSubtitleTrackPosition < mSubtitleTracks.size() - 1 ? View.VISIBLE : View.INVISIBLE);
            if (mSelectedSubtitleTrackPosition == -1) {
                mViewHolder.currentSubtitleTrack.setText(getString(R.string.none));
            } else {
                mViewHolder.currentSubtitleTrack.setText(TrackTitleConverter.convertSquadeoTrackTitle(mSubtitleTracks.get(mSelectedSubtitleTrackPosition).getTitle()));
            }
            mViewHolder.subtitleTracksContainer.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.subtitleTracksContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected Point getLocation() {
        // Returns the point computed once in newInstance from the anchor; it is not recomputed
        // when the dialog is shown again.
        return mLocation;
    }

    @Override
    protected int getDialogWidth() {
        // Same dimension newInstance used for the location, so the arrow positioning and the
        // layout agree on the width.
        return getResources().getDimensionPixelSize(R.dimen.tracks_dialog_width);
    }

    @Override
    protected int getDialogHeight() {
        // Full height only when both lists have at least one track, since then both rows are
        // visible; otherwise one row fits in the semi height.
        return getResources().getDimensionPixelSize(mAudioTracks != null && mAudioTracks.size() > 0 && mSubtitleTracks != null && mSubtitleTracks.size() > 0 ? R.dimen.tracks_dialog_full_height : R.dimen.tracks_dialog_semi_height);
    }

    @Override
    public void onDestroyView() {
        // Cleared first so no listener keeps using views that are being torn down.
        mViewHolder = null;

        // Because the flag is static, the first dialog destroyed after any ToolsButton-anchored
        // dialog consumes it, and its target must then be a ButtonsFragment for the cast to hold.
        if (isToolsButtonPressed) {
            isToolsButtonPressed = false;
            ((ButtonsFragment) this.mTargetFragment).setToolsEnabledButtonState();
        }

        super.onDestroyView();
    }

    private View.OnClickListener mOnAudioTrackLeftButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Acting only when the arrow is visible keeps the index in range, because refreshViews
            // hides an arrow exactly when a step in that direction would leave the list.
            if (mViewHolder.audioTracksLeftArrow.getVisibility() == View.VISIBLE) {
                mSelectedAudioTrackPosition--;
                // The listener is told before the views refresh, so it sees the new track even
                // though the labels still show the old one.
                onTrackSelected(mAudioTracks.get(mSelectedAudioTrackPosition));
                refreshViews();
            }
        }
    };

    private View.OnClickListener mOnAudioTrackRightButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mViewHolder.audioTracksRightArrow.getVisibility() == View.VISIBLE) {
                mSelectedAudioTrackPosition++;
                onTrackSelected(mAudioTracks.get(mSelectedAudioTrackPosition));
                refreshViews();
            }
        }
    };

    private View.OnClickListener mOnSubtitleTrackLeftButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mViewHolder.subtitleTracksLeftArrow.getVisibility() == View.VISIBLE) {
                // Stepping left from 0 reaches -1, which is not a list index, so that case reports
                // null instead of a track.
                mSelectedSubtitleTrackPosition--;
                if (mSelectedSubtitleTrackPosition >= 0) {
                    onTrackSelected(mSubtitleTracks.get(mSelectedSubtitleTrackPosition));
                } else {
                    // A null selection tells the listener that subtitles were switched off.
                    onTrackSelected(null);
                }

                refreshViews();
            }
        }
    };

    private View.OnClickListener mOnSubtitleTrackRightButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No lower check is needed after the increment, since the visible right arrow
            // guarantees the position is below size minus 1, and -1 becomes 0.
            if (mViewHolder.subtitleTracksRightArrow.getVisibility() == View.VISIBLE) {
                mSelectedSubtitleTrackPosition++;
                onTrackSelected(mSubtitleTracks.get(mSelectedSubtitleTrackPosition));
                refreshViews();
            }
        }
    };

    /**
     * Both audio and subtitle changes go through this one callback; the listener tells them apart
     * only by the track object or null.
     */
    private void onTrackSelected(LanguageInterface selectedTrack) {
        ((OnTrackSelectedListener) mTargetFragment).onTrackSelected(selectedTrack);
    }

    /**
     * The fragment given as target must implement this, since every track change is delivered
     * through a cast to it.
     */
    public interface OnTrackSelectedListener {
        void onTrackSelected(LanguageInterface selectedTrack);
    }

    /**
     * Holds the views found in createView so lookups run once per view creation.
     */
    private static class ViewHolder {
        private View audioTracksContainer;
        private View subtitleTracksContainer;
        private TextView currentAudioTrack;
        private TextView currentSubtitleTrack;
        private View audioTracksLeftArrow;
        private View audioTracksRightArrow;
        private View subtitleTracksLeftArrow;
        private View subtitleTracksRightArrow;
        private View bottomArrow;
    }

}
