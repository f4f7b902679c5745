/*
 * Builds the body for removing a timer or recording. create sets the fixed command name and
 * target, then copies both the npvr id and the series timer id together with the device and force
 * flags from a DeleteScheduledTimerRequest. The chained setters let a caller adjust any field
 * after create.
 */
package com.sollevia.netgem.eetv.core.network.cloud.request;

import com.sollevia.netgem.eetv.core.network.request.DeleteScheduledTimerRequest;

public class DeleteScheduledRecordingCloudRequest {

    /**
     * Command name sent for every body built by create; the series-only variant uses a different
     * name for the same kind of input.
     */
    private static final String TYPE = "RemoveTimerOrRecord";
    private static final String TARGET = "Stb";

    private String type;
    private String target;
    /**
     * Both ids are primitive longs, so an id that is never set is sent as 0 rather than left out.
     */
    private long npvrId;
    private long seriesTimerId;
    private boolean isDeviceProperty;
    private boolean force;

    public String getType() {
        return type;
    }

    public DeleteScheduledRecordingCloudRequest setType(String type) {
        this.type = type;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public DeleteScheduledRecordingCloudRequest setTarget(String target) {
        this.target = target;
        return this;
    }

    public long getNpvrId() {
        return npvrId;
    }

    public DeleteScheduledRecordingCloudRequest setNpvrId(long npvrId) {
        this.npvrId = npvrId;
        return this;
    }

    public long getSeriesTimerId() {
        return seriesTimerId;
    }

    public DeleteScheduledRecordingCloudRequest setSeriesTimerId(long seriesTimerId) {
        this.seriesTimerId = seriesTimerId;
        return this;
    }

    public boolean isDeviceProperty() {
        return isDeviceProperty;
    }

    public DeleteScheduledRecordingCloudRequest setDeviceProperty(boolean deviceProperty) {
        isDeviceProperty = deviceProperty;
        return this;
    }

    public boolean isForce() {
        return force;
    }

    public DeleteScheduledRecordingCloudRequest setForce(boolean force) {
        this.force = force;
        return this;
    }

    /**
     * Both ids are copied whatever their values, so the body can carry a programme-level id and a
     * series id at once.
     */
    public static DeleteScheduledRecordingCloudRequest create(DeleteScheduledTimerRequest request) {
        DeleteScheduledRecordingCloudRequest params = new DeleteScheduledRecordingCloudRequest();
        params.type = TYPE;
        params.target = TARGET;
        params.npvrId = request.getNpvrId();
        params.seriesTimerId = request.getSeriesTimerId();
        params.isDeviceProperty = request.isDeviceProperty();
        params.force = request.isForce();
        return params;
    }
}
