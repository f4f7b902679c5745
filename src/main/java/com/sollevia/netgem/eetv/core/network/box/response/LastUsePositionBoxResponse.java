/*
 * Wraps a single position value and turns it into a LastUsePosition model, with that value as its
 * last position.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.LastUsePosition;

public class LastUsePositionBoxResponse {

	private int position;

	public LastUsePosition toLastUsePosition() {
		final LastUsePosition lastUsePosition = new LastUsePosition();
		lastUsePosition.setLastPosition(position);
		return lastUsePosition;
	}
}
