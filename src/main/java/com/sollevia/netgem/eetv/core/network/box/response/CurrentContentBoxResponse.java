/*
 * Data classes for what the box reports as playing, nested the way the reply is nested: Content
 * holds the kind of content, a timestamp, the channel and an Info. Info holds the programme event,
 * the position with start and end, the speed with a list of speeds, the volume, the disabled
 * segments and the tracks. Tracks reaches the audio and subtitle lists through one more level
 * each, as tracks.audio.list and tracks.subtitles.list. Nothing here sets a field, so every value
 * comes from parsing the reply; a member missing from it stays null for objects and zero for
 * numbers.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import java.util.List;

/**
 * Wire form of what the box is playing. The box event notification wraps the Content in a
 * "content" member; the CurrentContent calls return the Content itself.
 */
public class CurrentContentBoxResponse {

    private Content content;

    public Content getContent() {
        return content;
    }

    /**
     * Static nested, so it can be created without an outer CurrentContentBoxResponse, as is needed
     * when the top-level reply is the Content itself.
     */
    public static class Content {

        private String type;
        private long timestamp;
        private ChannelBoxResponse channel;
        private Info info;

        /**
         * Null when the box plays nothing.
         */
        public String getType() {
            return type;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public ChannelBoxResponse getChannel() {
            return channel;
        }

        public Info getInfo() {
            return info;
        }
    }

    /**
     * The position is a String while start and end are longs, so callers must parse it and handle
     * null before any arithmetic with them.
     */
    public static class Info {

        private ProgramBoxResponse event;
        private int channelZap;
        private String position;
        private long start;
        private long end;
        private double speed;
        private List<Double> speedList;
        private int volume;
        private List<DisabledSegmentBoxResponse> disabledSegments;
        private Tracks tracks;

        public ProgramBoxResponse getEvent() {
            return event;
        }

        public int getChannelZap() {
            return channelZap;
        }

        /**
         * Position in milliseconds as sent by the box, or null.
         */
        public String getPosition() {
            return position;
        }

        public long getStart() {
            return start;
        }

        public long getEnd() {
            return end;
        }

        public double getSpeed() {
            return speed;
        }

        public List<Double> getSpeedList() {
            return speedList;
        }

        public int getVolume() {
            return volume;
        }

        public List<DisabledSegmentBoxResponse> getDisabledSegments() {
            return disabledSegments;
        }

        public Tracks getTracks() {
            return tracks;
        }
    }

    /**
     * Each list sits in a wrapper object rather than directly in Tracks, matching the extra level
     * in the reply.
     */
    public static class Tracks {

        private AudioList audio;
        private SubtitleList subtitles;

        public AudioList getAudio() {
            return audio;
        }

        public SubtitleList getSubtitles() {
            return subtitles;
        }
    }

    public static class AudioList {

        private List<AudioElement> list;

        public List<AudioElement> getList() {
            return list;
        }
    }

    public static class SubtitleList {

        private List<Subtitle> list;

        public List<Subtitle> getList() {
            return list;
        }
    }
}
