/*
 * Maps string event names to constants and back. The lookup scans the constants in declaration
 * order and matches names exactly, with case counting.
 */
package com.sollevia.netgem.eetv.core.model;

public enum GcmPushEvent {
    CHANNEL_LIST_UPDATED("channelListUpdated"),
    PAIRING_LIST_CHANGED("pairingListChanged"),
    FRIENDLY_NAME_CHANGED("friendlyNameChanged"),
    COMMAND_UPDATED("commandUpdated"),
    PVR_ADDED("pvrAdded"),
    PVR_REMOVED("pvrRemoved"),
    PVR_UPDATED("pvrUpdated"),
    PVR_STOPPED("pvrStopped"),
    PVR_LIST_CHANGED("pvrListChanged"),
    PVR_COMPLETED("pvrCompleted");

    private String mEventName;

    private GcmPushEvent(String eventName) {
        mEventName = eventName;
    }

    public String getEventName() {
        return mEventName;
    }

    /**
     * Returns null for an unknown name and for a null argument, since String.equals(null) is
     * false, so callers must handle that null.
     */
    public static GcmPushEvent getGcmPushEventByEventName(String eventName) {
        for (GcmPushEvent event : values()) {
            if (event.getEventName().equals(eventName)) {
                return event;
            }
        }
        return null;
    }
}
