/*
 * Joins the pieces of one value that a Spanner streaming result split across responses, and
 * converts protobuf Values into Java objects for a requested JDBC type. appendChunk folds a
 * following chunk into the held value. Strings are concatenated. Lists are joined by mergeLists,
 * which also fuses the last element of one list with the first element of the next when both are
 * strings or both are lists, recursing into nested lists. getFormatted renders lists and structs
 * as text and converts other values by their source SQL type through the shared ValueConverter.
 * The static helpers map Spanner field types to JDBC types, precisions and type names.
 */
package PellaLio;

import com.google.protobuf.ListValue;
import com.google.protobuf.Struct;
import com.google.protobuf.Value;
import com.google.spanner.v1.StructType;
import com.google.spanner.v1.Type;
import com.google.spanner.v1.TypeCode;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles merging of chunked values (strings and lists) from Spanner streaming responses.
 */
public class SpannerValueMerger {
    
    // Type converter instance for value conversions
    private static final ValueConverter typeConverter = ValueConverter.INSTANCE;
    
    /**
     * Replaced with a newly built Value on each appendChunk rather than modified.
     */
    private Value value;

    public SpannerValueMerger(Value value) {
        this.value = value;
    }

    public Value getValue() {
        return value;
    }

    /**
     * Appends a subsequent chunk to this chunk
     */
        public void appendChunk(SpannerValueMerger subsequentChunk) throws DriverException {
            // Both chunks must be of the same kind. A string chunk followed by a list chunk, for
            // example, throws.
            int thisKind = KindClassifier.classifyKind(this.value);
            int thatKind = KindClassifier.classifyKind(subsequentChunk.getValue());
            if (thisKind != thatKind) {
                throw new DriverException("500", "Unexpected type in middle of chunked value");
            }
            if (thisKind == KindClassifier.STRING) {
                // Asking for VARCHAR to VARCHAR takes the plain string value with no conversion.
                // For example, "ab" followed by "cd" becomes "abcd".
                String textSoFar = (String) this.getFormatted(Types.VARCHAR, Types.VARCHAR,0);
                String nextValue = textSoFar + subsequentChunk.getFormatted(Types.VARCHAR,Types.VARCHAR,0);
                this.value = Value.newBuilder().setStringValue(nextValue).build();
                return;
            }
            // replaceValue and appendAll each build a new ArrayList, so the element lists taken
            // from the protobuf values are never written to.
            ValueList resultValue = new ValueList(this.value);
            ValueList nextValues = new ValueList(subsequentChunk.getValue());
            mergeLists(resultValue, nextValues);
            this.value = resultValue.toValue();

        }

    /**
     * Merges two lists with consideration for chunked string/list values
     */
    private void mergeLists(ValueList resultValue, ValueList nextValues) {
        // If either list is empty, the next list is simply appended.
        boolean adjoin = resultValue.size() != 0 && nextValues.size() != 0;
        if (adjoin) {
            Value thisLastInList = resultValue.getValueAt(resultValue.size() - 1);
            Value nextFirstInList = nextValues.getValueAt(0);
            int thisKind = KindClassifier.classifyKind(thisLastInList);
            int thatKind = KindClassifier.classifyKind(nextFirstInList);
            // Only a string or a list sitting at the seam is fused. Numbers, booleans, structs and
            // nulls stay as separate elements.
            adjoin &= thisKind == KindClassifier.STRING || thisKind == KindClassifier.LIST;
            adjoin &= thisKind == thatKind;
            if (adjoin) {
                Value mergedLastValue;
                if (thisKind == KindClassifier.STRING) {
                    String first = thisLastInList.getStringValue();
                    String next = nextFirstInList.getStringValue();
                    // For example, ["a","bc"] followed by ["de","f"] becomes ["a","bcde","f"].
                    mergedLastValue = Value.newBuilder().setStringValue(first + next).build();
                } else {
                    // list
                    ValueList nestedResults = new ValueList(thisLastInList);
                    ValueList nestedNext = new ValueList(nextFirstInList);
                    // Recursing rejoins a split at every level of nested lists.
                    mergeLists(nestedResults, nestedNext);
                    mergedLastValue = nestedResults.toValue();
                }
                resultValue.replaceValue(resultValue.size() -  1, mergedLastValue);
                // The first element of the next list is skipped because it was fused into the last
                // element above.
                resultValue.appendAll(nextValues.subList(1, nextValues.size()));
            } else {
                resultValue.appendAll(nextValues);
            }
        } else {
            resultValue.appendAll(nextValues);
        }
    }

    /**
     * Gets the value in the desired format
     */
    public Object getFormatted(int fromSqlType,int toSqlType, int precision) throws DriverException {
        return formatValue(value, fromSqlType, toSqlType, precision);
    }

    private Object formatValue(Value value, int fromSqlType, int toSqlType, int precision) throws DriverException {
        // Lists and structs are rendered before the null check and ignore both requested types.
        int kind = KindClassifier.classifyKind(value);

        if (kind == KindClassifier.LIST) {
            ListValue listValue = value.getListValue();
            // Elements are joined by commas inside brackets. A null element prints as null, so
            // ["a", null] becomes [a,null].
            StringBuilder result = new StringBuilder("[");
            for (Value element : listValue.getValuesList()) {
                if (result.length() > 1) {
                    result.append(",");
                }
                // Each element's SQL type comes from its protobuf kind, not from the column type,
                // and each element is rendered as VARCHAR.
                int sqlType = kindToSqlType(element.getKindCase());
                Object content = formatValue(element, sqlType, Types.VARCHAR, 0);
                result.append(nullToString(content));
            }
            result.append("]");
            return result.toString();
        }

        if (kind == KindClassifier.STRUCT) {
            Struct structValue = value.getStructValue();
            StringBuilder result = new StringBuilder();

            // Fields are written as name=value joined by commas with no brackets, in the key-set
            // order of the fields map. For example, a struct with a = "x" gives a=x.
            for (String fieldName : structValue.getFieldsMap().keySet()) {
                if (result.length() > 0) {
                    result.append(",");
                }
                Value fieldValue = structValue.getFieldsMap().get(fieldName);
                int sqlType = kindToSqlType(fieldValue.getKindCase());
                Object content = formatValue(fieldValue, sqlType, Types.VARCHAR, 0);
                result.append(fieldName).append("=").append(nullToString(content));
            }
            return result.toString();
        }

        // A NULL value gives null whatever type is requested.
        if (KindClassifier.classifyKind(value) == KindClassifier.NULL) {
            return null;
        }

        Object sourceTypedValue;
        switch (fromSqlType) {
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.SMALLINT:
                // Integer and decimal types are read from the string value and parsed as DECIMAL
                // first. When the target is something else, they are converted again through their
                // text.
                sourceTypedValue = typeConverter.convert(value.getStringValue(), Types.DECIMAL, precision);
                if (toSqlType != Types.DECIMAL)
                    sourceTypedValue = typeConverter.convert(typeConverter.toText(sourceTypedValue), toSqlType, precision);
                break;
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.BINARY:
                // Binary values return directly and skip the final conversion step below.
                return typeConverter.convert(value.getStringValue(), toSqlType, precision);
            case Types.FLOAT:
            case Types.DOUBLE:
                // Float and double are read from the protobuf number, not from a string.
                sourceTypedValue = value.getNumberValue();
                break;
            case Types.BOOLEAN:
                sourceTypedValue = value.getBoolValue();
                break;
            case Types.DATE:
                String dateText = value.getStringValue();
                // Empty date text becomes null instead of being converted. Timestamps below follow
                // the same rule.
                if (TextUtil.isEmpty(dateText))
                    sourceTypedValue = null;
                else
                    sourceTypedValue = typeConverter.convert(dateText, Types.DATE, precision);
                break;
            case Types.TIMESTAMP:
                String timestampText = value.getStringValue();
                if (TextUtil.isEmpty(timestampText))
                    sourceTypedValue = null;
                else
                    sourceTypedValue = typeConverter.convert(timestampText, Types.TIMESTAMP, precision);
                break;
            default:
                // Every other source type takes the string value as it is.
                sourceTypedValue = value.getStringValue();
                break;
        }

        // a target type of -99 leaves the value unconverted
        if (fromSqlType != toSqlType && toSqlType != -99) {
            return typeConverter.convert(TextUtil.asString(sourceTypedValue), toSqlType, precision);
        }
        return sourceTypedValue;
    }

    private Object nullToString(Object content) {
        // Null is rendered as the text "null" inside list and struct output.
        return content == null ? "null" : content;
    }

    /**
     * Only number and boolean kinds get their own type. Every other kind is treated as text.
     */
    private static int kindToSqlType(Value.KindCase kindCase) {
        switch (kindCase) {
            case NUMBER_VALUE:
                return Types.DOUBLE;
            case BOOL_VALUE:
                return Types.BOOLEAN;
            default:
                return Types.VARCHAR;
        }
    }

    /**
     * Returns the precision for the field
     */
    public static int getPrecisionOf(StructType.Field field) {
        // Precision for each Spanner type. String, bytes, numeric, array, struct and any other
        // code get 2000.
        TypeCode code = field.getType().getCode(); 
        switch (code) {
        case BOOL:
            return 1;
        case INT64:
        case FLOAT64:
            return 64;
        case TIMESTAMP:
        case DATE:
            return 11;
        default:
            return 2000;
        }

    }

    /**
     * Returns the JDBC SQL type for the field
     */
    public static int getSqlType(StructType.Field field) {
        // Spanner types not listed here, such as STRING, ARRAY and STRUCT, map to VARCHAR.
        switch (field.getType().getCode()) {
        case BOOL: return Types.BOOLEAN;
        case INT64: return Types.BIGINT;
        case FLOAT64: return Types.DOUBLE;
        case TIMESTAMP: return Types.TIMESTAMP;
        case DATE: return Types.DATE;
        case BYTES: return Types.BINARY;
        case NUMERIC: return Types.DECIMAL;
        default:return Types.VARCHAR;
        }
    }

    /**
     * Returns the Spanner type name for the field
     */
    public static String getTypeName(boolean upperCase, StructType.Field field) {
        return getTypeNameOf(upperCase, field.getType());
    }

    public static String getTypeNameOf(boolean upperCase, Type type) {
        // In upper case, arrays are spelled with their element type, recursing for nested arrays,
        // for example ARRAY<INT64>. In lower case, arrays go through the type-id lookup like any
        // other type.
        if (upperCase && type.getCode() == TypeCode.ARRAY) {
            String result = "ARRAY";
            if (type.hasArrayElementType()) {
                result += "<" + getTypeNameOf(true, type.getArrayElementType()) + ">";
            }
            return result;
        }
        return getTypeNameByCode(upperCase, SpannerTypeCodes.toTypeId(type.getCode()));
    }

    /**
     * Returns the Spanner type name for a type id as produced by SpannerTypeCodes.toTypeId
     */
    public static String getTypeNameByCode(boolean upperCase, int type) {

        // Lower-case names differ from Spanner's names for ids 1, 2 and 7. Id 8 is "array" in
        // either case, and any unknown id gives "string".
        switch (type) {
        case 0: return upperCase ? "BOOL" : "bool";
        case 1: return upperCase ? "INT64" : "long";
        case 2: return upperCase ? "FLOAT64" : "float";
        case 3: return upperCase ? "TIMESTAMP" : "timestamp";
        case 4: return upperCase ? "DATE" : "date";
        case 5: return upperCase ? "STRING" : "string";
        case 6: return upperCase ? "BYTES" : "bytes";
        case 7: return upperCase ? "NUMERIC" : "decimal";
        case 8: return "array";
        case 9: return upperCase ? "STRUCT" : "struct";
        default:
            return "string";
        }
    }
    
    /**
     * Returns the Spanner type name for a JDBC SQL type
     */
    public static String sqlTypeToName(int type) {
        // JDBC types not listed, such as TINYINT, VARBINARY and VARCHAR, map to STRING.
        switch (type) {
            case Types.BIGINT :
            case Types.INTEGER :
            case Types.SMALLINT : return getTypeNameByCode(true, 1);

            case Types.LONGVARBINARY :
            case Types.BINARY : return getTypeNameByCode(true, 6);

            case Types.NUMERIC :
            case Types.DECIMAL : return getTypeNameByCode(true, 7);

            case Types.FLOAT :
            case Types.DOUBLE : return getTypeNameByCode(true, 2);

            case Types.BOOLEAN: return getTypeNameByCode(true, 0);
            case Types.DATE: return getTypeNameByCode(true, 4);
            case Types.TIMESTAMP: return getTypeNameByCode(true, 3);
        }
        return getTypeNameByCode(true, 5);
    }

    /**
     * Wrapper for List<Value> to make manipulation easier.
     */
    static class ValueList {
        /**
         * May start as the element list of a protobuf value. replaceValue and appendAll swap in a
         * new ArrayList instead of writing to it.
         */
        private List<Value> values;

        public ValueList() {
            values  = new ArrayList<>();
        }
        public ValueList(Value value) {
            // A value that is not a list gives protobuf's default empty list.
            values  = value.getListValue().getValuesList();
        }

        public ValueList(List<Value> values) {
            this.values = values;
        }

        public List<Value> getValues() {
            return values;
        }

        public Value getValueAt(int index) {
            return values.get(index);
        }

        public void insertValue(int insertPosition, Value valueToInsert) {
            values.add(insertPosition, valueToInsert);
        }

        public void replaceValue(int position, Value newValue) {
            // Copies before setting, so the original list is left unchanged.
            List<Value> newList = new ArrayList<>(this.values);
            newList.set(position, newValue);
            this.values = newList;
        }

        public int size() {
            return values.size();
        }

        public void appendAll(ValueList valuesFrom) {
            List<Value> newList = new ArrayList<>();
            newList.addAll(this.values);
            newList.addAll(valuesFrom.getValues());
            this.values = newList;
        }

        public ValueList subList(int from, int to) {
            // Wraps a view over the current list, not a copy.
            return new ValueList(values.subList(from , to));
        }

        /**
         * Rebuilds a protobuf list Value from the current elements.
         */
        public Value toValue() {
            Value.Builder builder = Value.newBuilder();
            ListValue.Builder listValueBuilder = ListValue.newBuilder();
            for (Value value : values) {
                listValueBuilder.addValues(value);
            }
            builder.setListValue(listValueBuilder.build());
            return builder.build();
        }
    }

    static class KindClassifier {

        /**
         * The numbers only tell kinds apart inside this class.
         */
        private static final int UNKNOWN = 0;
        private static final int NULL = 1;
        private static final int NUMBER = 2;
        private static final int STRING = 3;
        private static final int BOOL = 4;
        private static final int STRUCT = 5;
        private static final int LIST = 6;

        /**
         * Any kind not listed, including an unset kind, is classed as UNKNOWN.
         */
        public static int classifyKind(Value value) {
            Value.KindCase currentKind = value.getKindCase();
            switch (currentKind) {
                case NUMBER_VALUE:
                    return NUMBER;
                case BOOL_VALUE:
                    return BOOL;
                case NULL_VALUE:
                    return NULL;
                case STRING_VALUE:
                    return STRING;
                case STRUCT_VALUE:
                    return STRUCT;
                case LIST_VALUE:
                    return LIST;
                default:
                    return UNKNOWN;
            }
        }
    }
}
