/*
 * Request body for setting favorite programs. create copies the wrapper's id and converts each
 * FavoriteProgram into a FavoriteProgramRequest, and the SerializedName annotations fix the JSON
 * keys as "id" and "favoriteList".
 */
package com.sollevia.netgem.eetv.core.network.box.request;

import com.google.gson.annotations.SerializedName;
import com.sollevia.netgem.eetv.core.model.FavoriteProgram;
import com.sollevia.netgem.eetv.core.model.FavoriteProgramRequest;
import com.sollevia.netgem.eetv.core.network.request.SetFavoriteProgramsRequest;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class SetFavoriteProgramsBoxRequest {

    @SerializedName("id")
    private String id;

    @SerializedName("favoriteList")
    private List<FavoriteProgramRequest> favoriteList;

    /**
     * create uses this no-argument constructor and then sets the private fields directly.
     */
    public SetFavoriteProgramsBoxRequest() {
    }

    public static SetFavoriteProgramsBoxRequest create(SetFavoriteProgramsRequest favoriteProgramsRequest) {
        SetFavoriteProgramsBoxRequest favoritesBoxRequest = new SetFavoriteProgramsBoxRequest();
        favoritesBoxRequest.id = favoriteProgramsRequest.getFavoriteProgramsWrapper().getId();

        List<FavoriteProgram> favoritePrograms = favoriteProgramsRequest.getFavoriteProgramsWrapper().getFavoriteList();
        List<FavoriteProgramRequest> favoriteProgramRequests = new ArrayList<>();
        // When the source list is null, favoriteList stays null and not empty; an empty source
        // list yields an empty list.
        if (favoritePrograms != null) {
            for (FavoriteProgram program : favoritePrograms) {
                // Programs are converted one for one in list order, so the output keeps the source
                // ordering.
                favoriteProgramRequests.add(program.toFavoriteProgramRequest());
            }

            favoritesBoxRequest.favoriteList = favoriteProgramRequests;
        }

        return favoritesBoxRequest;
    }

    public String getId() {
        return id;
    }

    public List<FavoriteProgramRequest> getFavoriteList() {
        return favoriteList;
    }

}
