package PellaLio;

/**
 * Rebuilds parts of the SQL tree.
 */
public final class TreeRewriter {

    private TreeRewriter() {
    }

    /** A copy of the FROM item whose join chain has newJoin in place of oldJoin. */
    public static TableRef replaceJoin(TableRef table, JoinClause oldJoin, JoinClause newJoin) {
        TableRef copy = (TableRef) table.clone();
        JoinClause j = table.getFirstJoin();
        if (j == oldJoin) {
            copy.setFirstJoin(newJoin);
        } else if (j != null) {
            copy.setFirstJoin(new JoinClause(j.getType(), replaceJoin(j.getRight(), oldJoin, newJoin),
                    j.getCondition(), j.getUsingColumns(), j.getJoinFlags()));
        }
        return copy;
    }
}
