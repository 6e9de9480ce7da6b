package PellaLio;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

/**
 * A date and time with its offset from UTC, read from ISO or SQL text.
 */
public class DateTimeValue {

    private final OffsetDateTime value;

    private DateTimeValue(OffsetDateTime value) {
        this.value = value;
    }

    /**
     * Reads "yyyy-MM-dd[( |T)HH:mm[:ss[.fraction]]][offset]"; without an offset the time is UTC,
     * a date alone is its midnight.
     */
    public static DateTimeValue parse(String text) {
        String s = text.trim().replaceFirst(" ", "T");
        if (s.length() == 10) {
            return new DateTimeValue(LocalDate.parse(s).atStartOfDay().atOffset(ZoneOffset.UTC));
        }
        TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parseBest(s, OffsetDateTime::from,
                LocalDateTime::from);
        return new DateTimeValue(t instanceof OffsetDateTime ? (OffsetDateTime) t
                : ((LocalDateTime) t).atOffset(ZoneOffset.UTC));
    }

    /** The same instant in UTC. */
    public DateTimeValue normalize() {
        return new DateTimeValue(value.withOffsetSameInstant(ZoneOffset.UTC));
    }

    /**
     * The text in a DateTimeFormatter pattern where each f is a digit of the second's fraction
     * and Z the offset ("Z" in UTC, else +hh:mm).
     */
    public String format(String pattern) {
        return value.format(DateTimeFormatter.ofPattern(pattern.replace('f', 'S').replace("Z", "XXX")));
    }
}
