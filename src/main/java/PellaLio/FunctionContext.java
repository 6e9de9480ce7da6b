package PellaLio;

import java.time.format.DateTimeFormatter;

/**
 * The context that SQL functions and the results of a request are evaluated in.
 */
public class FunctionContext implements EvaluationContext {

    /** Turns a date into the text of a DATETIME value. */
    public interface DateConverter {
        String convert(CalendarDate date);
    }

    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final DateConverter dateConverter = date -> date.toLocalDateTime().format(DATETIME);

    public DateConverter getDateConverter() {
        return dateConverter;
    }
}
