/*
 * Describes a channel-list query for the box and turns it into request parameters. Callers chain
 * the setters, each of which returns this, and then call create. create appends the standard
 * channel field names to the field list and flattens that list, together with the three flags,
 * into a string map.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetChannelsBoxRequest {

    private static final String TV_ONLY = "tvOnly";
    private static final String AVOID_HD = "avoidHD";
    private static final String ALLOW_HIDDEN = "allowHidden";
    private static final String FIELDS = "fields";

    /**
     * Defaults to true, so tvOnly=1 is sent unless setTvOnly(false) is called; the other two flags
     * default to false.
     */
    private boolean mTvOnly = true;
    private boolean mAvoidHD;
    private boolean mAllowHidden;
    /**
     * create appends to whatever list is held here, including the same list object handed in
     * through setFields.
     */
    private List<String> mFields = new ArrayList<>();

    public boolean isTvOnly() {
        return mTvOnly;
    }

    public GetChannelsBoxRequest setTvOnly(boolean tvOnly) {
        mTvOnly = tvOnly;
        return this;
    }

    public boolean isAvoidHD() {
        return mAvoidHD;
    }

    public GetChannelsBoxRequest setAvoidHD(boolean avoidHD) {
        mAvoidHD = avoidHD;
        return this;
    }

    public boolean isAllowHidden() {
        return mAllowHidden;
    }

    public GetChannelsBoxRequest setAllowHidden(boolean allowHidden) {
        mAllowHidden = allowHidden;
        return this;
    }

    public List<String> getFields() {
        return mFields;
    }

    public GetChannelsBoxRequest setFields(List<String> fields) {
        mFields = fields;
        return this;
    }

    public Map<String, String> create() {

        // Twelve of the sixteen FieldNames are appended after any caller-supplied entries;
        // channelUCID, isScanned, isTV and rectogo are not added here.
        mFields.add(FieldNames.ID.getName());
        mFields.add(FieldNames.TWITTER_ID.getName());
        mFields.add(FieldNames.ZAP.getName());
        mFields.add(FieldNames.NAME.getName());
        mFields.add(FieldNames.EPG.getName());
        mFields.add(FieldNames.REC.getName());
        mFields.add(FieldNames.RANK.getName());
        mFields.add(FieldNames.LOGO.getName());
        mFields.add(FieldNames.DVB_URL.getName());
        mFields.add(FieldNames.HIDDEN.getName());
        mFields.add(FieldNames.IS_HD.getName());
        mFields.add(FieldNames.IS_DVB.getName());

        Map<String, String> parameters = new HashMap<>();
        parameters.put(TV_ONLY, mTvOnly ? "1" : "0");
        parameters.put(AVOID_HD, mAvoidHD ? "1" : "0");
        parameters.put(ALLOW_HIDDEN, mAllowHidden ? "1" : "0");
        // The list cannot be empty at this point, which stringifyList requires, because twelve
        // names were just added.
        parameters.put(FIELDS, stringifyList(mFields));

        return parameters;
    }

    /**
     * Joins the names with commas and no trailing comma: each entry but the last gets ","
     * appended, then the last is added alone, so ["id","name","zap"] gives "id,name,zap". The list
     * needs at least one element, since the last one is read by index size-1.
     */
    private String stringifyList(List<String> fields) {
        StringBuilder stringifiedList = new StringBuilder();
        for (int i = 0; i < fields.size() - 1; i++) {
            stringifiedList.append(fields.get(i)).append(",");
        }

        stringifiedList.append(fields.get(fields.size() - 1));
        return stringifiedList.toString();
    }

    /**
     * Wire names for channel attributes; getName returns the string that goes into the fields
     * parameter, for example "isHD" for IS_HD.
     */
    public enum FieldNames {
        ID("id"),
        NAME("name"),
        ZAP("zap"),
        EPG("epg"),
        REC("rec"),
        CHANNEL_UCID("channelUCID"),
        DVB_URL("dvbUrl"),
        HIDDEN("hidden"),
        IS_DVB("isDVB"),
        IS_SCANNED("isScanned"),
        IS_TV("isTV"),
        RANK("rank"),
        LOGO("logo"),
        REC_TO_GO("rectogo"),
        TWITTER_ID("twitterId"),
        IS_HD("isHD");

        private String mName;

        FieldNames(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
    }

}
