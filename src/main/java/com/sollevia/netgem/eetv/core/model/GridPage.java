/*
 * Holds a titled list of grid items with chainable setters, and compares by value. Two pages are
 * equal when both the title and the item list are equal, with null matching only null. hashCode
 * mixes the same two fields, so equal pages hash alike.
 */
package com.sollevia.netgem.eetv.core.model;

import java.util.List;

public class GridPage {

    private String title;
    private List<GridItem> items;

    public String getTitle() {
        return title;
    }

    public GridPage setTitle(String title) {
        this.title = title;
        return this;
    }

    public List<GridItem> getItems() {
        return items;
    }

    public GridPage setItems(List<GridItem> items) {
        this.items = items;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GridPage gridPage = (GridPage) o;

        if (title != null ? !title.equals(gridPage.title) : gridPage.title != null) return false;
        // List equality uses the list's own equals, so both item order and each item's equals
        // decide the result.
        return items != null ? items.equals(gridPage.items) : gridPage.items == null;

    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }
}
