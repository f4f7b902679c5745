/*
 * Holds a volume level plus muted and hidden flags for a volume request. The setters return this
 * for chaining. A new request has volume 0 and both flags false, so each value that matters must
 * be set explicitly.
 */
package com.sollevia.netgem.eetv.core.network.request;

public class SetVolumeRequest {
    private boolean hidden;
    private boolean muted;
    private int volume;

    public boolean isHidden() {
        return hidden;
    }

    public SetVolumeRequest setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    public boolean isMuted() {
        return muted;
    }

    public SetVolumeRequest setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    public int getVolume() {
        return volume;
    }

    public SetVolumeRequest setVolume(int volume) {
        this.volume = volume;
        return this;
    }
}
