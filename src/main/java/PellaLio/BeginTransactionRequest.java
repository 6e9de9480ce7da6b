package PellaLio;

import com.google.spanner.v1.TransactionOptions;

/** BeginTransaction: mode 0 read-write, 1 strong read-only. */
public class BeginTransactionRequest {
    private String session;
    private int mode;

    public void setSession(String session) {
        this.session = session;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte[] serialize() {
        TransactionOptions.Builder options = TransactionOptions.newBuilder();
        if (mode == 1) {
            options.setReadOnly(TransactionOptions.ReadOnly.newBuilder().setStrong(true));
        } else {
            options.setReadWrite(TransactionOptions.ReadWrite.getDefaultInstance());
        }
        return com.google.spanner.v1.BeginTransactionRequest.newBuilder().setSession(session)
                .setOptions(options).build().toByteArray();
    }
}
