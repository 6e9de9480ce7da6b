package PellaLio;

import java.util.List;
import java.util.Map;

import com.google.protobuf.ByteString;
import com.google.spanner.v1.ExecuteBatchDmlRequest;
import com.google.spanner.v1.TransactionSelector;

/** ExecuteBatchDml: DML statements run in order in a transaction. */
public class BatchDmlRequest {
    private String session;
    private List<String> statements;
    private Map<String, Object> parameters;
    private long sequenceNumber;
    private ByteString transactionId;

    public void setSession(String session) {
        this.session = session;
    }

    public void setStatements(List<String> statements) {
        this.statements = statements;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setTransactionId(ByteString transactionId) {
        this.transactionId = transactionId;
    }

    public byte[] serialize() {
        ExecuteBatchDmlRequest.Builder request = ExecuteBatchDmlRequest.newBuilder().setSession(session)
                .setTransaction(TransactionSelector.newBuilder().setId(transactionId)).setSeqno(sequenceNumber);
        for (String sql : statements) {
            request.addStatements(ExecuteBatchDmlRequest.Statement.newBuilder().setSql(sql)
                    .setParams(QueryParams.toStruct(parameters)));
        }
        return request.build().toByteArray();
    }
}
