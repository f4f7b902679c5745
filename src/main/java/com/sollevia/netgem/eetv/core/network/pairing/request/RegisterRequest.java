/*
 * Nine strings set once through the constructor, with no getters; the fields exist only to be
 * serialised as the body. Every parameter is a String, so the compiler cannot catch two arguments
 * passed in swapped positions.
 */
package com.sollevia.netgem.eetv.core.network.pairing.request;

/**
 * Device register body sent to the CRM host.
 */
@SuppressWarnings("FieldCanBeLocal")
public class RegisterRequest {

    private String subscriberId;
    private String applicationId;
    private String challenge;
    private String vendor;
    private String hmac;
    private String os;
    private String model;
    private String friendlyName;
    private String pushNotificationId;

    public RegisterRequest(String subscriberId, String applicationId, String challenge, String vendor, String hmac,
                           String os, String model, String friendlyName, String pushNotificationId) {
        this.subscriberId = subscriberId;
        this.applicationId = applicationId;
        this.challenge = challenge;
        this.vendor = vendor;
        this.hmac = hmac;
        this.os = os;
        this.model = model;
        this.friendlyName = friendlyName;
        this.pushNotificationId = pushNotificationId;
    }
}
