package PellaLio;

/** The rows a statement gave back, read forward; getObject(i) is 0-based. */
public class SpannerResultSet {
    private final ResultStream stream;

    public SpannerResultSet(ResultStream stream) {
        this.stream = stream;
    }

    public boolean next() throws Exception {
        return stream.next();
    }

    public int getColumnCount() {
        return stream.getColumnCount();
    }

    public String getColumnName(int index) {
        return stream.getColumnName(index);
    }

    public Object getObject(int index) throws Exception {
        return stream.getValue(index);
    }

    public Object getObjectOrDefault(int index, int sqlType) throws Exception {
        return stream instanceof RemoteResultStream ? ((RemoteResultStream) stream).getValue(index, sqlType)
                : stream.getValue(index);
    }

    public void close() {
        stream.close();
    }
}
