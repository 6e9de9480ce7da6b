package PellaLio;

/**
 * ADD [COLUMN] definition, or ADD (definition, ...).
 */
public class AddColumnsAction extends AlterTableAction {

    private final boolean columnKeyword;
    private final boolean parenthesized;

    public AddColumnsAction(NodeList columns, boolean columnKeyword, boolean parenthesized) {
        super(AlterActionType.ADD_COLUMN, columns);
        this.columnKeyword = columnKeyword;
        this.parenthesized = parenthesized;
    }

    public boolean hasColumnKeyword() {
        return columnKeyword;
    }

    public boolean isParenthesized() {
        return parenthesized;
    }
}
