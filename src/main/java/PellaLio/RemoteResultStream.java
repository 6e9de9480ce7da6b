package PellaLio;

import java.util.ArrayList;
import java.util.List;

import com.google.spanner.v1.PartialResultSet;
import com.google.spanner.v1.StructType;

/** A query's rows as Spanner streamed them: chunks joined, values typed by their Spanner type. */
public class RemoteResultStream extends ResultStream {
    private final StatementAdapter statement;
    private List<StructType.Field> fields;

    public RemoteResultStream(StatementAdapter statement) {
        this.statement = statement;
    }

    @Override
    public void initialize() throws Exception {
        List<SpannerValueMerger> values = new ArrayList<>();
        boolean chunked = false;
        for (PartialResultSet answer : statement.getConnection().takePendingResult()) {
            if (fields == null && answer.hasMetadata()) {
                fields = answer.getMetadata().getRowType().getFieldsList();
            }
            for (int i = 0; i < answer.getValuesCount(); i++) {
                SpannerValueMerger value = new SpannerValueMerger(answer.getValues(i));
                if (i == 0 && chunked) {
                    values.get(values.size() - 1).appendChunk(value);
                } else {
                    values.add(value);
                }
            }
            chunked = answer.getChunkedValue();
        }
        for (StructType.Field field : fields) {
            columnNames.add(field.getName());
        }
        for (int i = 0; i + fields.size() <= values.size() && !fields.isEmpty(); i += fields.size()) {
            rows.add(values.subList(i, i + fields.size()).toArray());
        }
    }

    @Override
    public Object getValue(int index) throws Exception {
        return getValue(index, SpannerValueMerger.getSqlType(fields.get(index)));
    }

    /** The value converted to a java.sql.Types code. */
    public Object getValue(int index, int sqlType) throws Exception {
        StructType.Field field = fields.get(index);
        return ((SpannerValueMerger) super.getValue(index)).getFormatted(SpannerValueMerger.getSqlType(field), sqlType,
                SpannerValueMerger.getPrecisionOf(field));
    }
}
