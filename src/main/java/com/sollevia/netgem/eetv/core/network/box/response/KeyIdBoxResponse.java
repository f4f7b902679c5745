/*
 * Holds a key id and its hangup value from a response and copies both into a new KeyId model on
 * request.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.KeyId;

public class KeyIdBoxResponse {

	private String id;
	private int hangup;

	public String getId() {
		return id;
	}

	public int getHangup() {
		return hangup;
	}

	public KeyId toKeyId() {
		final KeyId instance = new KeyId();
		instance.setId(id);
		instance.setHangup(hangup);
		return instance;
	}

}
