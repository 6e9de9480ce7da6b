package PellaLio;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Stack;

import com.google.protobuf.ByteString;
import com.google.protobuf.NullValue;
import com.google.protobuf.Struct;
import com.google.protobuf.Value;
import com.google.spanner.v1.ExecuteSqlRequest;
import com.google.spanner.v1.TransactionSelector;

/** An ExecuteStreamingSql request: SQL, parameters as untyped text, transaction, partitions left. */
public class QueryParams {
    private final SpannerConnection connection;
    private final Map<String, Object> parameters;
    private final String sql;
    private ByteString transactionId;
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
    }

    /** Tokens still to read, next on top; null when not partitioned. */
    public Stack<String> getPartitions() {
        return partitions;
    }

    public void setPartitions(Stack<String> partitions) {
        this.partitions = partitions;
    }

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
        request.setParams(toStruct(parameters));
        return request.build().toByteArray();
    }

    /** The parameters as text values without a type, NULL for null. */
    static Struct toStruct(Map<String, Object> parameters) {
        Struct.Builder struct = Struct.newBuilder();
        for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
            Object value = parameter.getValue();
            struct.putFields(parameter.getKey(), value == null
                    ? Value.newBuilder().setNullValue(NullValue.NULL_VALUE).build()
                    : Value.newBuilder().setStringValue(value.toString()).build());
        }
        return struct.build();
    }
}
