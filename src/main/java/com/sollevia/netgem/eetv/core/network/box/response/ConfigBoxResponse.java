/*
 * Parental-control configuration read from the box: guidance and watershed flags, a single rating,
 * a list of ratings, blocked channels as strings, and watershed times. Unlike the other responses
 * here, it has no conversion method and is read directly through its getters and setters.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.Rating;
import com.sollevia.netgem.eetv.core.model.WaterShedTimes;

import java.util.List;

/**
 * The getters return the stored list and object references themselves, so a caller that changes a
 * returned list changes this response too.
 */
@SuppressWarnings("FieldCanBeLocal")
public class ConfigBoxResponse {

    /**
     * A primitive boolean defaults to false, so a flag the response never sets reads as false.
     */
    private boolean guidance;
    private boolean watershed;
    private Rating rating;
    private List<Rating> ratings;
    private List<String> blockedChannels;
    private WaterShedTimes watershedTimes;

    public boolean isGuidance() {
        return guidance;
    }

    public void setGuidance(boolean guidance) {
        this.guidance = guidance;
    }

    public boolean isWatershed() {
        return watershed;
    }

    public void setWatershed(boolean watershed) {
        this.watershed = watershed;
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    public List<Rating> getRatings() {
        return ratings;
    }

    public void setRatings(List<Rating> ratings) {
        this.ratings = ratings;
    }

    public List<String> getBlockedChannels() {
        return blockedChannels;
    }

    public void setBlockedChannels(List<String> blockedChannels) {
        this.blockedChannels = blockedChannels;
    }

    public WaterShedTimes getWatershedTimes() {
        return watershedTimes;
    }

    public void setWatershedTimes(WaterShedTimes watershedTimes) {
        this.watershedTimes = watershedTimes;
    }
}
