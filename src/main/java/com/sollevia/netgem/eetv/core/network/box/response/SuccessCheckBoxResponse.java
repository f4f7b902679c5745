/*
 * Turns a success flag and an optional reason from a response into either a deletion status or a
 * plain success check.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.RecordingDeletedStatus;
import com.sollevia.netgem.eetv.core.model.RecordingNotDeletedReason;
import com.sollevia.netgem.eetv.core.model.SuccessCheck;

public class SuccessCheckBoxResponse {

	private boolean success;

	private String reason;

	/**
	 * Any non-null reason, even an empty one, gives the RecordingNotDeletedReason subtype carrying
	 * both reason and success. A null reason gives a plain RecordingDeletedStatus with success
	 * only.
	 */
	public RecordingDeletedStatus toRecordingDeleteStatus() {
		RecordingDeletedStatus recordingDeleteStatus;
		if (reason != null) {
			final RecordingNotDeletedReason recordingNotDeletedReason = new RecordingNotDeletedReason();
			recordingNotDeletedReason.setReason(reason);
			recordingNotDeletedReason.setSuccess(success);
			recordingDeleteStatus = recordingNotDeletedReason;
		} else {
			recordingDeleteStatus = new RecordingDeletedStatus();
			recordingDeleteStatus.setSuccess(success);
		}
		return recordingDeleteStatus;
	}

	/**
	 * Keeps only the success flag; the reason is dropped.
	 */
	public SuccessCheck toSuccessCheck() {
		final SuccessCheck successCheck = new SuccessCheck();
		successCheck.setSuccess(success);
		return successCheck;
	}

}
