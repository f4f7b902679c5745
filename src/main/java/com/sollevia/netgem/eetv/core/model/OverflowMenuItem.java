package com.sollevia.netgem.eetv.core.model;

/**
 * One entry of the overflow menu, shown by its title.
 */
public class OverflowMenuItem {

    private String mTitle;

    public OverflowMenuItem(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
