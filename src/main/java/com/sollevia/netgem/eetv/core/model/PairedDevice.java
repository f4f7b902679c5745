package com.sollevia.netgem.eetv.core.model;

/**
 * A device paired with the box, as listed by the cloud.
 */
public class PairedDevice {

    private String applicationId;
    private String friendlyName;

    public String getApplicationId() {
        return applicationId;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
