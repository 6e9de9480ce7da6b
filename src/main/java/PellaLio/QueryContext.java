package PellaLio;

import java.util.List;

/**
 * The query a rewriter works on.
 */
public class QueryContext {

    private final QueryNode node;

    public QueryContext(QueryNode node) {
        this.node = node;
    }

    public QueryNode getCurrentNode() {
        return node;
    }

    /** The select items that a clause of the type may name by alias: for HAVING, the SELECT's. */
    public List<SelectItem> getClauses(ClauseType type) {
        return node instanceof SelectQuery && type == ClauseType.Having
                ? ((SelectQuery) node).getSelectItems() : new NodeList<SelectItem>();
    }
}
