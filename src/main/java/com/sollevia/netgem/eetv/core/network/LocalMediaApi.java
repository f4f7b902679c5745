/*
 * Declares one call that sends a SetExternalUrlRequest and reports success as a boolean, or throws
 * NetgemException.
 */
package com.sollevia.netgem.eetv.core.network;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.network.request.SetExternalUrlRequest;

public interface LocalMediaApi {

    boolean setExternalUrl(SetExternalUrlRequest setExternalUrlRequest) throws NetgemException;
}
