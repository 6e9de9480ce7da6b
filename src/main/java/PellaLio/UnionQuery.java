package PellaLio;

/**
 * left UNION [ALL] right.
 */
public class UnionQuery extends Query {

    private final Query left;
    private final Query right;
    private final boolean all;

    public UnionQuery(Query left, Query right, boolean all) {
        this.left = left;
        this.right = right;
        this.all = all;
    }

    public Query getLeft() {
        return left;
    }

    public Query getRight() {
        return right;
    }

    public boolean isAll() {
        return all;
    }
}
