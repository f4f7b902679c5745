/*
 * Copies the start and end values unchanged into a new Move model.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.Move;

public class MoveBoxResponse {

	private long start;

	private long end;

	public Move toMove() {
		Move move = new Move();
		move.setStart(start);
		move.setEnd(end);
		return move;
	}

}
