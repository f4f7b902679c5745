/*
 * Builds the body for a series timer from the same CreateScheduledRecordingRequest type that
 * single timers use. create sets the fixed command name and target, then copies only the series
 * id, channel id, device flag and application id. The chained setters allow later changes to any
 * field.
 */
package com.sollevia.netgem.eetv.core.network.cloud.request;

import com.sollevia.netgem.eetv.core.network.request.CreateScheduledRecordingRequest;

public class CreateScheduledSeriesRecordingCloudRequest {

    /**
     * Command name that separates a series timer from the single-programme timer body, which
     * shares the target value.
     */
    private static final String TYPE = "CreateSeriesTimer";
    private static final String TARGET = "Stb";

    private String type;
    private String target;
    private String seriesId;
    private String channelId;
    private boolean isDeviceProperty;
    private String applicationId;

    public String getType() {
        return type;
    }

    public CreateScheduledSeriesRecordingCloudRequest setType(String type) {
        this.type = type;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public CreateScheduledSeriesRecordingCloudRequest setTarget(String target) {
        this.target = target;
        return this;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public CreateScheduledSeriesRecordingCloudRequest setSeriesId(String seriesId) {
        this.seriesId = seriesId;
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public CreateScheduledSeriesRecordingCloudRequest setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public boolean isDeviceProperty() {
        return isDeviceProperty;
    }

    public CreateScheduledSeriesRecordingCloudRequest setDeviceProperty(boolean deviceProperty) {
        isDeviceProperty = deviceProperty;
        return this;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public CreateScheduledSeriesRecordingCloudRequest setApplicationId(String applicationId) {
        this.applicationId = applicationId;
        return this;
    }

    /**
     * Unlike the single-timer factory, this one copies no programme id, start or end time, or
     * margins, so any values the request holds for those are dropped.
     */
    public static CreateScheduledSeriesRecordingCloudRequest create(CreateScheduledRecordingRequest request) {
        CreateScheduledSeriesRecordingCloudRequest params = new CreateScheduledSeriesRecordingCloudRequest();

        params.type = TYPE;
        params.target = TARGET;
        params.channelId = request.getChannelId();
        params.seriesId = request.getSeriesId();
        params.isDeviceProperty = request.isDeviceProperty();
        params.applicationId = request.getApplicationId();
        return params;
    }


}
