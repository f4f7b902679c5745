/*
 * Pairs with a box at the given IP address by passing the context, address, PIN request and
 * messaging token to the pairing API, and yields that API's pairing response.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.network.pairing.request.PinRequest;
import com.sollevia.netgem.eetv.core.network.pairing.response.PairingResponse;

public class PairingLoader extends BaseLoader<PairingResponse>
{

	private String     mIp        = "";
	private PinRequest mPinReq    = null;
	private String     mGcmToken;

	public PairingLoader(Context context, String ip, PinRequest req, String gcmToken)
	{
		super(context);

		mIp = ip;
		mPinReq = req;

		mGcmToken = gcmToken;

	}

	@Override
	protected PairingResponse doLoadInBackground()
	{
		// Nothing is caught here, so whatever the pairing API returns, or any unchecked exception
		// it raises, reaches the base loader.
		return CoreManager.getInstance().getPairingBoxApi().pairToBox(getContext(), mIp, mPinReq, mGcmToken);
	}
}
