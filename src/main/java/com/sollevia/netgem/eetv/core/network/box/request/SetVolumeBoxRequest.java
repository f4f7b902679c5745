/*
 * Builds the volume parameter maps. create sends only the volume, while createFull adds the hidden
 * and muted flags encoded as "1" or "0".
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import com.sollevia.netgem.eetv.core.network.request.SetVolumeRequest;

import java.util.HashMap;

public class SetVolumeBoxRequest {

    private static final String VOLUME = "volume";
    private static final String HIDDEN = "hidden";
    private static final String MUTED = "muted";

    public static HashMap<String, String> create(SetVolumeRequest setVolumeRequest) {
        HashMap<String, String> params = new HashMap<>();
        // String.valueOf turns the volume into text.
        params.put(VOLUME, String.valueOf(setVolumeRequest.getVolume()));
        return params;
    }

    public static HashMap<String, String> createFull(SetVolumeRequest setVolumeRequest) {
        HashMap<String, String> params = new HashMap<>();
        params.put(VOLUME, String.valueOf(setVolumeRequest.getVolume()));
        // For example, hidden true and muted false give hidden=1 and muted=0, alongside the volume
        // text.
        params.put(HIDDEN, setVolumeRequest.isHidden() ? "1" : "0");
        params.put(MUTED, setVolumeRequest.isMuted() ? "1" : "0");
        return params;
    }

}
