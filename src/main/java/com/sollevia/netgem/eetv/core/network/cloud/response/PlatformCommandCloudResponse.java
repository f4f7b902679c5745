package com.sollevia.netgem.eetv.core.network.cloud.response;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.model.CommandStatus;
import com.sollevia.netgem.eetv.core.model.CommandType;
import com.sollevia.netgem.eetv.core.model.PlatformCommand;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts a platform command from the cloud into a PlatformCommand model. Number fields, seconds
 * held in strings, and UTC date strings are each turned into Dates in their own way. The first
 * attached event, if any, becomes the command's program.
 */
public class PlatformCommandCloudResponse {

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    private String id;
    private String channelId;
    private String programId;
    private String applicationId;
    private String target;
    private String type;
    private String status;
    private String statusDescription;
    private long creationTime;
    private String lastRetrieveTime;
    private String completionTime;
    private String startUtc;
    private String endUtc;
    private long lastModifiedTime;
    private long marginBefore;
    private long marginAfter;
    private ProgramCustomData customData;
    private String subscriberId;
    private String npvrId;
    private String seriesId;
    private String seriesTimerId;
    private List<ProgramCloudResponse> events;

    public PlatformCommand toPlatformCommand() {
        PlatformCommand command = new PlatformCommand();
        // A new formatter for each call, so no SimpleDateFormat instance is shared. Locale.UK
        // fixes the symbols, and the time zone is UTC to match the start and end strings.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.UK);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        command.setId(id);
        command.setChannelId(channelId);
        command.setProgramId(programId);
        command.setApplicationId(applicationId);
        command.setTarget(target);
        // The type and status strings are looked up through findByName on CommandType and
        // CommandStatus.
        command.setType(CommandType.findByName(type));
        command.setStatus(CommandStatus.findByName(status));
        command.setStatusDescription(statusDescription);
        // creationTime is in seconds, and multiplying by 1000 gives the milliseconds that Date
        // needs; for example, 1500 becomes 1500000.
        command.setCreationTime(new Date(creationTime * 1000L));

        // The retrieve and completion times arrive as strings of seconds. A null or empty string
        // leaves the field unset, and a non-numeric value throws NumberFormatException out of this
        // method.
        if (!TextUtils.isEmpty(lastRetrieveTime)) {
            command.setLastRetrieveTime(new Date(Long.parseLong(lastRetrieveTime) * 1000L));
        }

        if (!TextUtils.isEmpty(completionTime)) {
            command.setCompletionTime(new Date(Long.parseLong(completionTime) * 1000L));
        }

        // If a start or end string does not match the pattern, its stack trace is printed and that
        // date stays unset, but the rest of the conversion goes on.
        try {
            if (!TextUtils.isEmpty(startUtc)) {
                command.setStartUtc(dateFormat.parse(startUtc));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            if (!TextUtils.isEmpty(endUtc)) {
                command.setEndUtc(dateFormat.parse(endUtc));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Unlike creationTime, lastModifiedTime is not scaled, so Date reads it as milliseconds.
        command.setLastModifiedTime(new Date(lastModifiedTime));
        command.setCustomData(customData);
        command.setMarginBefore(marginBefore);
        command.setMarginAfter(marginAfter);
        command.setSubscriberId(subscriberId);
        command.setNpvrId(npvrId);
        command.setSeriesId(seriesId);
        command.setSeriesTimerId(seriesTimerId);

        // Only the first event becomes the command's program; a null or empty list leaves the
        // program unset.
        if (events != null && !events.isEmpty()) {
            command.setProgram(events.get(0).toProgram());
        }

        return command;
    }


}
