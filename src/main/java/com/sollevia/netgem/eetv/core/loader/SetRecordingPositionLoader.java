/*
 * Seeks the recording with the given record id to the given position through the live API and
 * returns the updated current-content description.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.network.box.response.CurrentContentBoxResponse;

public class SetRecordingPositionLoader extends BaseLoader<CurrentContentBoxResponse.Content> {
	private long mPosition = 0;
	private String mRecordId;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param position
	 * @param recordId
	 */
	public SetRecordingPositionLoader(Context context, long position, String recordId) {
		super(context.getApplicationContext());
		mPosition = position;
		mRecordId = recordId;
	}

	@Override
	public CurrentContentBoxResponse.Content doLoadInBackground() {
		// Null is returned when the call throws NetgemException, which is printed and not
		// rethrown.
		CurrentContentBoxResponse.Content result = null;
		try {
			// The API takes the record id first and the position second, the reverse of the
			// constructor's parameter order.
			result = CoreManager.getInstance().getLiveApi().setRecordingPosition(mRecordId, mPosition);
		} catch (NetgemException e) {
			e.printStackTrace();
		}

		return result;
	}

}
