/*
 * Credits read from the box as arrays of presenter, director and actor names. The accessors expose
 * the arrays as stored, and toCredits copies each non-empty array into a list on a new Credits
 * model.
 */
package com.sollevia.netgem.eetv.core.network.box.response;

import com.sollevia.netgem.eetv.core.model.Credits;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class CreditsBoxResponse {

    private String[] presenter;
    private String[] director;
    private String[] actor;

    /**
     * The getters return the stored array itself, so changing its elements changes this response.
     */
    public String[] getPresenters() {
        return presenter;
    }

    public void setPresenters(String[] presenter) {
        this.presenter = presenter;
    }

    public String[] getDirectors() {
        return director;
    }

    public void setDirectors(String[] director) {
        this.director = director;
    }

    public String[] getActors() {
        return actor;
    }

    public void setActors(String[] actor) {
        this.actor = actor;
    }

    public Credits toCredits() {
        Credits credits = new Credits();
        // A null array and a zero-length array are treated alike, and in both cases the matching
        // list on Credits is left unset.
        if (presenter != null && presenter.length > 0) {
            // Arrays.asList returns a fixed-size view backed by the array, so wrapping it in an
            // ArrayList gives Credits a list it can resize that no longer depends on the array.
            List<String> presenters = new ArrayList<>(Arrays.asList(presenter));
            credits.setPresenters(presenters);
        }
        if (actor != null && actor.length > 0) {
            List<String> actors = new ArrayList<>(Arrays.asList(actor));
            credits.setActors(actors);
        }
        if (director != null && director.length > 0) {
            List<String> directors = new ArrayList<>(Arrays.asList(director));
            credits.setDirectors(directors);
        }

        return credits;
    }

}
