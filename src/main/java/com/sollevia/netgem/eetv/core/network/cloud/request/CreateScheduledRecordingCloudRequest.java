/*
 * Builds the body for a single-programme timer from a CreateScheduledRecordingRequest. The static
 * create method is the main entry point: it fixes the command type and target, copies identifiers,
 * margins and flags, and turns the request's start and end into UTC text. The chained setters
 * return this so a body can also be assembled or adjusted field by field after create. Each call
 * to create builds a fresh instance and its own formatter, so no state is shared between calls.
 */
package com.sollevia.netgem.eetv.core.network.cloud.request;

import com.sollevia.netgem.eetv.core.network.request.CreateScheduledRecordingRequest;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CreateScheduledRecordingCloudRequest {

    /**
     * The pattern carries no zone designator, so the UTC meaning of startUtc and endUtc depends
     * entirely on the zone conversion done in create.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Fixed command name and destination written into every body built by create; the setters can
     * still overwrite them afterwards.
     */
    private static final String TYPE = "CreateTimer";
    private static final String TARGET = "Stb";

    private String type;
    private String target;
    private String channelId;
    private String programId;
    private String startUtc;
    private String endUtc;
    private int marginBefore;
    private int marginAfter;
    private boolean isDeviceProperty;
    private String applicationId;

    public String getType() {
        return type;
    }

    /**
     * Each setter returns this so calls can be chained, for example
     * setChannelId(id).setMarginBefore(2).
     */
    public CreateScheduledRecordingCloudRequest setType(String type) {
        this.type = type;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public CreateScheduledRecordingCloudRequest setTarget(String target) {
        this.target = target;
        return this;
    }

    public String getChannelId() {
        return channelId;
    }

    public CreateScheduledRecordingCloudRequest setChannelId(String channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getProgramId() {
        return programId;
    }

    public CreateScheduledRecordingCloudRequest setProgramId(String programId) {
        this.programId = programId;
        return this;
    }

    public String getStartUtc() {
        return startUtc;
    }

    public CreateScheduledRecordingCloudRequest setStartUtc(String startUtc) {
        this.startUtc = startUtc;
        return this;
    }

    public String getEndUtc() {
        return endUtc;
    }

    public CreateScheduledRecordingCloudRequest setEndUtc(String endUtc) {
        this.endUtc = endUtc;
        return this;
    }

    public int getMarginBefore() {
        return marginBefore;
    }

    public CreateScheduledRecordingCloudRequest setMarginBefore(int marginBefore) {
        this.marginBefore = marginBefore;
        return this;
    }

    public int getMarginAfter() {
        return marginAfter;
    }

    public CreateScheduledRecordingCloudRequest setMarginAfter(int marginAfter) {
        this.marginAfter = marginAfter;
        return this;
    }

    public boolean isDeviceProperty() {
        return isDeviceProperty;
    }

    public CreateScheduledRecordingCloudRequest setDeviceProperty(boolean deviceProperty) {
        isDeviceProperty = deviceProperty;
        return this;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public CreateScheduledRecordingCloudRequest setApplicationId(String applicationId) {
        this.applicationId = applicationId;
        return this;
    }

    /**
     * Copies every field from the app-level request except type and target, which come from the
     * constants, and start and end, which are re-expressed in UTC.
     */
    public static CreateScheduledRecordingCloudRequest create(CreateScheduledRecordingRequest request) {
        CreateScheduledRecordingCloudRequest params = new CreateScheduledRecordingCloudRequest();
        final SimpleDateFormat inputFormat = new SimpleDateFormat(DATE_FORMAT, Locale.UK);
        // A Joda formatter prints the zone of the DateTime it is given, which is why each instant
        // is switched to UTC before printing.
        final DateTimeFormatter outputFormat = DateTimeFormat.forPattern(DATE_FORMAT);

        params.type = TYPE;
        params.target = TARGET;
        params.channelId = request.getChannelId();
        params.programId = request.getProgramId();
        // The source value is wrapped in a Joda DateTime, moved to the UTC zone and printed
        // without an offset. For example, an instant shown as 20:00:00 in a UTC+1 zone prints as
        // 19:00:00. The same conversion runs for the end time on the next line, so both bounds
        // stay in the same zone.
        params.startUtc = outputFormat.print(new DateTime(request.getStartUtc()).withZone(DateTimeZone.UTC));
        params.endUtc = outputFormat.print(new DateTime(request.getEndUtc()).withZone(DateTimeZone.UTC));
        // Margins are passed through as plain ints with no unit conversion or range check.
        params.marginBefore = request.getMarginBefore();
        params.marginAfter = request.getMarginAfter();
        params.isDeviceProperty = request.isDeviceProperty();
        params.applicationId = request.getApplicationId();
        return params;
    }
}
