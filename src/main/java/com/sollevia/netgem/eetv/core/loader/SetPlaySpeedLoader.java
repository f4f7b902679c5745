/*
 * Asks the live API to change the playback speed to the given value and returns the resulting
 * current-content description.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.network.box.response.CurrentContentBoxResponse;

public class SetPlaySpeedLoader extends BaseLoader<CurrentContentBoxResponse.Content> {
	private double mSpeed = 0;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param speed
	 */
	public SetPlaySpeedLoader(Context context, double speed) {
		super(context.getApplicationContext());
		mSpeed = speed;
	}

	@Override
	public CurrentContentBoxResponse.Content doLoadInBackground() {
		// A NetgemException is printed and swallowed, leaving null as the result, so callers must
		// treat null as failure; the base receives the application context.
		CurrentContentBoxResponse.Content result = null;
		try {
			result = CoreManager.getInstance().getLiveApi().setPlaySpeed(
					mSpeed);
		} catch (NetgemException e) {
			e.printStackTrace();
		}

		return result;
	}

}
