package PellaLio;

import com.google.protobuf.ByteString;

/** Commit of a transaction of a session. */
public class CommitRequest {
    private String session;
    private ByteString transactionId;

    public void setSession(String session) {
        this.session = session;
    }

    public void setTransactionId(ByteString transactionId) {
        this.transactionId = transactionId;
    }

    public byte[] serialize() {
        return com.google.spanner.v1.CommitRequest.newBuilder().setSession(session)
                .setTransactionId(transactionId).build().toByteArray();
    }
}
