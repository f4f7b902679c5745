/*
 * Enumerates three error kinds: unknown, device registration needed and box unreachable.
 */
package com.sollevia.netgem.eetv.core.model;

public enum ErrorType {
    UNKNOWN,
    DEVICE_REGISTRATION_NEEDED,
    BOX_UNREACHABLE
}
