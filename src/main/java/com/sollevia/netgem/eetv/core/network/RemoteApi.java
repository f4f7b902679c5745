/*
 * Declares remote-control calls: single key and keyboard presses, a repeating key, and reading and
 * setting volume, each throwing NetgemException.
 */
package com.sollevia.netgem.eetv.core.network;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.model.KeyId;
import com.sollevia.netgem.eetv.core.model.Volume;
import com.sollevia.netgem.eetv.core.network.request.KeyIdRequest;
import com.sollevia.netgem.eetv.core.network.request.SendKeyRequest;
import com.sollevia.netgem.eetv.core.network.request.SendKeyboardRequest;
import com.sollevia.netgem.eetv.core.network.request.SetVolumeRequest;

public interface RemoteApi {

    boolean sendKey(SendKeyRequest sendKeyRequest) throws NetgemException;

    boolean sendKeyboardKey(SendKeyboardRequest sendKeyboardRequest) throws NetgemException;

    boolean stopRepeatKey(KeyIdRequest keyIdRequest) throws NetgemException;

    /**
     * Returns a KeyId, while stopRepeatKey and keepAliveRepeatKey take a KeyIdRequest rather than
     * a SendKeyRequest.
     */
    KeyId startRepeatKey(SendKeyRequest sendKeyRequest) throws NetgemException;

    boolean keepAliveRepeatKey(KeyIdRequest keyIdRequest) throws NetgemException;

    Volume getVolume() throws NetgemException;

    /**
     * Volume is read as a Volume object but written through a SetVolumeRequest that returns only a
     * boolean.
     */
    boolean setVolume(SetVolumeRequest setVolumeRequest) throws NetgemException;
}
