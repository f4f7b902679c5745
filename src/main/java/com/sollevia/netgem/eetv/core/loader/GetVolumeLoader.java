/*
 * Reads the box volume from the remote API, retrying when it gets null, but only when BoxManager
 * has an active box; otherwise it returns null without calling the API.
 */
package com.sollevia.netgem.eetv.core.loader;

import android.content.Context;

import com.sollevia.netgem.eetv.core.manager.BoxManager;
import com.sollevia.netgem.eetv.core.manager.CoreManager;
import com.sollevia.netgem.eetv.core.model.Volume;

public class GetVolumeLoader extends BaseLoader<Volume> {

    public GetVolumeLoader(final Context context) {
        super(context);
    }

    @Override
    protected Volume doLoadInBackground() throws Exception {

        if (BoxManager.getInstance().getActiveBox() != null) {
            int cpt = 0;
            Volume volume;

            // Try up to three times until a volume is returned
            do {
                volume = CoreManager.getInstance().getRemoteApi().getVolume();
                cpt++;
            } while (volume == null && cpt < 3);

            return volume;
        }

        return null;
    }

}
