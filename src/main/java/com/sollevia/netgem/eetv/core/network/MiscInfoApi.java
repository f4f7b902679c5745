/*
 * Declares two calls: one fetches a MiscInfoPackage, the other checks a PIN wrapped in a
 * PinWrapperRequest and returns the outcome as a SuccessCheck; both throw NetgemException.
 */
package com.sollevia.netgem.eetv.core.network;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.MiscInfoPackage;
import com.sollevia.netgem.eetv.core.model.SuccessCheck;
import com.sollevia.netgem.eetv.core.network.box.request.PinWrapperRequest;

public interface MiscInfoApi {

    MiscInfoPackage getMiscInformations() throws NetgemException;

    SuccessCheck checkPinCode(PinWrapperRequest parentLockPinRequest) throws NetgemException;
}
