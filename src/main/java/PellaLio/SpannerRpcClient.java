/*
 * Sends statements to Cloud Spanner through its RPC endpoints. execute chooses a path. DDL goes to
 * UpdateDatabaseDdl and is polled until the operation is done. DML runs as a one-statement batch
 * inside a transaction begun with kind 0 and then committed. Queries run either directly or, in
 * adaptive or enabled partition mode, inside a kind 1 transaction after PartitionQuery splits
 * them. Every call uses the session that SessionManager holds for the connection and goes through
 * sendRequest, which frames the serialized message and collects replies into a SpannerResponse.
 */
package PellaLio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class SpannerRpcClient {
    private final SpannerConnection connection;
    /**
     * 0 means partitioning is off, 1 means adaptive and 2 means enabled. The value is fixed when
     * the client is constructed.
     */
    private final int partitionMode;
    private boolean dataBoostEnabled;

    public SpannerRpcClient(SpannerConnection connection) throws OptionException {
        this.connection = connection;
        this.partitionMode = parseQueryPartitionMode(connection);
        this.dataBoostEnabled = isDataBoostEnabled(connection);
        // Construction fails if Data Boost is requested while partitioning is off, because Data
        // Boost only takes effect on the partitioned path.
        validateDataBoost();
    }

    private void validateDataBoost() throws OptionException {
        if (dataBoostEnabled && partitionMode == 0) {
            throw Messages.exception("GSConnectionContext", "Query partition must be enabled to execute requests with Spanner Data Boost.", new Object[0]);
        }
    }

    private int parseQueryPartitionMode(SpannerConnection connection) {
        String mode = connection.getProperty("QueryPartitionMode");
        // Matching ignores case; any value other than enabled or adaptive gives 0.
        if (StringUtils.equalsIgnoreCase(mode, "enabled")) {
            return 2;
        } else if (StringUtils.equalsIgnoreCase(mode, "adaptive")) {
            return 1;
        }
        return 0;
    }

    public static boolean isDataBoostEnabled(SpannerConnection connection) {
        return connection.getBooleanProperty("DataBoostEnabled", false);
    }

    public ResultStream execute(QueryRequest request) throws Exception {
        ResultStream stream;

        // DDL and DML are checked first, so the partition settings apply only to plain queries.
        if (request.isDdl()) {
            stream = executeDdl(request);
        } else if (request.isDml()) {
            List<String> statements = new ArrayList<>();
            statements.add(request.getSql());
            BatchResult results = executeBatchDml(statements, request.getParameters());
            // Only one statement is sent, so only index 0 is checked; its error is thrown instead
            // of a count being returned.
            if (results.getError(0) != null)
                throw results.getError(0);
            stream = new ResultSetBuilder(request.getFunctionContext(), null).withValue(results.getUpdateCount(0)).build();
        } else if (request.isPartitionDisabled() || (partitionMode != 2 && partitionMode != 1)) {
            stream = executeQuery(request);
        } else {
            stream = partitionedQuery(request);
        }

        return stream;
    }

    public ResultStream executeQuery(QueryRequest request) throws Exception {
        QueryParams queryParams = new QueryParams(connection, request.getParameters(), request.getSql());
        new QueryRunner(null, 1).run(queryParams);
        ResultStream stream = new RemoteResultStream(new StatementAdapter(request));
        stream.initialize();
        return stream;
    }

    public ResultStream partitionedQuery(QueryRequest request) throws Exception {
        Session session = SessionManager.get(connection).getSession();
        Transaction tx = beginTransactionFor(session.getName(), 1);
        // An empty array comes back when adaptive mode falls back, in which case the query runs
        // whole inside the transaction.
        String[] partitions = partitionQuery(request, tx);
        QueryParams queryParams = new QueryParams(connection, request.getParameters(), request.getSql());
        queryParams.setTransactionId(tx.getId());
        queryParams.setOptions(request.getOptions());
        if (partitions.length > 0) {
            Stack<String> partitionStack = new Stack<>();
            // Tokens are pushed in reverse so that popping returns them in original order. For
            // example, tokens a, b, c are pushed as c, b, a, and a pops first.
            for (int i = partitions.length - 1; i >= 0; --i) {
                partitionStack.push(partitions[i]);
            }
            queryParams.setPartitions(partitionStack);
        }
        new QueryRunner(null, 1).run(queryParams);
        ResultStream stream = new RemoteResultStream(new StatementAdapter(request));
        stream.initialize();
        return stream;
    }

    public String[] partitionQuery(QueryRequest request, Transaction tx) throws Exception {
        PartitionQueryRequest partitionQueryRequest = new PartitionQueryRequest();
        partitionQueryRequest.setSql(request.getSql());
        partitionQueryRequest.setSession(SessionManager.get(connection).getSession().getName());
        partitionQueryRequest.setTransactionId(tx.getId());
        String url = SpannerRequestHelper.buildUrl(connection, "google.spanner.v1.Spanner/PartitionQuery");
        byte[] payload = SpannerRequestHelper.frameMessage(partitionQueryRequest.serialize());
        SpannerResponse response;
        try {
            response = sendRequest(url, payload);
        } catch (OptionException e) {
            // Without Data Boost and outside the "enabled" mode, fall back to an unpartitioned query
            if (!dataBoostEnabled && partitionMode != 2) {
                if (connection.getLogger() != null)
                    connection.getLogger().log(3, e.getCode(), e.getMessage());
                return new String[0];
            }
            throw e;
        }
        // Tokens are read from the first response message and keep the order the service returned
        // them in.
        PartitionResult result = new PartitionResult(response.getMessages().get(0));
        String[] partitions = new String[result.getPartitionCount()];
        for (int i = 0; i < partitions.length; i++) {
            partitions[i] = result.getPartitionToken(i);
        }
        return partitions;
    }

    private ResultStream executeDdl(QueryRequest request) throws Exception {
        UpdateDdlRequest ddlRequest = new UpdateDdlRequest();
        ddlRequest.setDatabase(SessionManager.get(connection).getSession().getDatabaseName());
        ddlRequest.setStatement(request.getSql());
        String url = SpannerRequestHelper.buildUrl(connection, "google.spanner.admin.database.v1.DatabaseAdmin/UpdateDatabaseDdl");
        byte[] payload = SpannerRequestHelper.frameMessage(ddlRequest.serialize());
        SpannerResponse response = sendRequest(url, payload);
        OperationStatus status = new OperationStatus(response.getMessages().get(0));
        url = SpannerRequestHelper.buildUrl(connection, "google.longrunning.Operations/GetOperation");
        // Poll the long-running operation until it reports completion
        while (!status.isDone()) {
            Thread.sleep(100);
            GetOperationRequest getOp = new GetOperationRequest();
            getOp.setName(status.getName());
            response = sendRequest(url, SpannerRequestHelper.frameMessage(getOp.serialize()));
            status = new OperationStatus(response.getMessages().get(0));
        }
        // A finished operation with a non-empty error message becomes an OptionException whose
        // code is the error code as text.
        if (!StringUtils.isNullOrEmpty(status.getErrorMessage())) {
            throw new OptionException(status.getErrorCode() + "", status.getErrorMessage());
        }
        return new ResultSetBuilder(request.getFunctionContext(), null).withValue(new DdlResult(status.getResponse()).getResult()).build();
    }

    public BatchResult executeBatchDml(List<String> statements, Map<String, Object> parameters) throws OptionException {
        Session session = SessionManager.get(connection).getSession();
        String sessionId = session.getName();
        // Each call begins its own transaction. If the batch request throws, the exception leaves
        // the method before the commit is attempted.
        Transaction tx = beginTransactionFor(sessionId, 0);
        BatchResult batch = executeBatch(statements, parameters, sessionId, tx);
        try {
            commitTransaction(sessionId, tx);
        } catch (Exception e) {
            throw e;
        }
        return batch;
    }

    private Transaction beginTransactionFor(String sessionId, int kind) throws OptionException {
        return beginTransaction(connection, sessionId, kind);
    }

    private BatchResult executeBatch(List<String> statements, Map<String, Object> parameters, String sessionId, Transaction tx) throws OptionException {
        BatchDmlRequest request = new BatchDmlRequest();
        request.setSession(sessionId);
        request.setStatements(statements);
        request.setParameters(parameters);
        // The sequence number is always 1, which fits the single batch sent per transaction.
        request.setSequenceNumber(1L);
        request.setTransactionId(tx.getId());
        String url = SpannerRequestHelper.buildUrl(connection, "google.spanner.v1.Spanner/ExecuteBatchDml");
        byte[] payload = SpannerRequestHelper.frameMessage(request.serialize());
        SpannerResponse response = sendRequest(url, payload);
        return new BatchResult(response.getMessages().get(0));
    }

    public void commitTransaction(String sessionId, Transaction tx) throws OptionException {
        CommitRequest commitRequest = new CommitRequest();
        commitRequest.setSession(sessionId);
        commitRequest.setTransactionId(tx.getId());
        String url = SpannerRequestHelper.buildUrl(connection, "google.spanner.v1.Spanner/Commit");

        byte[] payload = SpannerRequestHelper.frameMessage(commitRequest.serialize());
        sendRequest(url, payload);
    }

    private SpannerResponse sendRequest(String url, byte[] payload) throws OptionException {
        return sendRequest(connection, url, payload);
    }

    public static SpannerResponse sendRequest(SpannerConnection connection, String url, byte[] payload) throws OptionException {
        // Headers are rebuilt from the connection on every call. The callback fills result, which
        // is returned after complete is called on the executor's return value.
        RequestSettings request = SpannerRequestHelper.buildRequestHeaders(connection);
        request.setUrl(url);
        SpannerResponse result = new SpannerResponse();
        RequestExecutor executor = new RequestExecutor(connection);
        ResponseCallback callback = new ResponseCallback(connection.getLogger(), result);
        executor.execute(request, payload, callback).complete();
        return result;
    }

    public static Transaction beginTransaction(SpannerConnection connection, String sessionId, int kind) throws OptionException {
        BeginTransactionRequest request = new BeginTransactionRequest();
        request.setSession(sessionId);
        request.setMode(kind);
        String url = SpannerRequestHelper.buildUrl(connection, "google.spanner.v1.Spanner/BeginTransaction");

        byte[] payload = SpannerRequestHelper.frameMessage(request.serialize());
        SpannerResponse response = sendRequest(connection, url, payload);
        // The transaction, including the id used by later requests, is parsed from the first
        // response message.
        return new Transaction(response.getMessages().get(0));
    }
}
