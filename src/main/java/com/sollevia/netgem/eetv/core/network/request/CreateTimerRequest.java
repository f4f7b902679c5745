/*
 * Request for creating a timer on a channel between a start and an end time, with a name, a repeat
 * string and conflict and download flags. Each setter returns this for chaining and stores its
 * value as given. Unset fields stay null, 0 or false.
 */
package com.sollevia.netgem.eetv.core.network.request;

public class CreateTimerRequest {

    private String channelId;
    private String channelUCID;
    private String deviceId;
    private String name;
    /**
     * repeat is a free-form string, and no allowed values are enforced here.
     */
    private String repeat;
    /**
     * The two times are longs whose unit this class does not fix. They are not compared, so
     * setStartTime(100).setEndTime(50) is kept exactly as given.
     */
    private long   endTime;
    private long   startTime;
    private int    zap;
    /**
     * Both flags default to false until their setters are called.
     */
    private boolean isIgnoringConflict;
    private boolean isDownloadToGo;

    public CreateTimerRequest() {
    }

    public String getChannelId() {
        return channelId;
    }

    public CreateTimerRequest setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getChannelUCID() {
        return channelUCID;
    }

    public CreateTimerRequest setChannelUCID(String channelUCID) {
        this.channelUCID = channelUCID;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public CreateTimerRequest setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public boolean isDownloadToGo() {
        return isDownloadToGo;
    }

    public CreateTimerRequest setDownloadToGo(boolean downloadToGo) {
        isDownloadToGo = downloadToGo;
        return this;
    }

    public long getEndTime() {
        return endTime;
    }

    public CreateTimerRequest setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public boolean isIgnoringConflict() {
        return isIgnoringConflict;
    }

    public CreateTimerRequest setIgnoringConflict(boolean ignoringConflict) {
        isIgnoringConflict = ignoringConflict;
        return this;
    }

    public String getName() {
        return name;
    }

    public CreateTimerRequest setName(String name) {
        this.name = name;
        return this;
    }

    public String getRepeat() {
        return repeat;
    }

    public CreateTimerRequest setRepeat(String repeat) {
        this.repeat = repeat;
        return this;
    }

    public long getStartTime() {
        return startTime;
    }

    public CreateTimerRequest setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public int getZap() {
        return zap;
    }

    public CreateTimerRequest setZap(int zap) {
        this.zap = zap;
        return this;
    }
}
