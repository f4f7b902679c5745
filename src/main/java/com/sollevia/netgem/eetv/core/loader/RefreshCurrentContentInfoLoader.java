/*
 * Fetches the currently playing content from the live API on top of the auto-refresh loader base,
 * which is given a refresh delay.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.network.box.response.CurrentContentBoxResponse;

public class RefreshCurrentContentInfoLoader extends AutoRefreshLoader<CurrentContentBoxResponse.Content> {

	public RefreshCurrentContentInfoLoader(Context context, int autoRefreshDelay)
	{
		super(context.getApplicationContext(), autoRefreshDelay);
	}

	public RefreshCurrentContentInfoLoader(Context context)
	{
		// Without a delay argument, -1 is passed as the delay; both constructors hand the base the
		// application context, not the given one.
		super(context.getApplicationContext(), -1L);
	}

	@Override
	protected CurrentContentBoxResponse.Content doLoadInBackground() throws Exception
	{
		return CoreManager.getInstance().getLiveApi().getCurrentProgram();
	}
}
