/*
 * Time zone that passes the inherited DEFAULT_NAME and an offset argument of -5 to TimeZoneBase.
 */
package PellaLio;

class SpannerDefaultTimeZone extends TimeZoneBase {
    public SpannerDefaultTimeZone() {
        super(DEFAULT_NAME, -5);
    }
}
