/*
 * Lists the app's hubs, each paired with a display name and the HubSize it starts at, and groups
 * them into fixed hub sets for the in-home, unpaired, out-of-home and disconnected cases. Each
 * getter builds a new mutable list on every call, so a caller can change it without affecting
 * others. TOOLS belongs to all four sets.
 */
package com.sollevia.netgem.eetv.core.model;

import java.util.ArrayList;
import java.util.List;

public enum Hub {
    DISCOVERY("EE TV", HubSize.EMPTY),
    PERSONAL_TV("My TV", HubSize.FULL),
    LIVE_TV("Live TV", HubSize.THREE_VIGNETTES),
    RECORDINGS("Recordings", HubSize.THREE_VIGNETTES),
    SCHEDULED_RECORDINGS("Scheduled Recordings", HubSize.THREE_VIGNETTES),
    REPLAYS("Replay", HubSize.THREE_VIGNETTES),
    TOOLS("Tools & Help", HubSize.ONE_VIGNETTE),
    EPG("TV Guide", HubSize.ONE_VIGNETTE),
    NO_CONNECTION("EE TV", HubSize.NO_CONN);

    private String mName;
    private HubSize mInitialHubSize;

    Hub(String name, HubSize initialHubSize) {
        mName = name;
        mInitialHubSize = initialHubSize;
    }

    public String getName() {
        return mName;
    }

    public HubSize getInitialHubSize() {
        return mInitialHubSize;
    }

    /**
     * The order of the adds is the order the hubs appear in the returned list; DISCOVERY,
     * SCHEDULED_RECORDINGS, EPG and NO_CONNECTION are left out of this set.
     */
    public static List<Hub> getInHomeHubs() {
        List<Hub> hubs = new ArrayList<>();
        hubs.add(PERSONAL_TV);
        hubs.add(LIVE_TV);
        hubs.add(RECORDINGS);
        hubs.add(REPLAYS);
        hubs.add(TOOLS);

        return hubs;
    }

    public static List<Hub> getUnpairedHubs() {
        List<Hub> hubs = new ArrayList<>();
        hubs.add(DISCOVERY);
        hubs.add(TOOLS);

        return hubs;
    }

    public static List<Hub> getOutOfHomeHubs() {
        List<Hub> hubs = new ArrayList<>();
        hubs.add(EPG);
        hubs.add(SCHEDULED_RECORDINGS);
        hubs.add(TOOLS);

        return hubs;
    }

    public static List<Hub> getDisconnectedHubs() {
        List<Hub> hubs = new ArrayList<>();
        hubs.add(NO_CONNECTION);
        hubs.add(TOOLS);

        return hubs;
    }

    /**
     * Returns the display name and initial size instead of the constant name. DISCOVERY and
     * NO_CONNECTION share the name "EE TV", so use name() when the constants must be told apart.
     */
    @Override
    public String toString() {
        return "Hub{" +
                "mName='" + mName + '\'' +
                ", mInitialHubSize=" + mInitialHubSize +
                '}';
    }
}
