package com.sollevia.netgem.eetv.core.model;

/**
 * A parental rating level; the field names are the box JSON keys.
 */
public class Rating {

    private String label;
    private String logo;
    private String title;
    private int value;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
