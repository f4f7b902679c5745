/*
 * Constants for talking to the box: a device-type URN string and a set of actions, each mapped to
 * the lowercase token its toString() returns.
 */
package com.sollevia.netgem.eetv.core.interfaces;

public interface MoonStoneBox {

    /**
     * Interface fields are implicitly public static final, so this is one shared constant.
     */
    String DEVICE_TYPE = "urn:netgem:device:Netbox:1";

    /**
     * Callers need toString(), not name(): REMOTEKEY_CHANNEL_UP.name() is "REMOTEKEY_CHANNEL_UP",
     * but its toString() is "channel_up".
     */
    enum Actions {
        REMOTEKEY_ON_OFF("on_off"),
        REMOTEKEY_CHANNEL_UP("channel_up"),
        REMOTEKEY_CHANNEL_DOWN("channel_down"),
        REMOTEKEY_VOLUME_UP("volume_up"),
        REMOTEKEY_VOLUME_DOWN("volume_down"),
        REMOTEKEY_VOLUME("volume"),
        REMOTEKEY_PREV("prev"),
        REMOTEKEY_NEXT("next"),
        REMOTEKEY_REC("rec"),
        REMOTEKEY_PLAY_PAUSE("play_pause"),
        REMOTEKEY_UP("up"),
        REMOTEKEY_DOWN("down"),
        REMOTEKEY_LEFT("left"),
        REMOTEKEY_RIGHT("right"),
        REMOTEKEY_OK("ok"),
        REMOTEKEY_BACK("back"),
        REMOTEKEY_NAROBASE("narobase"),
        REMOTEKEY_FAVORITE("favorite"),
        REMOTEKEY_MENU("menu"),
        REMOTEKEY_DELETE("delete"),
        REMOTEKEY_MUTE("mute"),
        REMOTEKEY_FULLSCREEN("fullscreen"),
        REMOTEKEY_GUIDE("guide"),
        REMOTEKEY_INFO("info"),
        REMOTEKEY_TEXT("text"),
        REMOTEKEY_RED("red"),
        REMOTEKEY_GREEN("green"),
        REMOTEKEY_YELLOW("yellow"),
        REMOTEKEY_BLUE("blue"),
        /**
         * Digit keys map to the bare digit strings "0" to "9".
         */
        REMOTEKEY_0("0"),
        REMOTEKEY_1("1"),
        REMOTEKEY_2("2"),
        REMOTEKEY_3("3"),
        REMOTEKEY_4("4"),
        REMOTEKEY_5("5"),
        REMOTEKEY_6("6"),
        REMOTEKEY_7("7"),
        REMOTEKEY_8("8"),
        REMOTEKEY_9("9"),
        ACTION_KEYBOARD("keyboard"),
        /**
         * Unlike the key tokens, this one contains a slash.
         */
        ACTION_GET_VOLUME("volume/get");

        private final String action;

        Actions(final String action) {
            this.action = action;
        }

        @Override
        public String toString() {
            return action;
        }
    }

}
