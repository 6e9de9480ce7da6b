package PellaLio;

/** Visits a statement's table sets and the rows and cells of its data. */
public interface StatementVisitor {

    void visitTableSet(TableSet tableSet) throws DriverException;

    void visitTerminator(TerminatorNode term) throws DriverException;

    void visitRow(RowNode row) throws DriverException;

    void visitCell(CellNode cell) throws DriverException;

    void visitNode(StatementNode node) throws DriverException;
}
