package PellaLio;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Base64;

/** Converts Spanner's text of a value to the Java value of a JDBC type (times as UTC wall clock). */
public class ValueConverter {
    public static final ValueConverter INSTANCE = new ValueConverter();

    public Object convert(String text, int sqlType, int precision) throws DriverException {
        if (text == null) {
            return null;
        }
        try {
            switch (sqlType) {
                case Types.DECIMAL: return new BigDecimal(text);
                case Types.BIGINT: return Long.valueOf(text);
                case Types.DOUBLE: return Double.valueOf(text);
                case Types.BOOLEAN: return Boolean.valueOf(text);
                case Types.DATE: return Date.valueOf(LocalDate.parse(text));
                case Types.TIMESTAMP:
                    return Timestamp.valueOf(LocalDateTime.ofInstant(Instant.parse(text), ZoneOffset.UTC));
                case Types.BINARY: return Base64.getDecoder().decode(text);
                default: return text;
            }
        } catch (RuntimeException e) {
            throw new DriverException("500", TextUtil.format("Cannot convert \"{0}\" to SQL type {1}.",
                    new Object[] {text, sqlType}));
        }
    }

    public String toText(Object value) {
        return value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : TextUtil.asString(value);
    }
}
