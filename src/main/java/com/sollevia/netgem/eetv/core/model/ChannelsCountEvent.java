/*
 * Carries one channel count, fixed at construction and never changed afterwards.
 */
package com.sollevia.netgem.eetv.core.model;

public class ChannelsCountEvent {
    private int count;

    public ChannelsCountEvent(final int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
