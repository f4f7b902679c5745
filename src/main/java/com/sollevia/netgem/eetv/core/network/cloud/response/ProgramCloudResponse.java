/*
 * Converts one programme entry from a cloud EPG reply into a Program model. Times in seconds
 * become Dates, a relative icon path gets a fixed image base prefixed, and the category goes
 * through CategoryHelper. The channel id is URL-decoded and looked up in ChannelsManager.INSTANCE
 * to fill in the zap number and, when the reply has no channel name, the name.
 */
package com.sollevia.netgem.eetv.core.network.cloud.response;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.helper.CategoryHelper;
import com.sollevia.netgem.eetv.core.manager.ChannelsManager;
import com.sollevia.netgem.eetv.core.model.Channel;
import com.sollevia.netgem.eetv.core.model.Program;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.List;

public class ProgramCloudResponse {

    private static final String UNKNOWN = "Unknown";
    private String id;
    private long startTime;
    private int duration;
    private long endTime;
    private String programCRID;
    private List<String> recommendationCRID;
    private String audio;
    private boolean audioDescription;
    private boolean subtitles;
    private String parentalRating;
    private String icon;
    private String category;
    private String name;
    private String text;
    private String seriesId;
    private String seasonName;
    private String seasonDescription;
    private String episodeNum;
    private boolean skipped;
    private boolean main;
    private String description;
    private String channelId;
    private String channelName;

    public String getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getDuration() {
        return duration;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getProgramCRID() {
        return programCRID;
    }

    public List<String> getRecommendationCRID() {
        return recommendationCRID;
    }

    public String getAudio() {
        return audio;
    }

    public boolean isAudioDescription() {
        return audioDescription;
    }

    public boolean isSubtitles() {
        return subtitles;
    }

    public String getParentalRating() {
        return parentalRating;
    }

    public String getIcon() {
        return icon;
    }

    public String getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getSeasonName() {
        return seasonName;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    public String getSeasonDescription() {
        return seasonDescription;
    }

    public boolean isSkipped() {
        return skipped;
    }

    public boolean isMain() {
        return main;
    }

    public String getDescription() {
        return description;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getEpisodeNum() {
        return episodeNum;
    }

    public void setEpisodeNum(String episodeNum) {
        this.episodeNum = episodeNum;
    }

    public Program toProgram() {
        Program program = new Program();

        program.setId(id);
        // startTime and endTime are in seconds and are scaled to milliseconds for Date; duration
        // is passed on in seconds as it is.
        program.setStartTime(new Date(startTime * 1000L));
        program.setDurationInSeconds(duration);
        program.setEndTime(new Date(endTime * 1000L));
        program.setProgramCRID(programCRID);
        program.setAudio(audio);
        program.setHasSubtitles(subtitles);
        program.setParentalRating(parentalRating);
        // The icon gets the fixed base prefixed only when it is non-empty and has no "http" in it.
        // For example, "a.jpg" gets the base in front, while a full http address is kept as it is.
        StringBuilder iconPathBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(icon)) {
            if (icon.indexOf("http") == -1) {
                iconPathBuilder.append("http://epg-images.example/resource/epg4/images/");
            }
        }
        iconPathBuilder.append(icon);
        program.setIcon(iconPathBuilder.toString());
        // The reply's category string is mapped through CategoryHelper.mapCategory to the
        // program's category id.
        program.setCategoryId(CategoryHelper.mapCategory(category));
        program.setName(name);
        // The reply's text field becomes the episode name.
        program.setEpisodeName(text);
        program.setSerieId(seriesId);
        program.setSeasonName(seasonName);
        program.setSeasonDescription(seasonDescription);
        program.setEpisodeNum(episodeNum);
        program.setSkipped(skipped);
        program.setMain(main);
        program.setDescription(description);

        try {
            // The decoded id is written back into the channelId field, so getChannelId returns the
            // decoded form after this call. A decode failure prints the stack trace and keeps the
            // id as it was.
            channelId = URLDecoder.decode(channelId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The channel lookup uses the decoded id; when no channel is found, the zap number stays
        // unset.
        Channel channel = ChannelsManager.INSTANCE.getChannelById(channelId);
        if (channel != null) {
            program.setChannelZap(channel.getZap());
        }
        program.setChannelId(channelId);
        // A non-empty channel name from the reply wins, and the looked-up channel's name is used
        // only when the reply has none.
        if (!TextUtils.isEmpty(channelName)) {
            program.setChannelName(channelName);
        } else if (channel != null) {
            program.setChannelName(channel.getName());
        }

        return program;
    }

}
