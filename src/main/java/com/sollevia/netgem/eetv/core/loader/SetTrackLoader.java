/*
 * Selects a track of the given type and id through the live API and returns the integer result.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.CoreManager;

public class SetTrackLoader extends BaseLoader<Integer> {
	private String mId;
	private String mType;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param type
	 * @param id
	 */
	public SetTrackLoader(Context context, String type, String id) {
		super(context);
        mId = id;
		mType = type;
	}

	@Override
	protected Integer doLoadInBackground() throws Exception {
		// Type goes first and id second, as in the constructor; exceptions pass through uncaught.
		return CoreManager.getInstance().getLiveApi().setTrack(mType, mId);
	}

}
