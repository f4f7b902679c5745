/*
 * Maps a box timer configuration into a TimerConfig model. Scalar fields are copied directly,
 * epoch-millisecond times are wrapped in Date objects, and the nested program objects and instance
 * entries are handed to their own converters.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.History;
import com.sollevia.netgem.eetv.core.model.Instance;
import com.sollevia.netgem.eetv.core.model.TimerConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimerConfigBoxResponse {

   private String nb;
   private long startTime;
   private int priority;
   private long endTime;
   private String ucid;
   private ProgramBoxResponse event;
   private String repeat;
   private String file;
   private boolean downloadToGo;
   private String channelId;
   private History history;
   private ProgramBoxResponse focusedEvent;
   private long sleepDate;
   private String deviceName;
   private int npvrId;
   private int npvrSeriesId;
   private int marginBefore;
   private int marginAfter;
   private int channelZap;
   private String name;
   private List<InstanceBoxResponse> instance;

   public TimerConfig toTimerConfig() {
      final TimerConfig config = new TimerConfig();
      config.setNb(nb);
      // Times are wrapped whatever their value, so a missing time of 0 becomes a Date at the epoch
      // rather than null; the same holds for endTime and sleepDate.
      config.setStartTime(new Date(startTime));
      config.setPriority(priority);
      config.setEndTime(new Date(endTime));
      config.setUcid(ucid);
      if (event != null) {
         config.setProgram(event.toProgram());
      }
      config.setRepeat(repeat);
      config.setFile(file);
      config.setDownloadToGo(downloadToGo);
      config.setChannelId(channelId);
      // History is passed through as the same model object, with no conversion.
      config.setHistory(history);
      if (focusedEvent != null) {
         config.setFocusedProgram(focusedEvent.toProgram());
      }
      config.setSleepDate(new Date(sleepDate));
      config.setDeviceName(deviceName);
      config.setNpvrId(npvrId);
      config.setNpvrSeriesId(npvrSeriesId);
      config.setMarginBefore(marginBefore);
      config.setMarginAfter(marginAfter);
      config.setChannelZap(channelZap);
      config.setName(name);
      // The instance list is set only when it has entries, so a null or empty list means
      // setInstanceList is never called, which is not the same as setting an empty list.
      if (instance != null && !instance.isEmpty()) {
         final List<Instance> instances = new ArrayList<>();
         for (final InstanceBoxResponse i : this.instance) {
            instances.add(i.toInstance());
         }
         config.setInstanceList(instances);
      }
      return config;
   }

}
