/*
 * Lists connection states, each paired with a display string returned by getName; for example,
 * IN_HOME gives "InHome".
 */
package com.sollevia.netgem.eetv.core.model;

public enum ConnectionType {
    DISCOVERED("Discovered"), IN_HOME("InHome"), OUT_OF_HOME("OutOfHome"), DISCONNECTED("Disconnected");

    private String mStatus;

    ConnectionType(String status) {
        mStatus = status;
    }

    public String getName() {
        return mStatus;
    }

}
