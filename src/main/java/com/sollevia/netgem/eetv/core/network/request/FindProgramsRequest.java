/*
 * Search request for programmes by a field name and value, scoped by channel, device and zap, plus
 * a count-callback string. All six fields are strings, including zap, which is an int in the other
 * requests of this package. Each setter returns this for chaining.
 */
package com.sollevia.netgem.eetv.core.network.request;

public class FindProgramsRequest {

    private String channelId;

    /**
     * The callback is only stored as text, and this class never invokes it.
     */
    private String countCallback;

    private String deviceId;

    /**
     * fieldName and fieldValue are set separately, and nothing checks that both are present.
     */
    private String fieldName;

    private String fieldValue;

    private String zap;

    public FindProgramsRequest() {
    }

    public String getChannelId() {
        return channelId;
    }

    public FindProgramsRequest setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getCountCallback() {
        return countCallback;
    }

    public FindProgramsRequest setCountCallback(String countCallback) {
        this.countCallback = countCallback;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public FindProgramsRequest setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getFieldName() {
        return fieldName;
    }

    public FindProgramsRequest setFieldName(String fieldName) {
        this.fieldName = fieldName;
        return this;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public FindProgramsRequest setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
        return this;
    }

    public String getZap() {
        return zap;
    }

    public FindProgramsRequest setZap(String zap) {
        this.zap = zap;
        return this;
    }
}
