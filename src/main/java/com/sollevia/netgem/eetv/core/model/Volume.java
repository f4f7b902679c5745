/*
 * Mutable holder for the box volume level and mute flag; the level is stored as given, and muting
 * does not change it.
 */
package com.sollevia.netgem.eetv.core.model;

/**
 * Box volume level and mute state.
 */
public class Volume {

    private int mVolume;
    private boolean mMuted;

    public int getVolume() {
        return mVolume;
    }

    public void setVolume(int volume) {
        mVolume = volume;
    }

    public boolean isMuted() {
        return mMuted;
    }

    public void setMuted(boolean muted) {
        mMuted = muted;
    }
}
