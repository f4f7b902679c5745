package com.sollevia.netgem.eetv.core.model;

/**
 * Id of a repeated remote key session, with its hangup value.
 */
public class KeyId {

    private String mId;
    private int mHangup;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setHangup(int hangup) {
        mHangup = hangup;
    }
}
