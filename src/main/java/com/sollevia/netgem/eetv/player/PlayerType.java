/*
 * Maps each player kind to the layout resource returned by getLayoutId.
 */
package com.sollevia.netgem.eetv.player;

import com.sollevia.netgem.eetv.R;

public enum PlayerType {
	VIDEO_VIEW(R.layout.player_video_view),
	SQUADEO(R.layout.player_squadeo);

	private int mLayoutId;

	PlayerType(int layoutId) {
		mLayoutId = layoutId;
	}

	public int getLayoutId() {
		return mLayoutId;
	}
}
