package PellaLio;

/** Shows a request to its result stream as the statement the rows belong to. */
public class StatementAdapter {
    private final QueryRequest request;

    public StatementAdapter(QueryRequest request) {
        this.request = request;
    }

    public SpannerConnection getConnection() {
        return request.getConnection();
    }
}
