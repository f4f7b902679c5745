/*
 * Plain holder for one telecast's id, time span, title, trending flag and hashtag list. The title
 * and trending flag can only be set; the rest also have getters. Dates and the list are kept as
 * the references given, so a caller that changes them also changes this event.
 */
package com.sollevia.netgem.eetv.core.model;

import java.util.Date;
import java.util.List;

/**
 * One telecast with its Twitter hashtags.
 */
public class HashTagEvent {

    private String mTelecastId;
    private Date mStartTime;
    private Date mEndTime;
    private String mTitle;
    private boolean mTrending;
    private List<String> mHashTags;

    public String getTelecastId() {
        return mTelecastId;
    }

    public void setTelecastId(String telecastId) {
        mTelecastId = telecastId;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public void setStartTime(Date startTime) {
        mStartTime = startTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    public void setEndTime(Date endTime) {
        mEndTime = endTime;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTrending(boolean trending) {
        mTrending = trending;
    }

    public List<String> getHashTags() {
        return mHashTags;
    }

    public void setHashTags(List<String> hashTags) {
        mHashTags = hashTags;
    }
}
