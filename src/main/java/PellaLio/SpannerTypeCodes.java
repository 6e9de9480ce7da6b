package PellaLio;

import com.google.spanner.v1.TypeCode;

/** The driver's type ids of Spanner type codes (SpannerValueMerger.getTypeNameByCode). */
public class SpannerTypeCodes {
    public static int toTypeId(TypeCode code) {
        switch (code) {
            case BOOL: return 0;
            case INT64: return 1;
            case FLOAT64: return 2;
            case TIMESTAMP: return 3;
            case DATE: return 4;
            case BYTES: return 6;
            case NUMERIC: return 7;
            case ARRAY: return 8;
            case STRUCT: return 9;
            default: return 5;
        }
    }
}
