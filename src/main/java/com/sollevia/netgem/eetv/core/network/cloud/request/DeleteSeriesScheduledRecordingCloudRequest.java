/*
 * Builds the body for removing a whole series timer. create reads the same
 * DeleteScheduledTimerRequest as the single-item delete, but it keeps only the series timer id,
 * the device flag and the force flag, alongside a fixed command name and target.
 */
package com.sollevia.netgem.eetv.core.network.cloud.request;

import com.sollevia.netgem.eetv.core.network.request.DeleteScheduledTimerRequest;

public class DeleteSeriesScheduledRecordingCloudRequest {

    /**
     * Command name that marks the series removal, as distinct from the single timer-or-recording
     * removal.
     */
    private static final String TYPE = "RemoveSeriesTimer";
    private static final String TARGET = "Stb";

    private String type;
    private String target;
    private long seriesTimerId;
    private boolean isDeviceProperty;
    private boolean force;

    public String getType() {
        return type;
    }

    public DeleteSeriesScheduledRecordingCloudRequest setType(String type) {
        this.type = type;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public DeleteSeriesScheduledRecordingCloudRequest setTarget(String target) {
        this.target = target;
        return this;
    }

    public long getSeriesTimerId() {
        return seriesTimerId;
    }

    public DeleteSeriesScheduledRecordingCloudRequest setSeriesTimerId(long seriesTimerId) {
        this.seriesTimerId = seriesTimerId;
        return this;
    }

    public boolean isDeviceProperty() {
        return isDeviceProperty;
    }

    public DeleteSeriesScheduledRecordingCloudRequest setDeviceProperty(boolean deviceProperty) {
        isDeviceProperty = deviceProperty;
        return this;
    }

    public boolean isForce() {
        return force;
    }

    public DeleteSeriesScheduledRecordingCloudRequest setForce(boolean force) {
        this.force = force;
        return this;
    }

    /**
     * The request's npvr id is not copied, so only the series timer id identifies what to remove.
     * A series timer id that was never set arrives here as 0.
     */
    public static DeleteSeriesScheduledRecordingCloudRequest create(DeleteScheduledTimerRequest request) {
        DeleteSeriesScheduledRecordingCloudRequest params = new DeleteSeriesScheduledRecordingCloudRequest();
        params.type = TYPE;
        params.target = TARGET;
        params.seriesTimerId = request.getSeriesTimerId();
        params.isDeviceProperty = request.isDeviceProperty();
        params.force = request.isForce();
        return params;
    }
}
