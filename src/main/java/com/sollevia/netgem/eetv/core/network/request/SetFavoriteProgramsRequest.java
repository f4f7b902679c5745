/*
 * Holds a single FavoriteProgramsWrapper for a request that sets favourite programmes; the field
 * is null until the chained setter supplies it.
 */
package com.sollevia.netgem.eetv.core.network.request;

import com.sollevia.netgem.eetv.core.model.FavoriteProgramsWrapper;

public class SetFavoriteProgramsRequest {

    private FavoriteProgramsWrapper mFavoriteProgramsWrapper;

    public FavoriteProgramsWrapper getFavoriteProgramsWrapper() {
        return mFavoriteProgramsWrapper;
    }

    public SetFavoriteProgramsRequest setFavoriteProgramsWrapper(FavoriteProgramsWrapper favoriteProgramsWrapper) {
        mFavoriteProgramsWrapper = favoriteProgramsWrapper;
        return this;
    }
}
