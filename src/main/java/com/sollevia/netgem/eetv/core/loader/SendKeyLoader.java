/*
 * Sends one remote-control key, described by the given request, through the remote API and returns
 * the API's boolean result; exceptions are not caught here.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.network.request.SendKeyRequest;

public class SendKeyLoader extends BaseLoader<Boolean>
{

	private SendKeyRequest mRequest;

	public SendKeyLoader(Context context, SendKeyRequest request)
	{
		super(context);
		mRequest = request;
	}

	@Override
	protected Boolean doLoadInBackground() throws Exception
	{
		return CoreManager.getInstance().getRemoteApi().sendKey(mRequest);
	}

}
