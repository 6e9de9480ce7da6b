package PellaLio;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a result, read forward one at a time; values are 0-based by column.
 */
public class ResultStream {
    protected final List<String> columnNames = new ArrayList<>();
    protected final List<Object[]> rows = new ArrayList<>();
    private int position = -1;

    /** Gets the columns and rows ready; a stream of rows already held has nothing to do. */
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

    /** The value of a column of the current row. */
    public Object getValue(int index) throws Exception {
        return rows.get(position)[index];
    }

    public void close() {
        rows.clear();
        position = -1;
    }
}
