/*
 * Footer for the local media player, showing the current item's display name and date taken,
 * previous and next buttons, and a child ButtonsFragment. The hosting code moves the position with
 * updateSession. refreshUi redraws only while a view exists, so values set earlier are shown from
 * onActivityCreated. Previous and next taps are passed to the LocalMediaEventListener, and the
 * same listener is handed to the ButtonsFragment when it is first added.
 */
package com.sollevia.netgem.eetv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.model.LocalMedia;
import com.sollevia.netgem.eetv.core.util.DateUtil;
import com.sollevia.netgem.eetv.widget.CustomSeekbar;

public class LocalMediaPlayerBaseFooterFragment extends BaseFragment implements CustomSeekbar.OnSeekEnd {

    public final static String TAG = LocalMediaPlayerBaseFooterFragment.class.getSimpleName();
    private static final String ARG_LOCAL_MEDIA = "ARG_LOCAL_MEDIA";
    private static final String ARG_SELECTED_INDEX = "ARG_SELECTED_INDEX";
    private static final String ARG_LOCAL_MEDIA_NUMBER = "ARG_LOCAL_MEDIA_NUMBER";
    private static final String ARG_LOCAL_MEDIA_LISTENER = "ARG_LOCAL_MEDIA_LISTENER";

    /**
     * Index of the first item, where the previous button is hidden.
     */
    private static final int ZERO = 0;

    private ViewHolder mViewHolder;
    private LocalMedia mLocalMedia;
    /**
     * Zero-based position of the current item among localMediaNumber items.
     */
    private int selectedIndex;
    private int localMediaNumber;
    /**
     * The listener is held per instance and is not stored in the arguments Bundle. After
     * recreation it is taken from the parent fragment or activity when either implements it.
     */
    private LocalMediaEventListener listener;

    public static LocalMediaPlayerBaseFooterFragment newInstance(LocalMedia localMedia, int selectedModuleIndex, int nbLocalMedia, LocalMediaEventListener listener) {
        LocalMediaPlayerBaseFooterFragment fragment = new LocalMediaPlayerBaseFooterFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_LOCAL_MEDIA, localMedia);
        args.putInt(ARG_SELECTED_INDEX, selectedModuleIndex);
        args.putInt(ARG_LOCAL_MEDIA_NUMBER, nbLocalMedia);
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    public LocalMediaPlayerBaseFooterFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalMedia = getArguments().getParcelable(ARG_LOCAL_MEDIA);
        selectedIndex = getArguments().getInt(ARG_SELECTED_INDEX);
        localMediaNumber = getArguments().getInt(ARG_LOCAL_MEDIA_NUMBER);
        // The fallback runs only when no listener came from newInstance, and the parent fragment
        // is checked before the activity. If neither implements the interface, the listener stays
        // null and the previous and next taps do nothing.
        if (listener == null) {
            if (getParentFragment() instanceof LocalMediaEventListener) {
                listener = (LocalMediaEventListener) getParentFragment();
            } else if (getActivity() instanceof LocalMediaEventListener) {
                listener = (LocalMediaEventListener) getActivity();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.local_media_player_base_footer, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.title = (TextView) v.findViewById(R.id.program_title);
        mViewHolder.time = (TextView) v.findViewById(R.id.program_time_range);
        mViewHolder.previous = (TextView) v.findViewById(R.id.local_media_player_previous_btn);
        mViewHolder.next = (TextView) v.findViewById(R.id.local_media_player_next_btn);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation the child fragment manager restores the ButtonsFragment, so it is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.buttons_fragment_container, ButtonsFragment.newInstance(ButtonsFragment.ButtonsLocation.LOCAL_MEDIA_PLAYER_FOOTER, listener)).commit();
        }
        mViewHolder.previous.setOnClickListener(mOnPreviousBtnClickListener);
        mViewHolder.next.setOnClickListener(mOnNextBtnClickListener);
        // Shows any values stored by updateSession before the view existed.
        refreshUi();
    }

    @Override
    public void onDestroyView() {
        mViewHolder = null;
        super.onDestroyView();
    }

    /**
     * Safe to call without a view, since the values are kept and shown once onActivityCreated runs
     * refreshUi.
     */
    public void updateSession(LocalMedia localMedia, int selectedIndex, int localMediaNumber) {
        this.mLocalMedia = localMedia;
        this.selectedIndex = selectedIndex;
        this.localMediaNumber = localMediaNumber;
        refreshUi();
    }

    private void refreshUi() {
        if (mViewHolder != null && mLocalMedia != null) {
            mViewHolder.title.setText(mLocalMedia.getDisplayName());
            mViewHolder.time.setText(DateUtil.dateFormatLocalContent.format(mLocalMedia.getDateTaken()));
            // With 5 items, index 0 hides previous and index 4 hides next. With 1 item both are
            // hidden. With 0 items the last index is -1, so next stays visible.
            if (selectedIndex == ZERO) {
                mViewHolder.previous.setVisibility(View.GONE);
            } else {
                mViewHolder.previous.setVisibility(View.VISIBLE);
            }
            if (selectedIndex == localMediaNumber - 1) {
                mViewHolder.next.setVisibility(View.GONE);
            } else {
                mViewHolder.next.setVisibility(View.VISIBLE);
            }
            // This can be null, for example straight after the commit in onActivityCreated,
            // because commit is scheduled and not run at once.
            ButtonsFragment fragment = (ButtonsFragment) getChildFragmentManager().findFragmentById(R.id.buttons_fragment_container);
            if (fragment != null) {
                fragment.refreshWithBoxProgram();
            }
        }
    }

    private View.OnClickListener mOnPreviousBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onPreviousPressed();
            }
        }
    };

    private View.OnClickListener mOnNextBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onNextPressed();
            }
        }
    };

    /**
     * Views found in onCreateView; the holder is null after onDestroyView, which the guard in
     * refreshUi depends on.
     */
    private static class ViewHolder {
        TextView title;
        TextView time;
        TextView previous;
        TextView next;
    }


    @Override
    public void seekEnded(long datetime) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Needs the ButtonsFragment to be present in the container already; the answer comes entirely
     * from it.
     */
    public boolean isFlickOptionDialogShow() {
        ButtonsFragment fragment = (ButtonsFragment) getChildFragmentManager().findFragmentById(R.id.buttons_fragment_container);
        return fragment.isFlickOptionDialogShow();
    }
}
