/*
 * Defines the playback contract: choosing a source with an optional start offset, transport
 * control, seeking, track selection, position and buffered-range queries, and listener
 * registration. Status lists the states sent to OnStateChangedListener. Nested value types
 * describe audio and subtitle tracks, which can be written to and rebuilt from an Android Parcel,
 * a time range, and an error with a name and optional description.
 */
package com.sollevia.netgem.eetv.player;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.sollevia.netgem.eetv.core.network.box.response.LanguageInterface;

import java.util.List;

public interface Player {

    /**
     * Passing the reporting player lets one listener serve several players.
     */
    interface OnStateChangedListener {
        void onStateChanged(Player player, Status status);
    }

    interface OnSubtitleUpdatedListener {
        void onSubtitleUpdated(String subtitle);
    }

    /**
     * AbstractPlayer calls this with getCurrentPosition about once a second while status is
     * PLAYING.
     */
    interface OnTickListener {
        void onTick(long time);
    }

    /**
     * Buffering and seeking come as start/end pairs; in AbstractPlayer only PLAYING keeps ticks
     * running.
     */
    enum Status {
        STOPPED,
        PREPARING,
        PREPARED,
        READY,
        BUFFERING_START,
        BUFFERING_END,
        SEEK_START,
        SEEK_END,
        PLAYING,
        PAUSED,
        COMPLETED,
        ERROR
    }

    boolean isInitialized();

    View getView();

    void setUri(Uri uri);

    void setUri(Uri uri, long startOffset);

    void play();

    void pause();

    void resume();

    void stop();

    void reset();

    boolean isPlaying();

    Status getStatus();

    void seekTo(long position);

    List<AudioTrack> getAudioTracks();

    AudioTrack getSelectedAudioTrack();

    List<SubtitleTrack> getSubtitleTracks();

    SubtitleTrack getSelectedSubtitleTrack();

    long getCurrentPosition();

    List<AudioTrack> cleanAudioTracksFromNull(List<AudioTrack> audioTracks);

    List<SubtitleTrack> cleanSubtitlesTracksFromNull(List<SubtitleTrack> subtitleTracks);


    TimeRange getBufferedRange();

    int getUTCtime();

    long getDuration();

    void setAudioTrack(AudioTrack track);

    void setSubtitleTrack(SubtitleTrack track);

    void setSubtitleVisibility(boolean visible);

    void addOnStateChangedListener(OnStateChangedListener listener);

    void removeOnStateChangedListener(OnStateChangedListener listener);

    void addOnTickListener(OnTickListener listener);

    void removeOnTickListener(OnTickListener listener);

    void release();

    Error getError();

    /**
     * The constructor is package-private, so code outside this package gets tracks from a player
     * or from a Parcel.
     */
    class SubtitleTrack implements Parcelable, LanguageInterface {
        private final String name;
        private final String language;
        private final int type;

        SubtitleTrack(String name, String language, int type) {
            this.name = name;
            this.language = language;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public String getLanguage() {
            return language;
        }

        public int getType() {
            return type;
        }

        /**
         * For LanguageInterface purpose
         */
        @Override
        public String getTitle() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes name, language, type in that order; the Parcel constructor must read them in
            // the same order.
            dest.writeString(this.name);
            dest.writeString(this.language);
            dest.writeInt(this.type);
        }

        /**
         * Reordering these reads or the writes in writeToParcel shifts values into the wrong
         * fields.
         */
        private SubtitleTrack(Parcel in) {
            this.name = in.readString();
            this.language = in.readString();
            this.type = in.readInt();
        }

        public static final Creator<SubtitleTrack> CREATOR = new Creator<SubtitleTrack>() {
            public SubtitleTrack createFromParcel(Parcel source) {
                return new SubtitleTrack(source);
            }

            public SubtitleTrack[] newArray(int size) {
                return new SubtitleTrack[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SubtitleTrack that = (SubtitleTrack) o;

            // Each field matches when both are null or the strings are equal; type is not
            // compared, so tracks differing only in type are equal.
            return !(name != null ? !name.equals(that.name) : that.name != null) && !(language != null ? !language.equals(that.language) : that.language != null);

        }

        @Override
        public int hashCode() {
            // Hashes the same two fields equals compares, with null counting as 0, so equal tracks
            // always hash equally.
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (language != null ? language.hashCode() : 0);
            return result;
        }
    }

    /**
     * Same layout as SubtitleTrack without a type; parcel order is name, then language.
     */
    class AudioTrack implements Parcelable, LanguageInterface {
        private final String name;
        private final String language;

        AudioTrack(String name, String language) {
            this.name = name;
            this.language = language;
        }

        public String getName() {
            return name;
        }

        public String getLanguage() {
            return language;
        }

        /**
         * For LanguageInterface purpose
         */
        @Override
        public String getTitle() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.language);
        }

        /**
         * Must read in the order writeToParcel writes.
         */
        private AudioTrack(Parcel in) {
            this.name = in.readString();
            this.language = in.readString();
        }

        public static final Creator<AudioTrack> CREATOR = new Creator<AudioTrack>() {
            public AudioTrack createFromParcel(Parcel source) {
                return new AudioTrack(source);
            }

            public AudioTrack[] newArray(int size) {
                return new AudioTrack[size];
            }
        };

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AudioTrack that = (AudioTrack) o;

            // Equal when name and language each match, both null counting as a match.
            return !(name != null ? !name.equals(that.name) : that.name != null) && !(language != null ? !language.equals(that.language) : that.language != null);

        }

        @Override
        public int hashCode() {
            // Uses only the fields equals compares, with null as 0.
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (language != null ? language.hashCode() : 0);
            return result;
        }
    }

    public class TimeRange {
        private final long mBegin;
        private final long mEnd;

        /**
         * Takes a length, not an end: create(10, 5) gives begin 10 and end 15.
         */
        public static TimeRange create(long begin, long duration) {
            return new TimeRange(begin, begin + duration);
        }

        public TimeRange(long begin, long end) {
            this.mBegin = begin;
            this.mEnd = end;
        }

        public long getBegin() {
            return mBegin;
        }

        public long getEnd() {
            return mEnd;
        }

        /**
         * The constructor does not check order, so end before begin yields a negative duration.
         */
        public long getDuration() {
            return mEnd - mBegin;
        }
    }


    /**
     * The constructor is private, so instances come only from the two create methods.
     */
    public class Error {
        public final String name;
        public final String description;

        private Error(String name, String description) {
            this.name = name;
            this.description =  description;
        }

        public static Error create(String name, String description) {
            return new Error(name, description);
        }

        public static Error create(String name) {
            return new Error(name, null);
        }

        /**
         * create("Timeout", "no data") prints "Timeout: no data"; create("Timeout") prints just
         * "Timeout".
         */
        public String toString() {
            StringBuilder errorBuilder = new StringBuilder(this.name);

            if (this.description != null) {
                errorBuilder.append(": ").append(this.description);
            }

            return errorBuilder.toString();
        }
    }
}
