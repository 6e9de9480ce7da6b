package PellaLio;

import com.google.longrunning.Operation;
import com.google.protobuf.Any;

/** A long-running operation as UpdateDatabaseDdl and GetOperation give it. */
public class OperationStatus {
    private final Operation operation;

    public OperationStatus(ProtoMessage message) throws DriverException {
        this.operation = message.parse(Operation.parser());
    }

    public boolean isDone() {
        return operation.getDone();
    }

    public String getName() {
        return operation.getName();
    }

    /** The error message, or null. */
    public String getErrorMessage() {
        return operation.hasError() ? operation.getError().getMessage() : null;
    }

    public int getErrorCode() {
        return operation.getError().getCode();
    }

    public Any getResponse() {
        return operation.getResponse();
    }
}
