/*
 * Carries a push notification token in its single pushNotificationId field, which is set only
 * through the static create factory.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

public class UpdatePushTokenRequest {

    private String pushNotificationId;

    public static UpdatePushTokenRequest create(String gcmToken) {
        UpdatePushTokenRequest request = new UpdatePushTokenRequest();
        request.pushNotificationId = gcmToken;

        return request;
    }

}
