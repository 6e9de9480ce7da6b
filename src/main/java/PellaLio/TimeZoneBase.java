package PellaLio;

import java.util.SimpleTimeZone;

/**
 * A time zone with a fixed offset in hours.
 */
class TimeZoneBase extends SimpleTimeZone {
    public static final String DEFAULT_NAME = "Default";

    public TimeZoneBase(String name, int offsetHours) {
        super(offsetHours * 3600000, name);
    }
}
