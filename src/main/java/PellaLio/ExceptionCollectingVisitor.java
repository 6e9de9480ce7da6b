/*
 * Passes each reference, text and literal found in a statement's table sets, rows and cells to the
 * validator, and records every exception thrown in the shared list instead of stopping at the
 * first one. visitNode wraps a node's source and terminator in a TableSet and hands it to
 * visitTableSet, which then follows the linked table sets one after another. The caller owns the
 * list and reads it once the visit is done.
 */
package PellaLio;

import java.util.List;

/**
 * Visitor that validates references and collects the exceptions thrown.
 */
final class ExceptionCollectingVisitor implements StatementVisitor {
    
    /**
     * Validator that every collected value is passed to.
     */
    private final ReferenceValidator target;
    /**
     * List supplied by the caller; this class only appends to it and never clears it.
     */
    private final List<Exception> errors;
    /**
     * Passed unchanged to every validate call.
     */
    private final ValidationContext context;
    
    public ExceptionCollectingVisitor(ReferenceValidator target, List<Exception> errors, ValidationContext context) {
        this.target = target;
        this.errors = errors;
        this.context = context;
    }
    
    @Override
    public void visitTableSet(TableSet tableSet) throws DriverException {
        if (tableSet.hasSource()) {
            // A failure here is recorded, and the terminator and the next link are still
            // processed.
            try { target.validate(tableSet.getSource(), context); }
            catch (Exception ex) { errors.add(ex); }
        }
        if (tableSet.hasTerminator()) {
            // An exception from the terminator visit is recorded the same way as a source failure.
            try { visitTerminator(tableSet.getTerminator()); }
            catch (Exception ex) { errors.add(ex); }
        }
        // The linked table set is visited in turn, and visits its own next link.
        if (tableSet.hasNext()) {
            // Not wrapped in a try: each nested call catches its own validation failures.
            // Recursion depth grows by one for each link in the chain.
            visitTableSet(tableSet.getNext().getTableSet());
        }
    }
    
    @Override
    public void visitTerminator(TerminatorNode term) throws DriverException {
        // No-op for error collection
    }
    
    @Override
    public void visitRow(RowNode row) throws DriverException {
        // Collect errors from row data if needed
        if (row instanceof MemoryRowNode) {
            try {
                // Only MemoryRowNode rows are checked. Their content is cast to ReferenceNode, and
                // a ClassCastException from any other content type is caught below and recorded
                // like a validation error.
                target.validate(((ReferenceNode) row.getContent()).getReference(), context);
            } catch (Exception ex) {
                errors.add(ex);
            }
        }
    }
    
    @Override
    public void visitCell(CellNode cell) throws DriverException {
        // Collect errors from cell values if needed
        if (cell instanceof StringCell) {
            try {
                StringCell strCell = (StringCell) cell;
                // The raw cell text is validated as it is.
                target.validate(strCell.getText(), context);
            } catch (Exception ex) {
                errors.add(ex);
            }
        } else if (cell instanceof LiteralCell) {
            try {
                LiteralCell literalCell = (LiteralCell) cell;
                // The literal is validated in place of any reference.
                target.validate(literalCell.getLiteral(), context);
            } catch (Exception ex) {
                errors.add(ex);
            }
        } else if (cell instanceof RangeCell) {
            RangeCell rangeCell = (RangeCell) cell;
            // Each end of the range is checked in its own try, so a bad start does not stop the
            // end from being validated. Ends that are not ReferenceNodes are skipped.
            if (rangeCell.getStart() instanceof ReferenceNode) {
                try { target.validate(((ReferenceNode) rangeCell.getStart()).getReference(), context); }
                catch (Exception ex) { errors.add(ex); }
            }
            if (rangeCell.getEnd() instanceof ReferenceNode) {
                try { target.validate(((ReferenceNode) rangeCell.getEnd()).getReference(), context); }
                catch (Exception ex) { errors.add(ex); }
            }
        }
    }
    
    @Override
    public void visitNode(StatementNode node) throws DriverException {
        // Wrapping the node lets a single node go through the same source and terminator checks as
        // a table set.
        visitTableSet(new TableSet(node.getSource(), node.getTerminator()));
    }
}
