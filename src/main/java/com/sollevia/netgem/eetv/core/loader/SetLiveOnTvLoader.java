/*
 * Asks the live API to set live on the TV with the given zap value and returns its boolean answer.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.manager.CoreManager;

public class SetLiveOnTvLoader extends BaseLoader<Boolean> {
	private int mZap;

	/**
	 * Constructor
	 * 
	 * @param context
	 * @param zap
	 */
	public SetLiveOnTvLoader(Context context, int zap) {
		super(context.getApplicationContext());
		mZap = zap;
	}

	@Override
	public Boolean doLoadInBackground() {
		// Stays false when the call throws NetgemException, which is only printed, so callers see
		// that failure as false rather than as an error.
		Boolean result = false;
		try {
			result = CoreManager.getInstance().getLiveApi().setLiveOnTv(
					mZap);
		} catch (NetgemException e) {
			e.printStackTrace();
		}

		return result;
	}

}
