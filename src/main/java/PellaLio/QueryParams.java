package PellaLio;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Stack;

import com.google.protobuf.ByteString;
import com.google.protobuf.NullValue;
import com.google.protobuf.Value;
import com.google.spanner.v1.ExecuteSqlRequest;
import com.google.spanner.v1.TransactionSelector;
import com.google.spanner.v1.Type;
import com.google.spanner.v1.TypeCode;

/**
 * What an ExecuteStreamingSql request is made of: the SQL with its parameters, the transaction
 * (none: a single-use read), the partitions still to read and the caller's options.
 */
public class QueryParams {
    private final SpannerConnection connection;
    private final Map<String, Object> parameters;
    private final String sql;
    private ByteString transactionId;
    private Object options;
    private Stack<String> partitions;

    public QueryParams(SpannerConnection connection, Map<String, Object> parameters, String sql) {
        this.connection = connection;
        this.parameters = parameters;
        this.sql = sql;
    }

    public SpannerConnection getConnection() {
        return connection;
    }

    public void setTransactionId(ByteString transactionId) {
        this.transactionId = transactionId;
    }

    public void setOptions(Object options) {
        this.options = options;
    }

    /** The partition tokens still to read, the next on top; null for a query that is not partitioned. */
    public Stack<String> getPartitions() {
        return partitions;
    }

    public void setPartitions(Stack<String> partitions) {
        this.partitions = partitions;
    }

    /** The request for one partition, or for the whole query when partition is null. */
    public byte[] serialize(String session, long sequenceNumber, String partition) {
        ExecuteSqlRequest.Builder request = ExecuteSqlRequest.newBuilder().setSession(session).setSql(sql)
                .setSeqno(sequenceNumber);
        if (transactionId != null) {
            request.setTransaction(TransactionSelector.newBuilder().setId(transactionId));
        }
        if (partition != null) {
            request.setPartitionToken(ByteString.copyFrom(partition, StandardCharsets.ISO_8859_1));
            request.setDataBoostEnabled(SpannerRpcClient.isDataBoostEnabled(connection));
        }
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            Object value = parameter.getValue();
            Value.Builder protoValue = Value.newBuilder();
            TypeCode type = TypeCode.STRING;
            if (value == null) {
                protoValue.setNullValue(NullValue.NULL_VALUE);
            } else if (value instanceof Long || value instanceof Integer) {
                protoValue.setStringValue(value.toString());
                type = TypeCode.INT64;
            } else if (value instanceof Double) {
                protoValue.setNumberValue((Double) value);
                type = TypeCode.FLOAT64;
            } else if (value instanceof Boolean) {
                protoValue.setBoolValue((Boolean) value);
                type = TypeCode.BOOL;
            } else {
                protoValue.setStringValue(value.toString());
            }
            request.getParamsBuilder().putFields(parameter.getKey(), protoValue.build());
            request.putParamTypes(parameter.getKey(), Type.newBuilder().setCode(type).build());
        }
        return request.build().toByteArray();
    }
}
