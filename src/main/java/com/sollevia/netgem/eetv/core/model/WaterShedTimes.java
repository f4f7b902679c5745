package com.sollevia.netgem.eetv.core.model;

/**
 * The watershed section of the box configuration.
 */
public class WaterShedTimes {
}
