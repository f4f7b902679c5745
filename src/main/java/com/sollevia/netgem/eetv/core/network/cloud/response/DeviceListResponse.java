/*
 * Holds the list of paired devices from a device list reply, read and replaced through plain
 * accessors.
 */
package com.sollevia.netgem.eetv.core.network.cloud.response;

import com.sollevia.netgem.eetv.core.model.PairedDevice;

import java.util.List;

public class DeviceListResponse {

    List<PairedDevice> list;

    public List<PairedDevice> getList() {
        return list;
    }

    public void setList(List<PairedDevice> list) {
        this.list = list;
    }
}
