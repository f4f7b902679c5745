/*
 * Holds a key id and an integer hangup value for a key request; both setters return this, and
 * hangup defaults to 0.
 */
package com.sollevia.netgem.eetv.core.network.request;

public class KeyIdRequest {
    private String id;
    private int hangup;

    public String getId() {
        return id;
    }

    public KeyIdRequest setId(String id) {
        this.id = id;
        return this;
    }

    public int getHangup() {
        return hangup;
    }

    public KeyIdRequest setHangup(int hangup) {
        this.hangup = hangup;
        return this;
    }
}
