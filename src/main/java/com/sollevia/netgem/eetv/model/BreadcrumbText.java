/*
 * Fixed set of breadcrumb labels, each constant holding its upper-case display text as a literal
 * English string rather than a resource.
 */
package com.sollevia.netgem.eetv.model;

public enum BreadcrumbText {

    MY_PROGRAMMES("MY PROGRAMMES"), MY_CHANNELS("MY CHANNELS"), MY_PHOTOS_AND_VIDEOS("MY PHOTOS AND VIDEOS"),

    PREVIEW("PREVIEW"),
    LIVE_TV("LIVE TV"), HISTORY("HISTORY"), LIVE("LIVE"), LIVE_CHANNELS("LIVE CHANNELS"), TV_GUIDE("TV GUIDE"),
    RECORDING("RECORDING"), REPLAY("REPLAY"),
    RECORDINGS("RECORDINGS"), SCHEDULED_RECORDINGS("SCHEDULED RECORDINGS"), PROGRAMME_DETAILS("PROGRAMME DETAILS"),

    STATUS("STATUS"), SETTINGS("SETTINGS"), SUMMARY("SUMMARY"), SEARCH("SEARCH"), RESTART("RESTART"),

    ;


    /**
     * Text given in the constant's declaration; getName returns it unchanged.
     */
    private String mName;

    BreadcrumbText(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

}
