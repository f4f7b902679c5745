/*
 * Mutable holder for the values a seekbar needs: duration, timestamp, start and end times, the
 * first disabled segment, content type, a position string, play state and last position. The
 * single constructor sets every field. Each field has a getter, and all but the playing flag have
 * a setter, so isPlaying stays as built. No field is checked or derived from another.
 */
package com.sollevia.netgem.eetv.model;

import com.sollevia.netgem.eetv.core.model.DisabledSegment;
import com.sollevia.netgem.eetv.core.model.VideoSession;

import org.joda.time.Duration;

public class SeekbarMetadata {
    private long mDuration;
    private long mTimestamp;
    private long mStartTime;
    private long mEndTime;
    private DisabledSegment mFirstDisabledSegment;
    private VideoSession.Type mContentType;
    private String mPosition;
    /**
     * Has no setter, so a change of play state needs a new instance.
     */
    private boolean isPlaying;
    /**
     * Unlike the long time fields, held as a Joda Duration, stored as passed with no null check.
     */
    private Duration lastPosition;

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public DisabledSegment getFirstDisabledSegment() {
        return mFirstDisabledSegment;
    }

    public void setFirstDisabledSegment(DisabledSegment firstDisabledSegment) {
        mFirstDisabledSegment = firstDisabledSegment;
    }

    public VideoSession.Type getContentType() {
        return mContentType;
    }

    public void setContentType(VideoSession.Type contentType) {
        mContentType = contentType;
    }

    public String getPosition() {
        return mPosition;
    }

    public void setPosition(String position) {
        mPosition = position;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public Duration getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(Duration lastPosition) {
        this.lastPosition = lastPosition;
    }

    /**
     * Stores every argument as given; nothing checks that start precedes end or that duration
     * matches them.
     */
    public SeekbarMetadata(final long duration, final long timestamp, final long startTime, final long endTime, final DisabledSegment firstDisabledSegment,
                           final VideoSession.Type contentType, final String position, final boolean isPlaying, final Duration lastPosition) {
        mDuration = duration;
        mTimestamp = timestamp;
        mStartTime = startTime;
        mEndTime = endTime;
        mFirstDisabledSegment = firstDisabledSegment;
        mContentType = contentType;
        mPosition = position;
        this.isPlaying = isPlaying;
        this.lastPosition = lastPosition;
    }

    @Override
    public String toString() {
        return "SeekbarMetadata{" +
                "mDuration=" + mDuration +
                ", mTimestamp=" + mTimestamp +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mFirstDisabledSegment=" + mFirstDisabledSegment +
                ", mContentType=" + mContentType +
                ", mPosition='" + mPosition + '\'' +
                '}';
    }
}
