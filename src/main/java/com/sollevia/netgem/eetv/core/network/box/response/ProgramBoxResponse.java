/*
 * Holds one programme as decoded from a box response and converts it into the Program model.
 * setValues does the work: it copies the identity and timing fields either from a nested
 * originalEvent or from this object. It then builds one description text from the credits and the
 * plain description, maps the category id and converts the catchup URLs. toProgram runs that step
 * on a fresh Program. The getters and setters only expose or replace raw fields, so values set
 * after a conversion never reach a Program that is already built.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.helper.CategoryHelper;
import com.sollevia.netgem.eetv.core.model.CatchupUrl;
import com.sollevia.netgem.eetv.core.model.Program;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgramBoxResponse {

    /**
     * The separator placed between names in one credits line, never after the last name.
     */
    private static final String COMMA = ", ";

    /**
     * The prefix of the directors line in the built description; the other two prefixes open the
     * presenters and actors lines.
     */
    private static final String DIRECTOR_TEXT = "By : ";

    private static final String ACTOR_TEXT = "With : ";

    private static final String PRESENTER_TEXT = "Presenter : ";

    private String id;

    private String name;

    private String channelId;

    private String channelName;

    /**
     * Start and end are in seconds; setValues multiplies them by 1000 before wrapping them in
     * Date.
     */
    private long startTime;

    private long endTime;

    /**
     * In seconds, as it is passed to setDurationInSeconds.
     */
    private int duration;

    private String icon;

    private String image;

    private String description;

    private String parentalRating;

    private String programCRID;

    private String audio;

    private String video;

    private double rank;

    /**
     * Optional. When present it is copied to the Program and also turned into the credit lines
     * that open the description.
     */
    private CreditsBoxResponse credits;

    private boolean useCategoryForImage;

    private String text;

    private int channelZap;

    private String serieId;

    private boolean updating;

    private int year;

    private String category;

    /**
     * The raw category id. setValues stores it only after CategoryHelper.mapCategory, while
     * getCategoryId and getCategoryID both return it unmapped.
     */
    private String categoryID;

    private String imageType;

    private String videoAspect;

    /**
     * Converted one by one into CatchupUrl models; left unconverted when null or empty.
     */
    private List<CatchupUrlResponse> catchupUrls;

    /**
     * The season and episode fields are copied as they are, and always from this object, even when
     * originalEvent is set.
     */
    private String seasonName;

    private String programName;

    private String episodeInfo;

    private String episodeNum;

    /**
     * Another programme of the same shape. When it is set, setValues takes the identity and timing
     * fields from it instead of from this object, but nothing else.
     */
    private ProgramBoxResponse originalEvent;
    private String guidance;


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getDuration() {
        return duration;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getParentalRating() {
        return parentalRating;
    }

    public String getProgramCRID() {
        return programCRID;
    }

    public String getAudio() {
        return audio;
    }

    public double getRank() {
        return rank;
    }

    public CreditsBoxResponse getCredits() {
        return credits;
    }

    public void setCredits(CreditsBoxResponse credits) {
        this.credits = credits;
    }

    public boolean isUseCategoryForImage() {
        return useCategoryForImage;
    }

    public int getChannelZap() {
        return channelZap;
    }

    public String getSerieId() {
        return serieId;
    }

    public boolean isUpdating() {
        return updating;
    }

    public int getYear() {
        return year;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Returns the same unmapped value as getCategoryID.
     */
    public String getCategoryId() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getImageType() {
        return imageType;
    }

    public String getVideoAspect() {
        return videoAspect;
    }
    public List<CatchupUrlResponse> getCatchupUrls() {
        return catchupUrls;
    }
    /**
     * May be null. RecordingsBoxResponse also converts it separately into a Program of its own.
     */
    public ProgramBoxResponse getOriginalEvent() {
        return originalEvent;
    }
    public String getSeasonName() {
        return seasonName;
    }

    public void setSeasonName(String seasonName) {
        this.seasonName = seasonName;
    }

    public String getEpisodeInfo() {
        return episodeInfo;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }
    public void setEpisodeInfo(String episodeInfo) {
        this.episodeInfo = episodeInfo;
    }

    public String getEpisodeNum() {
        return episodeNum;
    }

    public void setEpisodeNum(String episodeNum) {
        this.episodeNum = episodeNum;
    }

    /**
     * Writes this response into the given Program rather than returning one, so callers keep their
     * own reference. Any Program field not set below keeps the value it already had.
     */
    public void setValues(Program program) {
        Program newprogram = program;
        if (newprogram == null) {
            newprogram = new Program();
        }
        // programName comes from originalEvent when present, otherwise from this object, like the
        // other identity fields.
        if(originalEvent != null) {
            // Only these ten values come from originalEvent. The text, credits, description and
            // every field set after them still come from this object.
            newprogram.setId(originalEvent.id);
            newprogram.setName(originalEvent.name);
            newprogram.setChannelId(originalEvent.channelId);
            newprogram.setChannelName(originalEvent.channelName);
            newprogram.setProgramName(originalEvent.programName);
            // Converts seconds to milliseconds: a start of 1,700,000,000 becomes 1,700,000,000,000
            // ms.
            newprogram.setStartTime(new Date(originalEvent.startTime * 1000l));
            newprogram.setEndTime(new Date(originalEvent.endTime * 1000l));
            newprogram.setDurationInSeconds(originalEvent.duration);
            newprogram.setIcon(originalEvent.icon);
            newprogram.setImage(originalEvent.image);
        } else {
            newprogram.setId(id);
            newprogram.setName(name);
            newprogram.setChannelId(channelId);
            newprogram.setChannelName(channelName);
            newprogram.setProgramName(programName);
            newprogram.setStartTime(new Date(startTime * 1000l));
            newprogram.setEndTime(new Date(endTime * 1000l));
            newprogram.setDurationInSeconds(duration);
            newprogram.setIcon(icon);
            newprogram.setImage(image);
        }
        newprogram.setText(text);
        // Collects the credit lines first and the plain description last. The builder shares the
        // field's name, so this.description below means the raw field.
        final StringBuilder description = new StringBuilder();
        if (credits != null) {
            newprogram.setCredits(credits.toCredits());
            final String[] presenters = credits.getPresenters();
            // Each group is written only if it has at least one name, as one line: the label, the
            // names joined by COMMA, then a newline. For presenters {"A", "B"} the line is
            // "Presenter : A, B\n"; a single name skips the loop and gives "Presenter : A\n".
            if (presenters != null && presenters.length > 0) {
                description.append(PRESENTER_TEXT);
                for (int i = 0; i < presenters.length - 1; ++i) {
                    description.append(presenters[i]).append(COMMA);
                }
                description.append(presenters[presenters.length - 1]).append("\n");
            }
            // Directors come after presenters and before actors, so the lines always appear in the
            // order presenters, directors, actors.
            final String[] directors = credits.getDirectors();
            if (directors != null && directors.length > 0) {
                description.append(DIRECTOR_TEXT);
                for (int i = 0; i < directors.length - 1; ++i) {
                    description.append(directors[i]).append(COMMA);
                }
                description.append(directors[directors.length - 1]).append("\n");
            }
            final String[] actors = credits.getActors();
            if (actors != null && actors.length > 0) {
                description.append(ACTOR_TEXT);
                for (int i = 0; i < actors.length - 1; ++i) {
                    description.append(actors[i]).append(COMMA);
                }
                description.append(actors[actors.length - 1]).append("\n");
            }
        }
        // A non-empty description is added after an extra newline. With directors {"X"} and
        // description "Plot" the result is "By : X\n\nPlot"; with no credits lines it is "\nPlot".
        if(this.description != null &&  !TextUtils.isEmpty(this.description)) {
            description.append("\n");
            description.append(this.description);
        }
        // An empty string, not null, when there are neither credits nor a description.
        newprogram.setDescription(description.toString());
        newprogram.setParentalRating(parentalRating);
        newprogram.setProgramCRID(programCRID);
        newprogram.setAudio(audio);
        newprogram.setRank(rank);
        newprogram.setUsingCategoryForImage(useCategoryForImage);
        newprogram.setChannelZap(channelZap);
        newprogram.setSerieId(serieId);
        newprogram.setUpdating(updating);
        newprogram.setYear(year);
        // The raw categoryID is translated by CategoryHelper before it is stored.
        newprogram.setCategoryId(CategoryHelper.mapCategory(categoryID));
        newprogram.setImageType(imageType);
        newprogram.setVideoAspect(videoAspect);
        newprogram.setEpisodeInfo(episodeInfo);
        newprogram.setSeasonName(seasonName);
        newprogram.setEpisodeNum(episodeNum);
        // Without URLs the Program's catchup list is not touched, so running setValues on a reused
        // Program keeps its previous list.
        if(catchupUrls != null && !catchupUrls.isEmpty()){
            List<CatchupUrl> urls = new ArrayList<>(catchupUrls.size());
            for(CatchupUrlResponse response : catchupUrls) {
                urls.add(response.toCatchupUrl());
            }
            newprogram.setCatchupUrls(urls);
        }
        newprogram.setmGuidance(guidance);
    }

    /**
     * Builds a new Program and fills it through setValues, so each call returns a separate object.
     */
    public Program toProgram() {
        Program program = new Program();
        setValues(program);
        return program;
    }

    public String getGuidance() {
        return guidance;
    }

    public void setGuidance(String guidance) {
        this.guidance = guidance;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setParentalRating(String parentalRating) {
        this.parentalRating = parentalRating;
    }

    public void setProgramCRID(String programCRID) {
        this.programCRID = programCRID;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setRank(double rank) {
        this.rank = rank;
    }

    public void setUseCategoryForImage(boolean useCategoryForImage) {
        this.useCategoryForImage = useCategoryForImage;
    }

    public void setChannelZap(int channelZap) {
        this.channelZap = channelZap;
    }

    public void setSerieId(String serieId) {
        this.serieId = serieId;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public boolean isAudioDescription(){
        return audioDescription;
    }

    public void setAudioDescription(boolean audioDescription) {
        this.audioDescription = audioDescription;
    }
    private boolean audioDescription;

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public void setVideoAspect(String videoAspect) {
        this.videoAspect = videoAspect;
    }

    public void setCatchupUrls(List<CatchupUrlResponse> catchupUrls) {
        this.catchupUrls = catchupUrls;
    }

    public void setOriginalEvent(ProgramBoxResponse originalEvent) {
        this.originalEvent = originalEvent;
    }

    /**
     * An inner (non-static) holder for one catchup URL entry. Its url and type are copied
     * unchanged into a CatchupUrl.
     */
    private class  CatchupUrlResponse {
        private String url;
        private String type;

        public CatchupUrl toCatchupUrl() {
            final CatchupUrl catchupUrl = new CatchupUrl();
            catchupUrl.setUrl(url);
            catchupUrl.setType(type);
            return catchupUrl;
        }
    }
}
