/*
 * Request body for scheduling a recording. It carries the channel by id and by UCID, the
 * programme, time both as a long and as UTC start and end Dates, margins, and flags for conflicts,
 * series, download and device property. Each setter stores one field unchecked and returns this
 * for chaining. The getters return the same references, so a Date passed in stays shared with the
 * caller. Fields left unset keep Java defaults: null, 0 or false.
 */
package com.sollevia.netgem.eetv.core.network.request;

import java.util.Date;

public class CreateScheduledRecordingRequest {

    /**
     * The channel can be given in two forms, and neither setter requires the other, so a request
     * may carry one, both or none.
     */
    private String channelId;
    private String channelUCID;
    private String deviceId;
    private String programId;
    private String type;
    private String target;
    private String relevantInfo;
    /**
     * time is a single long while startUtc and endUtc are Dates. Nothing here keeps them
     * consistent or checks that the end falls after the start.
     */
    private long time;
    private Date startUtc;
    private Date endUtc;
    private int zap;
    /**
     * Both margins are plain ints stored without range or sign checks, and this class fixes no
     * unit for them.
     */
    private int marginBefore;
    private int marginAfter;
    /**
     * These four flags start false. Their setters drop the "is" prefix (setIgnoringConflict,
     * setSeries, setDownloadToGo, setDeviceProperty) while the fields keep it.
     */
    private boolean isIgnoringConflict;
    private boolean isSeries;
    private boolean isDownloadToGo;
    private boolean isDeviceProperty;
    /**
     * applicationId and seriesId are free strings. Setting seriesId does not set isSeries, nor the
     * reverse.
     */
    private String applicationId;
    private String seriesId;

    public CreateScheduledRecordingRequest() {
    }

    public String getChannelUCID() {
        return channelUCID;
    }

    public CreateScheduledRecordingRequest setChannelUCID(String channelUCID) {
        this.channelUCID = channelUCID;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public CreateScheduledRecordingRequest setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public boolean isDownloadToGo() {
        return isDownloadToGo;
    }

    public CreateScheduledRecordingRequest setDownloadToGo(boolean downloadToGo) {
        isDownloadToGo = downloadToGo;
        return this;
    }

    public boolean isIgnoringConflict() {
        return isIgnoringConflict;
    }

    public CreateScheduledRecordingRequest setIgnoringConflict(boolean ignoringConflict) {
        isIgnoringConflict = ignoringConflict;
        return this;
    }

    public boolean isSeries() {
        return isSeries;
    }

    public CreateScheduledRecordingRequest setSeries(boolean series) {
        isSeries = series;
        return this;
    }

    public String getRelevantInfo() {
        return relevantInfo;
    }

    public CreateScheduledRecordingRequest setRelevantInfo(String relevantInfo) {
        this.relevantInfo = relevantInfo;
        return this;
    }

    public long getTime() {
        return time;
    }

    public CreateScheduledRecordingRequest setTime(long time) {
        this.time = time;
        return this;
    }

    public int getZap() {
        return zap;
    }

    public CreateScheduledRecordingRequest setZap(int zap) {
        this.zap = zap;
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public CreateScheduledRecordingRequest setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getProgramId() {
        return programId;
    }

    public CreateScheduledRecordingRequest setProgramId(String programId) {
        this.programId = programId;
        return this;
    }

    public String getType() {
        return type;
    }

    public CreateScheduledRecordingRequest setType(String type) {
        this.type = type;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public CreateScheduledRecordingRequest setTarget(String target) {
        this.target = target;
        return this;
    }

    public Date getStartUtc() {
        return startUtc;
    }

    public CreateScheduledRecordingRequest setStartUtc(Date startUtc) {
        this.startUtc = startUtc;
        return this;
    }

    public Date getEndUtc() {
        return endUtc;
    }

    public CreateScheduledRecordingRequest setEndUtc(Date endUtc) {
        this.endUtc = endUtc;
        return this;
    }

    public int getMarginBefore() {
        return marginBefore;
    }

    public CreateScheduledRecordingRequest setMarginBefore(int marginBefore) {
        this.marginBefore = marginBefore;
        return this;
    }

    public int getMarginAfter() {
        return marginAfter;
    }

    public CreateScheduledRecordingRequest setMarginAfter(int marginAfter) {
        this.marginAfter = marginAfter;
        return this;
    }

    public boolean isDeviceProperty() {
        return isDeviceProperty;
    }

    public CreateScheduledRecordingRequest setDeviceProperty(boolean deviceProperty) {
        isDeviceProperty = deviceProperty;
        return this;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public CreateScheduledRecordingRequest setApplicationId(String applicationId) {
        this.applicationId = applicationId;
        return this;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public CreateScheduledRecordingRequest setSeriesId(String seriesId) {
        this.seriesId = seriesId;
        return this;
    }
}
