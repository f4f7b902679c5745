/*
 * Disk usage read from the box: a float percentage, used and total space as longs, and an integer
 * warning level. toDiskInformation copies them unchanged into a new DiskInformation.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.DiskInformation;

public class DiskInformationBoxResponse {

    private float percent;
    private long usedSpace;
    private long totalSpace;
    private int warningLevel;

    public DiskInformationBoxResponse() {
    }

    public DiskInformation toDiskInformation() {
        DiskInformation diskInformation = new DiskInformation();
        // The percentage is copied as received and is not computed here from used and total space.
        diskInformation.setPercent(this.percent);
        diskInformation.setUsedSpace(this.usedSpace);
        diskInformation.setTotalSpace(this.totalSpace);
        diskInformation.setWarningLevel(this.warningLevel);

        return diskInformation;
    }
}
