package PellaLio;

import java.nio.charset.StandardCharsets;

import com.google.spanner.v1.PartitionResponse;

/** The answer to PartitionQuery; tokens kept as ISO-8859-1 strings of their bytes. */
public class PartitionResult {
    private final PartitionResponse response;

    public PartitionResult(ProtoMessage message) throws DriverException {
        this.response = message.parse(PartitionResponse.parser());
    }

    public int getPartitionCount() {
        return response.getPartitionsCount();
    }

    public String getPartitionToken(int index) {
        return response.getPartitions(index).getPartitionToken().toString(StandardCharsets.ISO_8859_1);
    }
}
