/*
 * Declares calls to list devices paired with the box and to unregister the current device from it.
 */
package com.sollevia.netgem.eetv.core.network;

import com.sollevia.netgem.eetv.core.exception.NetgemException;
import com.sollevia.netgem.eetv.core.network.cloud.response.DeviceListResponse;

public interface PairedDevicesApi {

    DeviceListResponse getPairedDevices() throws NetgemException;

    void unregisterCurrentDeviceFromBox() throws NetgemException;
}
