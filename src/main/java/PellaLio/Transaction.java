package PellaLio;

import com.google.protobuf.ByteString;

/** The answer to BeginTransaction: the transaction id. */
public class Transaction {
    private final ByteString id;

    public Transaction(ProtoMessage message) throws DriverException {
        this.id = message.parse(com.google.spanner.v1.Transaction.parser()).getId();
    }

    public ByteString getId() {
        return id;
    }
}
