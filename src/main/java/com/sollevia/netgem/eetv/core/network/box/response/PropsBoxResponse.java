/*
 * Copies programCRID and progId unchanged into a new Props model.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.Props;

public class PropsBoxResponse {

	private String programCRID;

	private String progId;

	public Props toProps() {
		final Props props = new Props();
		props.setProgramCRID(programCRID);
		props.setProgId(progId);
		return props;
	}

}
