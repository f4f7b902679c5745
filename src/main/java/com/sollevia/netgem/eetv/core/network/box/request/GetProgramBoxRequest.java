package com.sollevia.netgem.eetv.core.network.box.request;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.network.request.GetProgramsRequest;

/**
 * Box request for the programs of a channel
 * 1) find program by channel id (channelId + zap + nb)
 */
public class GetProgramBoxRequest {
    /**
     * Holds the query for one channel's programmes: channel id, zap, result count and an optional
     * time window. The fields are boxed so that unset values stay null. Objects come from the
     * fluent setters or from the two static factories.
     */
    private String channelId;
    private Integer zap;
    private Integer nb;
    /**
     * Set to the getTime() value divided by 1000 when built from a GetProgramsRequest.
     */
    private Long startTime;
    private Long endTime;

    public GetProgramBoxRequest() {
    }

    public String getChannelId() {
        return channelId;
    }

    public GetProgramBoxRequest setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public Integer getZap() {
        return zap;
    }

    public GetProgramBoxRequest setZap(Integer zap) {
        this.zap = zap;
        return this;
    }

    public Integer getNb() {
        return nb;
    }

    public GetProgramBoxRequest setNb(Integer nb) {
        this.nb = nb;
        return this;
    }

    public Long getStartTime() {
        return startTime;
    }

    public GetProgramBoxRequest setStartTime(Long startTime) {
        this.startTime = startTime;
        return this;
    }

    public Long getEndTime() {
        return endTime;
    }

    public GetProgramBoxRequest setEndTime(Long endTime) {
        this.endTime = endTime;
        return this;
    }

    /**
     * Always sets all three of channelId, zap and nb, leaving both times null.
     */
    public static GetProgramBoxRequest create(String channelId, int zap, int nb) {
        GetProgramBoxRequest request = new GetProgramBoxRequest();
        request.channelId = channelId;
        request.zap = zap;
        request.nb = nb;
        return request;
    }

    /**
     * Copies only the values that are set: the times when non-null, the channel id when non-empty
     * and the count when non-zero. Zap is copied unconditionally.
     */
    public static GetProgramBoxRequest create(GetProgramsRequest getProgramsRequest) {
        GetProgramBoxRequest request = new GetProgramBoxRequest();
        if (getProgramsRequest.getStartTime() != null) {
            // Integer division by 1000 drops the remainder; for example, a getTime() of
            // 1700000000999 gives 1700000000.
            request.startTime = getProgramsRequest.getStartTime().getTime() / 1000L;
        }
        if (getProgramsRequest.getEndTime() != null) {
            request.endTime = getProgramsRequest.getEndTime().getTime() / 1000L;
        }
        if (!TextUtils.isEmpty(getProgramsRequest.getChannelId())) {
            request.channelId = getProgramsRequest.getChannelId();
        }
        // An event count of 0 leaves nb null rather than 0.
        if (getProgramsRequest.getEventCount() != 0) {
            request.nb = getProgramsRequest.getEventCount();
        }
        request.zap = getProgramsRequest.getChannelZap();
        return request;
    }

}
