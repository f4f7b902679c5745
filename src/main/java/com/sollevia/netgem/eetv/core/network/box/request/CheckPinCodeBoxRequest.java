/*
 * Turns a pin-code wrapper into the bare pin string sent to the box.
 */
package com.sollevia.netgem.eetv.core.network.box.request;

public class CheckPinCodeBoxRequest {

    public static String create(PinWrapperRequest checkPinCodeRequest) {
        return checkPinCodeRequest.getPinCode();
    }

}
