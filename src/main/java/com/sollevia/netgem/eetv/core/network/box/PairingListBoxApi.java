/*
 * Implements PairedDevicesApi for the box by throwing UnsupportedOperationException from both
 * methods. Callers get an unchecked exception instead of a NetgemException.
 */
package com.sollevia.netgem.eetv.core.network.box;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.network.BaseApi;
import com.sollevia.netgem.eetv.core.network.PairedDevicesApi;
import com.sollevia.netgem.eetv.core.network.cloud.response.DeviceListResponse;

public class PairingListBoxApi extends BaseApi implements PairedDevicesApi{

    @Override
    public DeviceListResponse getPairedDevices() throws NetgemException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void unregisterCurrentDeviceFromBox() throws NetgemException {
        throw new UnsupportedOperationException();
    }
}
