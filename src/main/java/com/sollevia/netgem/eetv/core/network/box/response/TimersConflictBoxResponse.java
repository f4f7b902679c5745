/*
 * Builds a ConflictTimersData from the box's list of conflicting timers, converting each entry in
 * order.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.ConflictTimer;
import com.sollevia.netgem.eetv.core.model.ConflictTimersData;

import java.util.ArrayList;
import java.util.List;

public class TimersConflictBoxResponse {

   private List<ConflictTimerBoxResponse> timers;

   public ConflictTimersData toConflictData() {
      final ConflictTimersData conflictTimersData = new ConflictTimersData();

      // A null list leaves the conflict timers unset, but an empty list still sets an empty list,
      // unlike the converters here that skip empty lists.
      if (timers != null) {
         final List<ConflictTimer> conflictTimers = new ArrayList<>(timers.size());
         for (final ConflictTimerBoxResponse c : timers) {
            conflictTimers.add(c.toConflictTimer());
         }
         conflictTimersData.setConflictTimers(conflictTimers);
      }

      return conflictTimersData;
   }

}
