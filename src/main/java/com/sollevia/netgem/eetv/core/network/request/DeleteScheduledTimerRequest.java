/*
 * Request to delete a scheduled timer, identified by a string timerId and by the numeric npvrId
 * and seriesTimerId, with type, target, force, series, device-property and application fields.
 * setForce, setTimerId, setNpvrId and setSeries return this. setType, setTarget, setSeriesTimerId,
 * setDeviceProperty and setApplicationId return void, so they cannot sit inside a chain.
 */
package com.sollevia.netgem.eetv.core.network.request;

public class DeleteScheduledTimerRequest {

    private String timerId;
    /**
     * These ids are primitive longs, so an id that was never set reads as 0, not null.
     */
    private long   npvrId;
    private long   seriesTimerId;
    private String type;
    private String target;
    private boolean force;
    private boolean isSeries;
    private boolean isDeviceProperty;
    private String applicationId;

    public DeleteScheduledTimerRequest() {
    }

    public boolean isForce() {
        return force;
    }

    public DeleteScheduledTimerRequest setForce(boolean force) {
        this.force = force;
        return this;
    }

    public String getTimerId() {
        return timerId;
    }

    public DeleteScheduledTimerRequest setTimerId(String timerId) {
        this.timerId = timerId;
        return this;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns void, so call it as its own statement after any chained calls.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public long getNpvrId() {
        return npvrId;
    }

    public DeleteScheduledTimerRequest setNpvrId(long npvrId) {
        this.npvrId = npvrId;
        return this;
    }

    public long getSeriesTimerId() {
        return seriesTimerId;
    }

    public void setSeriesTimerId(long seriesTimerId) {
        this.seriesTimerId = seriesTimerId;
    }

    public boolean isDeviceProperty() {
        return isDeviceProperty;
    }

    public void setDeviceProperty(boolean deviceProperty) {
        isDeviceProperty = deviceProperty;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public boolean isSeries() {
        return isSeries;
    }

    public DeleteScheduledTimerRequest setSeries(boolean series) {
        isSeries = series;
        return this;
    }
}
