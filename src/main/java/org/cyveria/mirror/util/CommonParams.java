package org.cyveria.mirror.util;

/**
 * Values shared across the core that the configuration sets at run time.
 */
public class CommonParams {

    /** The vehicle channel read from the sdcf configuration. */
    public static String VEHICLE_CHANNEL = "";
}
