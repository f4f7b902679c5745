/*
 * Declares pairing with a box from a Context, port, PinRequest and device id, and unlike its
 * siblings declares no NetgemException.
 */
package com.sollevia.netgem.eetv.core.network;

import android.content.Context;

import com.sollevia.netgem.eetv.core.network.pairing.request.PinRequest;
import com.sollevia.netgem.eetv.core.network.pairing.response.PairingResponse;

public interface PairingApi {

    PairingResponse pairToBox(Context context, String port, PinRequest pinRequest, String deviceId);
}
