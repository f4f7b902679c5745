/*
 * Submits the favorite-programs request stored at construction to the EPG API and returns whether
 * it succeeded; the request is used unchanged and exceptions from the call propagate.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.network.request.SetFavoriteProgramsRequest;

public class SetFavoriteProgramsLoader extends BaseLoader<Boolean>
{

	private SetFavoriteProgramsRequest mRequest;

	public SetFavoriteProgramsLoader(Context context, SetFavoriteProgramsRequest request)
	{
		super(context);
		mRequest = request;
	}

	@Override
	protected Boolean doLoadInBackground() throws Exception
	{
		return CoreManager.getInstance().getEpgApi().setFavoritePrograms(mRequest);
	}

}
