package PellaLio;

import com.google.protobuf.Any;

/** A finished DDL operation; a schema change counts 0 rows. */
public class DdlResult {
    public DdlResult(Any response) {
    }

    public long getResult() {
        return 0L;
    }
}
