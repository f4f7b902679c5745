package com.sollevia.netgem.eetv.core.model;

/**
 * One audience entry as returned by AudienceApi.
 */
public class Audience {
}
