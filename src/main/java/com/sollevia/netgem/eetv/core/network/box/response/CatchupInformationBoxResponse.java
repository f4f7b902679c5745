/*
 * Catch-up validity data read from the box. toCatchupInformation copies the removal flag and the
 * four float validity values, one for one, into a new CatchupInformation model.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.CatchupInformation;

public class CatchupInformationBoxResponse {

    private boolean isRemovedBeforeExpiration;

    private float appliedValidity;
    private float realValidity;
    private float displayedValidity;
    private float lastChanceThreshold;

    /**
     * Each call returns a new model object, so later changes to it do not affect this response.
     */
    public CatchupInformation toCatchupInformation() {
        CatchupInformation catchupInformation = new CatchupInformation();
        catchupInformation.setRemovedBeforeExpiration(this.isRemovedBeforeExpiration);
        catchupInformation.setRealValidity(this.realValidity);
        catchupInformation.setDisplayedValidity(this.displayedValidity);
        catchupInformation.setAppliedValidity(this.appliedValidity);
        catchupInformation.setLastChanceThreshold(this.lastChanceThreshold);

        return catchupInformation;
    }
}
