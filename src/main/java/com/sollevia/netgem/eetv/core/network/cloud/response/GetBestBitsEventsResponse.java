/*
 * Converts a best-bits reply into BestBitEvent models. For each event, toBestBitEvent copies the
 * plain fields and then walks the per-minute bestBit values in order, cutting them into runs of
 * ordinary and important minutes. The importantIndex and importantTimeRange lists are read from
 * the front and shrink as the walk goes. For this to work, the indexes must be in ascending order,
 * and there must be one time range for each run of important minutes.
 */
package com.sollevia.netgem.eetv.core.network.cloud.response;

import com.sollevia.netgem.eetv.core.helper.TwitterHelper;
import com.sollevia.netgem.eetv.core.model.BestBitEvent;
import com.sollevia.netgem.eetv.core.model.BestBitGroup;
import com.sollevia.netgem.eetv.core.model.BestBitImportantGroup;
import com.sollevia.netgem.eetv.core.model.TimeRange;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetBestBitsEventsResponse {
    private String channelId;
    private String channelName;
    private List<BestBitEventResponse> events;

    public List<BestBitEvent> toBestBitEvents() {
        List<BestBitEvent> bestBitEvents = new ArrayList<>();
        // Each event entry is converted in reply order; an empty events list gives an empty
        // result.
        for (BestBitEventResponse b : events) {
            bestBitEvents.add(b.toBestBitEvent());
        }
        return bestBitEvents;
    }

    public class BestBitEventResponse {
        private List<Integer> bestBit;
        private long start;
        private long end;
        private String title;
        private String telecastId;
        private List<Integer> importantIndex;
        private boolean isDefinitiveBestBit;
        private List<String> hashTag;
        private List<TimeRangeResponse> importantTimeRange;
        private long bestBitStartTime;
        private long bestBitEndTime;

        public BestBitEvent toBestBitEvent() {
            BestBitEvent bestBitEvent = new BestBitEvent();
            bestBitEvent.setTelecastId(telecastId);
            bestBitEvent.setStart(new Date(start));
            bestBitEvent.setEnd(new Date(end));
            bestBitEvent.setTitle(title);
            bestBitEvent.setDefinitiveBestBit(isDefinitiveBestBit);
            bestBitEvent.setHashTags(TwitterHelper.createHashTagsList(hashTag));
            bestBitEvent.setBestBitStartTime(new Date(bestBitStartTime));
            bestBitEvent.setBestBitEndTime(new Date(bestBitEndTime));
            List<BestBitGroup> bestBitGroups = new ArrayList<>();
            boolean wasImportant = false;
            BestBitGroup group = null;
            // Example: bestBit [5,7,9,4], importantIndex [1,2], one time range r. Minute 0 opens a
            // plain group with 5, and minute 1 opens an important group with r and 7. Minute 2
            // joins that group with 9. Minute 3 finds the index list empty and opens a plain group
            // with 4, which gives three groups.
            for(int i=0;i<bestBit.size();i++) {
                int currentImportantIndex = -1;
                // Only the head of importantIndex is checked; an empty list gives -1, which
                // matches no minute.
                if (!importantIndex.isEmpty()) {
                    currentImportantIndex = importantIndex.get(0);
                }
                boolean isImportant = (currentImportantIndex == i);
                // A new group starts at the first minute and whenever a minute's importance
                // differs from the minute before. Neighbouring important minutes therefore share
                // one group and one time range.
                if(i == 0 || (isImportant && !wasImportant || !isImportant && wasImportant)) {
                    if(isImportant) {
                        group = new BestBitImportantGroup();
                        // Each important group takes the next time range off the front of the
                        // list, and the raw start and end values are copied onto it.
                        TimeRangeResponse timeRangeResponse = importantTimeRange.remove(0);
                        ((BestBitImportantGroup)group).setStartTime(timeRangeResponse.start);
                        ((BestBitImportantGroup)group).setEndTime(timeRangeResponse.end);
                        wasImportant = true;
                    } else {
                        group = new BestBitGroup();
                        wasImportant = false;
                    }
                    bestBitGroups.add(group);
                }
                if(isImportant) {
                    // Dropping the matched index brings the next important minute to the head for
                    // the turns that follow.
                    importantIndex.remove(0);
                }
                group.addMinute(bestBit.get(i));
            }
            bestBitEvent.setBestBitGroups(bestBitGroups);
            return bestBitEvent;
        }

        /**
         * Holds a start and end in epoch milliseconds; toTimeRange wraps each in a Date.
         */
        public class TimeRangeResponse {
            private long start;
            private long end;

            public TimeRange toTimeRange() {
                TimeRange timeRange = new TimeRange();
                timeRange.setStart(new Date(start));
                timeRange.setEnd(new Date(end));
                return timeRange;
            }
        }
    }

}
