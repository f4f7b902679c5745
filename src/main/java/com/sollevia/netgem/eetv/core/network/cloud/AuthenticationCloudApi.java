/*
 * Fetches a refreshed API token through the shared cloud Retrofit manager and rethrows any failure
 * as a NetgemException through the base class conversion, so callers handle a single exception
 * type.
 */
package com.sollevia.netgem.eetv.core.network.cloud;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.ApiToken;
import com.sollevia.netgem.eetv.core.network.AuthenticationApi;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.request.ApiTokenRequest;

public class AuthenticationCloudApi extends BaseApi implements AuthenticationApi {

	@Override
	public ApiToken getApiToken(ApiTokenRequest request) throws NetgemException {
		try {
			return CloudRetrofitManager.getInstance().getRefreshedApiToken(request);
		} catch (Exception e) {
			throw convertToNetgemException(e);
		}
	}
}
