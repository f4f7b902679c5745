/*
 * Declares one call that exchanges an ApiTokenRequest for an ApiToken, reporting any failure as a
 * NetgemException.
 */
package com.sollevia.netgem.eetv.core.network;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.ApiToken;
import com.sollevia.netgem.eetv.core.network.request.ApiTokenRequest;

public interface AuthenticationApi {

    ApiToken getApiToken(ApiTokenRequest apiTokenRequest) throws NetgemException;
}
