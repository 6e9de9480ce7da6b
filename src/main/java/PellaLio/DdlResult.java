package PellaLio;

import com.google.protobuf.Any;

/**
 * The result of a finished DDL operation. Its response is empty: a schema change counts no
 * rows, so the result is the update count 0.
 */
public class DdlResult {
    public DdlResult(Any response) {
    }

    public long getResult() {
        return 0L;
    }
}
