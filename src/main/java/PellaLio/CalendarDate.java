package PellaLio;

import java.time.LocalDateTime;

/**
 * A date and time of day (to the second) without a time zone; the no-argument one is now.
 */
public class CalendarDate {

    private LocalDateTime value;

    public CalendarDate() {
        value = LocalDateTime.now().withNano(0);
    }

    public CalendarDate(int year, int month, int day, int hour, int minute, int second) {
        value = LocalDateTime.of(year, month, day, hour, minute, second);
    }

    public int getYear() {
        return value.getYear();
    }

    /** The month, 1 to 12. */
    public int getMonth() {
        return value.getMonthValue();
    }

    /** Moves the date by the months; a day past the new month's end becomes its last day. */
    public void addMonths(int months) {
        value = value.plusMonths(months);
    }

    public LocalDateTime toLocalDateTime() {
        return value;
    }
}
