/*
 * Declares a single call that fetches the list of Audience values, failing with NetgemException.
 */
package com.sollevia.netgem.eetv.core.network;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.Audience;

import java.util.List;

public interface AudienceApi {

    List<Audience> getAudiences() throws NetgemException;
}
