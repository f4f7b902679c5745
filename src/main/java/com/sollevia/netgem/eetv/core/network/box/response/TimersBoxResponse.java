/*
 * Converts a box timer into a Timer model, wrapping its epoch-millisecond start and end in Date
 * objects and attaching the converted config only when one was received.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.Timer;

import java.util.Date;

public class TimersBoxResponse {

   private String id;
   private long startTime;
   private long endTime;
   private String state;
   private TimerConfigBoxResponse config;

   public Timer toTimer() {
      final Timer timer = new Timer();
      timer.setId(id);
      timer.setStartTime(new Date(startTime));
      timer.setEndTime(new Date(endTime));
      timer.setState(state);

      if (config != null) {
         timer.setConfig(config.toTimerConfig());
      }

      return timer;
   }
}
