/*
 * Holds the volume level and mute flag from the box and copies both into a Volume model; the
 * getters expose the raw values directly.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.Volume;

public class VolumeBoxResponse {

   private int volume;
   private boolean muted;

   public int getVolume() {
      return volume;
   }

   public boolean isMuted() {
      return muted;
   }

   public Volume toVolume() {
      final Volume vol = new Volume();
      vol.setVolume(volume);
      vol.setMuted(muted);
      return vol;
   }
}
