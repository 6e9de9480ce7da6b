package PellaLio;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import com.google.spanner.v1.PartialResultSet;

/** Runs a query with ExecuteStreamingSql, a stream a partition, and leaves the answers on the connection. */
public class QueryRunner {
    private final String session;
    private final long sequenceNumber;

    public QueryRunner(String session, long sequenceNumber) {
        this.session = session;
        this.sequenceNumber = sequenceNumber;
    }

    public void run(QueryParams params) throws OptionException {
        SpannerConnection connection = params.getConnection();
        String sessionName = session != null ? session : SessionManager.get(connection).getSession().getName();
        String url = SpannerRequestHelper.buildUrl(connection, "google.spanner.v1.Spanner/ExecuteStreamingSql");
        Stack<String> partitions = params.getPartitions();
        List<PartialResultSet> results = new ArrayList<>();
        do {
            String partition = partitions == null ? null : partitions.pop();
            byte[] payload = SpannerRequestHelper.frameMessage(params.serialize(sessionName, sequenceNumber, partition));
            for (ProtoMessage message : SpannerRpcClient.sendRequest(connection, url, payload).getMessages()) {
                results.add(message.parse(PartialResultSet.parser()));
            }
        } while (partitions != null && !partitions.isEmpty());
        connection.setPendingResult(results);
    }
}
