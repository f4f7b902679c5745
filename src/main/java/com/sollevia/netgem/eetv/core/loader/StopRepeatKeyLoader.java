/*
 * Stops a repeating key press, identified by the key-id request, through the remote API and
 * returns its boolean result; exceptions from the call propagate.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.network.request.KeyIdRequest;

public class StopRepeatKeyLoader extends BaseLoader<Boolean>
{

	KeyIdRequest mRequest;

	public StopRepeatKeyLoader(Context context, KeyIdRequest request)
	{
		super(context);
		mRequest = request;
	}

	@Override
	protected Boolean doLoadInBackground() throws Exception
	{
		return CoreManager.getInstance().getRemoteApi().stopRepeatKey(mRequest);
	}

}
