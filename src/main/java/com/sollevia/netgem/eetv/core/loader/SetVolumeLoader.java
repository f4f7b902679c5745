/*
 * Sends the volume request stored at construction through the remote API and returns its boolean
 * result; any exception from the call propagates.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.network.request.SetVolumeRequest;

public class SetVolumeLoader extends BaseLoader<Boolean>
{

	SetVolumeRequest mRequest;

	public SetVolumeLoader(Context context, SetVolumeRequest request)
	{
		super(context);
		mRequest = request;
	}

	@Override
	protected Boolean doLoadInBackground() throws Exception
	{
		return CoreManager.getInstance().getRemoteApi().setVolume(mRequest);
	}

}
