/*
 * Moves playback to the given position through the live API and returns the updated
 * current-content description.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.network.box.response.CurrentContentBoxResponse;

public class SetPositionLoader extends BaseLoader<CurrentContentBoxResponse.Content> {
	private long mPosition = 0;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param position
	 */
	public SetPositionLoader(Context context, long position) {
		super(context.getApplicationContext());
		mPosition = position;
	}

	@Override
	public CurrentContentBoxResponse.Content doLoadInBackground() {
		// Null signals failure: a NetgemException from the call is only printed, not rethrown. The
		// position is passed through unchanged, in whatever unit the live API uses.
		CurrentContentBoxResponse.Content result = null;
		try {
			result = CoreManager.getInstance().getLiveApi().setPosition(mPosition);
		} catch (NetgemException e) {
			e.printStackTrace();
		}

		return result;
	}

}
