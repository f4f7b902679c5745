/*
 * Sends a keyboard key, described by the request stored at construction, through the remote API
 * and returns its boolean result; any exception from the call propagates to the base loader.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.network.request.SendKeyboardRequest;

public class SendKeyboardKeyLoader extends BaseLoader<Boolean>
{

	SendKeyboardRequest mRequest;

	public SendKeyboardKeyLoader(Context context, SendKeyboardRequest request)
	{
		super(context);
		mRequest = request;
	}

	@Override
	protected Boolean doLoadInBackground() throws Exception
	{
		return CoreManager.getInstance().getRemoteApi().sendKeyboardKey(mRequest);
	}

}
