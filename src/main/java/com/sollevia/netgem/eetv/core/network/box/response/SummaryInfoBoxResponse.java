/*
 * Copies a success flag and a reason string unchanged into a new SummaryInfo model.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.SummaryInfo;

public class SummaryInfoBoxResponse {

	private boolean success;

	private String reason;

	public SummaryInfo toSummaryInfo() {
		SummaryInfo summaryInfo = new SummaryInfo();
		summaryInfo.setReason(reason);
		summaryInfo.setSuccess(success);
		return summaryInfo;
	}

}
