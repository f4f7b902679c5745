/*
 * Gives each hub size a fixed float factor, read through getSize, ranging from 0.275 for
 * ONE_VIGNETTE up to 1 for FULL_PHONE.
 */
package com.sollevia.netgem.eetv.core.model;

public enum HubSize {
    FULL_PHONE(1f),
    PHONE_PERSONAL_TV(0.85f),
    FULL(0.82f),
    THREE_VIGNETTES(0.777f),
    TWO_VIGNETTES(0.555f),
    ONE_VIGNETTE(0.275f),
    EPG_PHONE_SPECIAL(0.325f),
    EMPTY(0.666f),
    NO_CONN(0.5f);

    private float mSize;

    HubSize(float size) {
        mSize = size;
    }

    public float getSize() {
        return mSize;
    }
}
