package PellaLio;

import com.google.protobuf.ByteString;
import com.google.spanner.v1.TransactionSelector;

/** PartitionQuery in a read-only transaction. */
public class PartitionQueryRequest {
    private String sql;
    private String session;
    private ByteString transactionId;

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setTransactionId(ByteString transactionId) {
        this.transactionId = transactionId;
    }

    public byte[] serialize() {
        return com.google.spanner.v1.PartitionQueryRequest.newBuilder().setSession(session).setSql(sql)
                .setTransaction(TransactionSelector.newBuilder().setId(transactionId)).build().toByteArray();
    }
}
