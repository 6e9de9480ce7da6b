package PellaLio;

import com.google.spanner.v1.ExecuteBatchDmlResponse;

/** The answer to ExecuteBatchDml: update counts, and the error of the statement that stopped it. */
public class BatchResult {
    private final ExecuteBatchDmlResponse response;

    public BatchResult(ProtoMessage message) throws DriverException {
        this.response = message.parse(ExecuteBatchDmlResponse.parser());
    }

    public long getUpdateCount(int index) {
        return response.getResultSets(index).getStats().getRowCountExact();
    }

    /** The statement's error, or null. */
    public OptionException getError(int index) {
        if (response.getStatus().getCode() == 0 || index != response.getResultSetsCount()) {
            return null;
        }
        return Messages.exception(String.valueOf(response.getStatus().getCode()), "{0}",
                new Object[] {response.getStatus().getMessage()});
    }
}
