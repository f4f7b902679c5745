/*
 * Converts a cloud timer record into the app's Timer model. A TimerConfig is built from the raw
 * fields. Every nested event becomes a Program, and one of them is chosen as the focused main
 * program. The timer then gets its ids, state and times, and series timers take their times from
 * the first event.
 */
package com.sollevia.netgem.eetv.core.network.cloud.response;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.helper.ChannelHelper;
import com.sollevia.netgem.eetv.core.model.Program;
import com.sollevia.netgem.eetv.core.model.Timer;
import com.sollevia.netgem.eetv.core.model.TimerConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimerCloudResponse {
    private int id;
    private long startTime;
    private long endTime;
    private String channelId;
    private String seriesId;
    private int seriesTimerId;
    private String status;
    private String name;
    private String path;
    private String type;
    private int deviceId;
    private boolean isDeviceProperty;
    private String custom_name;
    private int marginBefore;
    private int marginAfter;
    private String statusType;
    private List<ProgramCloudResponse> events;


    /**
     * Each event lands in the OOH list once, in input order. A non-skipped event with a series id
     * always replaces the main pick, so the last such event wins. An event flagged main counts
     * only if nothing was picked before it. Example: [main, series A, series B] picks B, and
     * [series A, main] picks A.
     */
    public Timer toTimer() {
        Timer timer = new Timer();

        TimerConfig config = generateStaticTimerConfig();

        List<Program> oohEvents = new ArrayList<>();
        Program mainProgram = null;

        if (events != null && !events.isEmpty()) {
            for (ProgramCloudResponse event : events) {
                if (!TextUtils.isEmpty(event.getSeriesId()) && !event.isSkipped()) {
                    mainProgram = event.toProgram();
                    oohEvents.add(mainProgram);
                } else if (event.isMain() && mainProgram == null) {
                    mainProgram = event.toProgram();
                    oohEvents.add(mainProgram);
                } else {
                    oohEvents.add(event.toProgram());
                }
            }
        }

        if (mainProgram != null) {
            config.setFocusedProgram(mainProgram);
            mainProgram.setMainForOOH(true);
        }
        config.setOOHEvents(oohEvents);


        timer.setConfig(config);
        timer.setId(String.valueOf(id));
        timer.setSeriesTimerId(String.valueOf(seriesTimerId));
        timer.setSeriesId(seriesId);

        // Example: seriesTimerId 7 with events present uses the first event's times even when it
        // is not the main one. A seriesTimerId of 0, or no events, uses the record's own
        // millisecond fields.
        timer.setStartTime(new Date(isSeries(oohEvents) ? oohEvents.get(0).getStartTime().getTime() : startTime));
        timer.setEndTime(new Date(isSeries(oohEvents) ? oohEvents.get(0).getEndTime().getTime() : endTime));
        timer.setState(status);
        timer.setStatusType(statusType);
        timer.setType(type);

        return timer;
    }

    /**
     * The config keeps the record's own times even for series timers, and the numeric device id is
     * stored as the device name.
     */
    private TimerConfig generateStaticTimerConfig() {
        TimerConfig config = new TimerConfig();
        config.setName(name);
        config.setChannelId(channelId);

        config.setStartTime(new Date(startTime));
        config.setEndTime(new Date(endTime));

        config.setMarginBefore(marginBefore);
        config.setMarginAfter(marginAfter);
        config.setPath(path);

        config.setDeviceName(String.valueOf(deviceId));
        config.setDeviceProperty(isDeviceProperty);

        config.setChannelZap(ChannelHelper.getChannelZapFromId(channelId));

        return config;
    }

    private boolean isSeries(List<Program> oohEvents) {
        return oohEvents != null && !oohEvents.isEmpty() && oohEvents.get(0) != null && seriesTimerId != 0;
    }
}
