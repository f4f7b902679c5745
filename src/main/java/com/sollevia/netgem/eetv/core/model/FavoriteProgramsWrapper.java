package com.sollevia.netgem.eetv.core.model;

import java.util.List;

/**
 * The favourite programme list sent to the box, with the id of that list.
 */
public class FavoriteProgramsWrapper {

    private String mId;
    private List<FavoriteProgram> mFavoriteList;

    public String getId() {
        return mId;
    }

    public List<FavoriteProgram> getFavoriteList() {
        return mFavoriteList;
    }

    public void setFavoriteList(List<FavoriteProgram> favoriteList) {
        mFavoriteList = favoriteList;
    }
}
