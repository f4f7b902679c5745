/*
 * Converts one decoded instance into the Instance model, copying its times, skip flag, move and
 * props.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.Instance;

import java.util.Date;

public class InstanceBoxResponse {

	private long startTime;

	private long endtime;

	private MoveBoxResponse move;

	private boolean skip;

	private PropsBoxResponse props;

	public Instance toInstance() {
		final Instance instance = new Instance();
		// The times go to Date unscaled, so they are read as milliseconds since the epoch.
		instance.setStartTime(new Date(startTime));
		instance.setEndTime(new Date(endtime));
		// move and props are dereferenced here, so both must be non-null.
		instance.setMove(move.toMove());
		instance.setSkip(skip);
		instance.setProps(props.toProps());
		return instance;
	}

}
