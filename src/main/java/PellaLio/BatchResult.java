package PellaLio;

import com.google.spanner.v1.ExecuteBatchDmlResponse;

/**
 * The answer to ExecuteBatchDml: an update count for each statement that ran, and the error of
 * the statement that stopped the batch (the one after the last result).
 */
public class BatchResult {
    private final ExecuteBatchDmlResponse response;

    public BatchResult(ProtoMessage message) throws DriverException {
        this.response = message.parse(ExecuteBatchDmlResponse.parser());
    }

    public long getUpdateCount(int index) {
        return response.getResultSets(index).getStats().getRowCountExact();
    }

    /** The error of the statement at index, or null when it did not fail. */
    public OptionException getError(int index) {
        if (response.getStatus().getCode() == 0 || index != response.getResultSetsCount()) {
            return null;
        }
        return Messages.exception(String.valueOf(response.getStatus().getCode()), "{0}",
                new Object[] {response.getStatus().getMessage()});
    }
}
