/*
 * Gives API classes one shared helper that turns any Throwable into a NetgemException by
 * delegating to the static method on NetgemException.
 */
package com.sollevia.netgem.eetv.core.network;

import com.sollevia.netgem.eetv.core.exception.NetgemException;

public class BaseApi {

    protected NetgemException convertToNetgemException(Throwable throwable) {
        return NetgemException.convertToNetgemException(throwable);
    }
}
