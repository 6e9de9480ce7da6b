package PellaLio;

import java.util.List;

/**
 * Walks query nodes, gathering its errors in a shared list. As a ReferenceValidator it refuses a
 * table reference without a name (a derived table without an alias).
 */
public abstract class NodeVisitor implements ReferenceValidator {

    protected final List<Exception> errors;

    /** The parent is the visitor this one works for; the walk does not need it. */
    protected NodeVisitor(NodeVisitor parent, List<Exception> errors) {
        this.errors = errors;
    }

    public abstract void qualifyNode(QueryNode node, DefaultNames defNames) throws Exception;

    @Override
    public void validate(Object reference, ValidationContext context) throws Exception {
        if (reference instanceof TableRef && StringUtils.isEmpty(((TableRef) reference).getAlias())) {
            throw Messages.exception("InvalidReference", "A table reference has no name or alias.", null);
        }
    }
}
