package PellaLio;

import java.util.ArrayList;
import java.util.List;

/** The rows of a result, read forward; values 0-based by column. */
public class ResultStream {
    protected final List<String> columnNames = new ArrayList<>();
    protected final List<Object[]> rows = new ArrayList<>();
    private int position = -1;

    public void initialize() throws Exception {
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int index) {
        return columnNames.get(index);
    }

    public boolean next() throws Exception {
        if (position < rows.size()) {
            position++;
        }
        return position < rows.size();
    }

    public Object getValue(int index) throws Exception {
        return rows.get(position)[index];
    }

    public void close() {
        rows.clear();
        position = -1;
    }
}
