/*
 * Builds one radio-style list of audio tracks and subtitle tracks, each group led by a header row,
 * and remembers one chosen index per group. The constructor works out where the two headers fall
 * and finds the indexes of the preselected tracks. getItemViewType and onBindViewHolder then turn
 * a list position into a header, an audio index or a subtitle index using those header positions.
 * Tapping a track stores its index, rebinds the row that was checked before and passes the track
 * to the listener.
 */
package com.sollevia.netgem.eetv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sollevia.netgem.eetv.R;
import com.sollevia.netgem.eetv.core.network.box.response.LanguageInterface;

import java.util.List;

public class TracksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter positions of the two header rows. The audio header becomes -1 when there are no
     * audio tracks, so no position matches it.
     */
    private int mPosition_header_audio = 0;
    private int mPosition_header_subtitles = 0;
    private final static int TYPE_HEADER_AUDIO = 0;
    private final static int TYPE_HEADER_SUBTITLES = 2;
    private final static int TYPE_CONTENT_AUDIO = 3;
    private final static int TYPE_CONTENT_SUBTITLES = 4;
    private LayoutInflater mInflater;
    private OnTrackItemSelectedListener mListener;
    /**
     * Indexes into the track lists, not adapter positions. Both stay 0 when nothing is preselected
     * or the given track isn't in its list.
     */
    private int mSelectedIndexAudio = 0;
    private int mSelectedIndexSubtitle = 0;
    List<? extends LanguageInterface> mSubtitleList;
    List<? extends LanguageInterface> mAudioTrackList;


    public interface OnTrackItemSelectedListener {
        void OnTrackItemSelected(LanguageInterface track);
    }

    public TracksAdapter(Context ctx, List<? extends LanguageInterface> audioTrackList, List<? extends LanguageInterface> subtitleList, OnTrackItemSelectedListener listener, LanguageInterface selectedAudioTrack, LanguageInterface selectedSubtitleTrack) {
        mInflater = LayoutInflater.from(ctx);
        mAudioTrackList = audioTrackList;
        mSubtitleList = subtitleList;
        // Audio count + 1, or 0 with no audio header row when the audio list is empty.
        mPosition_header_audio = mAudioTrackList.isEmpty() ? -1 : 0;
        // Example: 2 audio tracks give audio header 0, audio rows 1 and 2 and subtitle header 3.
        // No audio tracks give -1 and 0, so the subtitle header becomes the first row.
        mPosition_header_subtitles = mAudioTrackList.size() + 1 + mPosition_header_audio;
        mListener = listener;
        if (selectedAudioTrack != null) {
            // indexOf compares with equals, so the preselected track is found only if it equals an
            // element of the list; a miss leaves index 0.
            int selectedAudioTrackIndex = mAudioTrackList.indexOf(selectedAudioTrack);
            if (selectedAudioTrackIndex >= 0) {
                mSelectedIndexAudio = selectedAudioTrackIndex;
            }
        }
        if (selectedSubtitleTrack != null) {
            int selectedSubtitleTrackIndex = mSubtitleList.indexOf(selectedSubtitleTrack);
            if (selectedSubtitleTrackIndex >= 0) {
                mSelectedIndexSubtitle = selectedSubtitleTrackIndex;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are matched first; anything strictly between the two headers is audio and
        // everything else is subtitle. With 2 audio and 3 subtitle tracks, position 2 is audio and
        // positions 4 to 6 are subtitles.
        return (position == mPosition_header_audio ? TYPE_HEADER_AUDIO : position == mPosition_header_subtitles ? TYPE_HEADER_SUBTITLES : position > mPosition_header_audio && position < mPosition_header_subtitles ? TYPE_CONTENT_AUDIO : TYPE_CONTENT_SUBTITLES);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each of the four view types gets a holder; both header types share one header layout.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_HEADER_AUDIO:
            case TYPE_HEADER_SUBTITLES:
                holder = new HeaderViewHolder(mInflater.inflate(R.layout.radio_header, parent, false));
                break;
            case TYPE_CONTENT_AUDIO:
                holder = new AudioViewHolder(mInflater.inflate(R.layout.radio_button_item, parent, false));
                break;
            case TYPE_CONTENT_SUBTITLES:
                holder = new SubtitleViewHolder(mInflater.inflate(R.layout.radio_button_item, parent, false));
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AudioViewHolder) {
            AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
            // Audio index i sits one row after the audio header at position 0, so position 2 binds
            // audio index 1.
            int pos = position - 1;
            audioViewHolder.bind(mAudioTrackList.get(pos), pos, pos == mSelectedIndexAudio);
        } else if (holder instanceof SubtitleViewHolder) {
            SubtitleViewHolder subtitleViewHolder = (SubtitleViewHolder) holder;
            // With the subtitle header at 3, position 5 binds subtitle index 5 - 3 - 1 = 1.
            int pos = position - mPosition_header_subtitles - 1;
            subtitleViewHolder.bind(mSubtitleList.get(pos), pos, pos == mSelectedIndexSubtitle);
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
            if (position == mPosition_header_audio) {
                header.bind("AUDIO HEADER");
            } else {
                header.bind("SUBTITLES HEADER");
            }
        }
    }

    /**
     * @return the total number of tracks plus one header for each non-empty list
     */
    @Override
    public int getItemCount() {
        // Example: 2 audio and 3 subtitle tracks give 5 tracks plus 2 headers, so 7 rows.
        int headerCount = 0;
        headerCount += (mAudioTrackList.isEmpty() ? 0 : 1);
        headerCount += (mSubtitleList.isEmpty() ? 0 : 1);
        return mAudioTrackList.size() + mSubtitleList.size() + headerCount;
    }

    private class AudioViewHolder extends RecyclerView.ViewHolder {

        private RadioButton mRadioButton;

        AudioViewHolder(View itemView) {
            super(itemView);
            mRadioButton = (RadioButton) itemView.findViewById(R.id.title);
        }

        /**
         * Each bind installs a fresh listener that captures this row's track and index, so a
         * recycled holder reports the track it shows now.
         */
        public void bind(final LanguageInterface track, final int position, boolean checked) {
            mRadioButton.setText(track.getTitle());
            mRadioButton.setChecked(checked);
            mRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the previously checked row is rebound so its button clears; the tapped
                    // row is not rebound here. The listener is called without a null check, so one
                    // must be passed to the constructor.
                    int previousposition = mSelectedIndexAudio;
                    mSelectedIndexAudio = position;
                    notifyItemChanged(previousposition + 1);
                    mListener.OnTrackItemSelected(track);
                }
            });
        }
    }

    private class SubtitleViewHolder extends RecyclerView.ViewHolder {

        private RadioButton mRadioButton;

        SubtitleViewHolder(View itemView) {
            super(itemView);
            mRadioButton = (RadioButton) itemView.findViewById(R.id.title);
        }

        /**
         * Works like the audio holder, but rebinds the old row using the subtitle header offset.
         */
        public void bind(final LanguageInterface track, final int position, boolean checked) {
            mRadioButton.setText(track.getTitle());
            mRadioButton.setChecked(checked);
            mRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Subtitle index j sits at the subtitle header position + 1 + j.
                    int previousposition = mSelectedIndexSubtitle;
                    mSelectedIndexSubtitle = position;
                    notifyItemChanged(previousposition + 1 + mPosition_header_subtitles);
                    mListener.OnTrackItemSelected(track);
                }
            });
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView mTitle;

        HeaderViewHolder(View itemView) {
            super(itemView);
            // The header layout's root view is itself the TextView that shows the title.
            mTitle = (TextView) itemView;
        }

        public void bind(String title) {
            mTitle.setText(title);
        }
    }
}
