package PellaLio;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ordered list of tree nodes (select items, arguments, columns, tables).
 */
public class NodeList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    public NodeList() {
    }

    public NodeList(Collection<? extends T> items) {
        super(items);
    }
}
