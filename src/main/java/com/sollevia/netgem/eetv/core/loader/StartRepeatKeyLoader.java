/*
 * Starts a repeating key press through the remote API and returns the key id it hands back.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.KeyId;
import com.sollevia.netgem.eetv.core.network.request.SendKeyRequest;

public class StartRepeatKeyLoader extends BaseLoader<KeyId>
{

	SendKeyRequest mSendKeyRequest;

	public StartRepeatKeyLoader(Context context, SendKeyRequest request)
	{
		super(context);

		mSendKeyRequest = request;
	}

	@Override
	protected KeyId doLoadInBackground() throws Exception
	{
		KeyId keyId = null;

		// The call runs once and repeats while it yields null and the count is at most five, so up
		// to six attempts; null is returned if all of them fail.
		int maxTry = 5;
		int cpt = 0;

		do {
			keyId = CoreManager.getInstance().getRemoteApi().startRepeatKey(mSendKeyRequest);
			cpt++;
		} while (keyId == null && cpt <= maxTry);

		return keyId;
	}

}
