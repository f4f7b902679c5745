/*
 * Lazily created singleton holding the latest grid items matching a text search; update keeps the
 * caller's list reference rather than a copy, so clear empties that same list in place for anyone
 * else holding it.
 */
package com.sollevia.netgem.eetv.core.helper;

import com.sollevia.netgem.eetv.core.model.GridItem;

import java.util.List;

public class SearchHelper {

    private static SearchHelper instance = null;

    private List<GridItem> programsMatchingWithTextSearched;

    public static SearchHelper getInstance(){
        if(instance == null){
            instance = new SearchHelper();
        }

        return instance;
    }

    public void updateProgramsMatchingWithTextSearched(List<GridItem> programsMatchingWithTextSearch){
        programsMatchingWithTextSearched = programsMatchingWithTextSearch;
    }

    public List<GridItem> getProgramsMatchingWithTextSearched(){
        return programsMatchingWithTextSearched;
    }

    public void clear(){
        if(programsMatchingWithTextSearched!=null) {
            programsMatchingWithTextSearched.clear();
        }
    }

}
