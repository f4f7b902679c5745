/*
 * Converts a box video session into a VideoSession model. String codes go through enum lookups,
 * epoch-millisecond times become Dates, and the nested program, timeline and disabled-segment
 * responses go through their own converters.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import android.text.TextUtils;

import com.sollevia.netgem.eetv.core.model.DisabledSegment;
import com.sollevia.netgem.eetv.core.model.TimeLine;
import com.sollevia.netgem.eetv.core.model.VideoSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VideoSessionBoxResponse {

   private String id;
   private String type;
   private long start;
   private long startTime;
   private long endTime;
   private long duration;
   private ProgramBoxResponse event;
   private List<TimeLineBoxResponse> timeline;
   private List<DisabledSegmentBoxResponse> disabledSegments;
   private String pcState;
   private String pcLockReason;
   private boolean timeshiftable;
   private long position;
   private boolean hasConflict;

   public VideoSession toVideoSession() {
      final VideoSession videoSession = new VideoSession();

      videoSession.setId(id);
      // The type is looked up even when it is null or empty, so the result for such input depends
      // on findById.
      videoSession.setType(VideoSession.Type.findById(type));
      // Times are set only when positive, so a missing value of 0 leaves the field unset instead
      // of producing an epoch date.
      if (start > 0) {
         videoSession.setStart(new Date(start));
      }
      if (startTime > 0) {
         videoSession.setStartTime(new Date(startTime));
      }
      if (endTime > 0) {
         videoSession.setEndTime(new Date(endTime));
      }
      videoSession.setDuration(duration);
      if (event != null) {
         videoSession.setProgram(event.toProgram());
      }

      // Timeline and disabled segments are set only when non-empty, so a null or empty list leaves
      // them unset; each target list is sized to its source.
      if (timeline != null && !timeline.isEmpty()) {
         final List<TimeLine> timeLines = new ArrayList<>(timeline.size());
         for (TimeLineBoxResponse timeLineBoxResponse : timeline) {
            timeLines.add(timeLineBoxResponse.toTimeLine());
         }
         videoSession.setTimeLine(timeLines);
      }

      if (disabledSegments != null && !disabledSegments.isEmpty()) {
         final List<DisabledSegment> segments = new ArrayList<>(disabledSegments.size());
         for (DisabledSegmentBoxResponse disabledSegmentBoxResponse : disabledSegments) {
            segments.add(disabledSegmentBoxResponse.toDisabledSegment());
         }
         videoSession.setDisabledSegments(segments);
      }

      // Parental-control values are looked up only for non-empty strings, since TextUtils.isEmpty
      // treats null and empty alike.
      if (!TextUtils.isEmpty(pcState)) {
         videoSession.setPcState(VideoSession.PcState.findById(pcState));
      }

      if (!TextUtils.isEmpty(pcLockReason)) {
         videoSession.setPcLockReason(VideoSession.PcLockReason.findById(pcLockReason));
      }

      videoSession.setTimeshiftable(timeshiftable);
      videoSession.setPosition(position);

      videoSession.setHasConflict(hasConflict);

      return videoSession;
   }
}
