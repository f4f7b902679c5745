/*
 * Holds the options of a recordings listing query, with chained setters that return the same
 * instance. Several booleans and the type start with explicit defaults (ascending, no-expired,
 * system drive and TV-only are true; type is "all"), so a freshly built request already carries
 * these values. Channel filters can come from Channel objects or from ready-made id strings, and
 * both setters ignore a null argument and keep the previous list.
 */
package com.sollevia.netgem.eetv.core.network.request;

import com.sollevia.netgem.eetv.core.model.Channel;

import java.util.ArrayList;
import java.util.List;

public class GetRecordingsRequest {

    private String mSort;
    private String mDrive;
    /**
     * A caller gets these defaults, and the ones below, without calling the matching setter;
     * mSort, mDrive, mDeviceId, mChannelsIds and mTemplate stay null.
     */
    private boolean mIsAscending = true;
    private boolean mIsAvoidingHd = false;
    private List<String> mChannelsIds;
    private String mDeviceId;
    private boolean mIsIncludingDownloadToGo = false;
    private boolean mIsExportDrive = false;
    private String mType = "all";
    private boolean mNoExpired = true;
    private boolean mIsSystemDrive = true;
    private boolean mIsTvOnly = true;
    private String mTemplate;

    /**
     * Maps each channel to its DVB URL, keeping list order. Entries must be non-null, because
     * getDvbUrl is called on each one without a check. A null list leaves mChannelsIds untouched
     * rather than clearing it.
     */
    public GetRecordingsRequest setChannels(List<Channel> channels) {
        if (channels != null) {
            mChannelsIds = new ArrayList<>(channels.size());
            for (Channel channel : channels) {
                mChannelsIds.add(channel.getDvbUrl());
            }
        }
        return this;
    }

    /**
     * Takes a copy, so later changes to the caller's list do not alter this request.
     */
    public GetRecordingsRequest setChannelsIds(List<String> channelsIds) {
        if (channelsIds != null) {
            mChannelsIds = new ArrayList<>(channelsIds);
        }
        return this;
    }

    public boolean isAvoidingHd() {
        return mIsAvoidingHd;
    }

    public GetRecordingsRequest setAvoidingHd(boolean aAvoidingHd) {
        mIsAvoidingHd = aAvoidingHd;
        return this;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public GetRecordingsRequest setDeviceId(String deviceId) {
        mDeviceId = deviceId;
        return this;
    }

    public boolean isIncludingDownloadToGo() {
        return mIsIncludingDownloadToGo;
    }

    public GetRecordingsRequest setIncludingDownloadToGo(boolean aIncludingDownloadToGo) {
        mIsIncludingDownloadToGo = aIncludingDownloadToGo;
        return this;
    }

    public boolean isNoExpired() {
        return mNoExpired;
    }

    public GetRecordingsRequest setNoExpired(boolean noExpired) {
        mNoExpired = noExpired;
        return this;
    }

    public boolean isTvOnly() {
        return mIsTvOnly;
    }

    public GetRecordingsRequest setTvOnly(boolean tvOnly) {
        mIsTvOnly = tvOnly;
        return this;
    }

    public GetRecordingsRequest setTemplate(String template) {
        mTemplate = template;
        return this;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getChannelsIds() {
        return mChannelsIds;
    }

    public String getTemplate() {
        return mTemplate;
    }

    public boolean isAscending() {
        return mIsAscending;
    }

    public GetRecordingsRequest setAscending(boolean aAscending) {
        mIsAscending = aAscending;
        return this;
    }

    public boolean isExportDrive() {
        return mIsExportDrive;
    }

    public GetRecordingsRequest setExportDrive(boolean aExportDrive) {
        mIsExportDrive = aExportDrive;
        return this;
    }

    public boolean isSystemDrive() {
        return mIsSystemDrive;
    }

    public GetRecordingsRequest setSystemDrive(boolean aSystemDrive) {
        mIsSystemDrive = aSystemDrive;
        return this;
    }

    public String getDrive() {
        return mDrive;
    }

    public GetRecordingsRequest setDrive(String drive) {
        mDrive = drive;
        return this;
    }

    public String getSort() {
        return mSort;
    }

    public GetRecordingsRequest setSort(String sort) {
        mSort = sort;
        return this;
    }

    public String getType() {
        return mType;
    }

    public GetRecordingsRequest setType(String type) {
        mType = type;
        return this;
    }
}
