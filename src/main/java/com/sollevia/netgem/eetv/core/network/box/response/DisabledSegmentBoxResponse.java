/*
 * A disabled time segment read from the box, converted by toDisabledSegment into a model whose
 * start and end are Dates.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.DisabledSegment;

import java.util.Date;

public class DisabledSegmentBoxResponse {

    private long start;
    private long end;

    public DisabledSegmentBoxResponse() {
    }

    public DisabledSegment toDisabledSegment() {
        DisabledSegment disabledSegment = new DisabledSegment();
        // The long start and end values are treated as epoch milliseconds.
        disabledSegment.setStart(new Date(this.start));
        disabledSegment.setEnd(new Date(this.end));

        return disabledSegment;
    }
}
