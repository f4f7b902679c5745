/*
 * Converts a box timeline entry into a TimeLine model, turning the epoch-millisecond start into a
 * Date and mapping the program only when one is present.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.TimeLine;

import java.util.Date;

public class TimeLineBoxResponse {

   private long startTime;
   private ProgramBoxResponse program;

   public TimeLine toTimeLine() {
      final TimeLine timeLine = new TimeLine();
      timeLine.setStartTime(new Date(startTime));
      if (program != null) {
         timeLine.setProgram(program.toProgram());
      }

      return timeLine;
   }
}
