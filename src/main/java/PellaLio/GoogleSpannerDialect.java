/*
 * Overrides the SqlRewriter hooks for tables, columns, conditions, data types and ALTER TABLE
 * actions, so the base rewriter's walk over a statement produces Spanner-ready nodes. Column
 * aliases and table metadata must be set through the setters before rewriting. Without metadata,
 * comparison values keep their original types. print ties the rewrite and the printing together.
 */
package PellaLio;

import java.sql.Types;

/**
 * Rewrites SQL for Google Spanner: drops the "GoogleSpanner" schema name,
 * resolves column aliases and converts condition values to the column types.
 */
public class GoogleSpannerDialect extends SqlRewriter {

    @Override
    protected TableRef rewriteTable(TableRef table) throws Exception {
        // The qualifier is checked only when the table is qualified, and it is still passed on to
        // the new table.
        if (table.isQualified()) {
            checkQualifier(table.getQualifier());
        }
        String theSchema = table.getSchema();
        // Only a schema named GoogleSpanner, in any letter case, is dropped; every other schema is
        // kept.
        if (StringUtils.equalsIgnoreCase(table.getSchema(), "GoogleSpanner")) {
            theSchema = null;
        }
        // A new TableRef is always returned, with its first argument null, and its condition and
        // column list are rewritten when present.
        return new TableRef(
                null, theSchema, table.getName(), table.getAlias(),
                (table.getCondition() == null) ? null
                        : rewriteCondition(table.getCondition()),
                (table.getColumns() == null) ? null : rewriteList(table.getColumns()),
                table.getQualifier(), table.getOptions());

    }

    @Override
    protected NamedExpression rewriteColumn(NamedExpression expr) throws Exception {
        // Replace a reference to a column alias by the aliased name.
        if (!expr.hasAlias() && expr instanceof ColumnReference) {
            // The first alias whose name matches, ignoring case, wins. For example, with the alias
            // list holding price AS p, a bare reference p becomes price, keeping the table's
            // schema and alias.
            for (NamedExpression alias : columnAliases) {
                if (StringUtils.equalsIgnoreCase(expr.getName(), alias.getAlias()))
                    return new ColumnReference(
                            (expr.getTable() == null) ? null
                                    : new TableRef(expr.getSchema(), expr
                                            .getTable()
                                            .getAlias()),
                            alias.getName(), expr.getMetadata());
            }
        }

        // Every remaining column reference is rebuilt with a TableRef made only of schema and
        // table alias; an aliased reference keeps its alias, the others are built with a null
        // alias.
        if (expr instanceof ColumnReference) {
            if (!expr.hasAlias()) {
                return new ColumnReference(
                        (expr.getTable() == null) ? null
                                : new TableRef(expr.getSchema(), expr
                                        .getTable()
                                        .getAlias()),
                        expr.getName(), null, expr.getMetadata(), false);
            } else {
                return new ColumnReference(
                        (expr.getTable() == null) ? null
                                : new TableRef(expr.getSchema(), expr
                                        .getTable()
                                        .getAlias()),
                        expr.getName(), expr.getAlias(),
                        expr.getMetadata());
            }
        }
        // Expressions that are not column references go to the base rewriter.
        return super.rewriteColumn(expr);
    }

    @Override
    protected Condition rewriteCondition(Condition cond) throws Exception {
        // Convert the conditional value data type based on the field type defined in metadata.
        if (cond instanceof Comparison) {
            SqlExpression l = ((Comparison)cond).getLeft();
            SqlExpression r = ((Comparison)cond).getRight();
            // Find the column and its value placeholder.
            NamedExpression column = null;
            SqlValue value = null;
            boolean columnOnLeft = false;
            // Only a column compared with a literal, on either side, is converted;
            // column-to-column and literal-to-literal comparisons go straight to the base rewrite.
            if (l instanceof NamedExpression && r instanceof SqlValue) {
                columnOnLeft = true;
                column = (NamedExpression)l;
                value = (SqlValue)r;
            } else if (r instanceof NamedExpression && l instanceof SqlValue) {
                columnOnLeft = false;
                column = (NamedExpression)r;
                value = (SqlValue)l;
            }
            
            // Without metadata no conversion is tried; any exception while looking up the column
            // or converting the value falls through to the base rewrite.
            if (column != null && this.metadata != null) {
                SqlValue converted = null;
                try {
                    // Look up the JDBC type of the column.
                    ColumnInfo columnInfo = metadata.getColumn(column.getName());

                    DataValue dataValue = value.getValue();
                    // Integer, decimal and floating JDBC types become NUMBER, BOOLEAN becomes a
                    // boolean value, and TIMESTAMP text is parsed, normalized and reformatted. For
                    // example, id = '42' on an INTEGER column becomes id compared with a NUMBER
                    // literal 42. Other types, such as VARCHAR, produce no conversion.
                    switch(columnInfo.getSqlType()) {
                        case Types.TINYINT:
                        case Types.BIGINT:
                        case Types.DECIMAL:
                        case Types.INTEGER:
                        case Types.SMALLINT:
                        case Types.FLOAT:
                        case Types.DOUBLE:
                            converted = new SqlValue(ValueType.NUMBER, dataValue.asString(null));
                            break;
                        case Types.BOOLEAN:
                            converted = new SqlValue(ValueType.BOOLEAN, dataValue.asString(null));
                            break;
                        case Types.TIMESTAMP:
                            converted = new SqlValue(ValueType.DATETIME, DateTimeValue.parse(dataValue.asString(null)).normalize().format("yyyy-MM-dd'T'HH:mm:ss.ffffffZ"));
                            break;
                        default:
                            break;
                    }
                    // An unconverted comparison is returned as it is, without the base rewrite, so
                    // its operands are not rewritten either.
                    if (converted == null) {
                        return cond;
                    }
                    // build a new binary condition.
                    SqlExpression nl = converted;
                    SqlExpression nr = converted;
                    if (columnOnLeft) {
                        nl = l;
                    } else {
                        nr = r;
                    }
                    
                    return new Comparison(nl, ((Comparison)cond).getOperator(), nr);
                } catch (Exception ex) {
                    // Fall back to the generic rewrite.
                }
            }
        }
        return super.rewriteCondition(cond);
    }

    @Override
    protected ColumnDataType rewriteDataType(ColumnDataType datatype) throws Exception {
        // Convert to the Spanner type name.
        datatype.typeName = SpannerValueMerger.sqlTypeToName(SqlTypeMapper.toSqlType(datatype.typeName));
        
        // Deal with precision, scale parameters.
        if (datatype.typeName.equals("NUMERIC") ||
                datatype.typeName.equals("FLOAT64")) {
            // NUMERIC and FLOAT64 take no precision or scale, so both are blanked to empty
            // strings.
            datatype.scale = "";
            datatype.precision = "";
        }
        
        // Wrap the type parameter in parentheses.
        if (!StringUtils.isEmpty(datatype.params) && !datatype.params.startsWith("(") && !datatype.params.endsWith(")")) {
            // Params are wrapped only when they neither start with an opening nor end with a
            // closing parenthesis: 10 becomes (10), while (10) stays as it is.
            datatype.params = "(" + datatype.params + ")";
        }
        return super.rewriteDataType(datatype);
    }

    @Override
    protected boolean rewriteAlterOperation(SqlStatement statement) throws Exception {
        boolean ret = false;
        // Table references in the ALTER TABLE are rewritten first, and ret records whether that
        // changed anything.
        if (statement instanceof AlterTableStatement) {
            if (rewriteTableReferences(statement)) {
                ret = true;
            }
            // RENAME COLUMN is not supported.
            AlterTableStatement alterTable = (AlterTableStatement) statement;
            AlterTableAction action = alterTable.getAction();
          
            if (action instanceof RenameColumnAction) {
                throw Messages.exception(
                        "500",
                        "Rename column operation is not supported on GoogleSpanner Dialect.", new Object[0]);
            }
           
            if (action instanceof AddReferenceAction) {
                AddReferenceAction alterAction = (AddReferenceAction) action;
                TableRef targetTable = alterAction.getTable();
                TableRef newTargetTable = rewriteTable(targetTable);
                NodeList referencedColumns = rewriteList(alterAction.getReferencedColumns());
                NodeList columns = rewriteList(alterAction.getColumns());
               
                // Parts are compared by identity. Because rewriteTable always returns a new
                // TableRef, every add-reference action is rebuilt here.
                if (newTargetTable != targetTable || referencedColumns != alterAction.getReferencedColumns()
                        || columns != alterAction.getColumns()) {
                    alterTable.setAction(new AddReferenceAction(alterAction.getName(), columns, newTargetTable,
                            referencedColumns));
                    ret = true;
                }
                // Add-reference actions return here, without the base ALTER rewrite.
                return ret;
            } else if (action instanceof ConstraintAction) {
                // VERIFY THAT WE'RE NOT ADDING / DROPPING PRIMARY / UNIQUE KEYS
                ConstraintAction constraintAction = (ConstraintAction) action;
                ConstraintKind kind = constraintAction.getConstraint().getKind();
                // Adding or dropping a UNIQUE or PRIMARY KEY constraint is rejected; other
                // constraint kinds fall through to the base rewrite.
                if (kind == ConstraintKind.UNIQUE
                        || kind == ConstraintKind.PRIMARY_KEY) {
                    throw Messages.exception(
                            "500",
                            "The keys of a table can't change; you can't add a key column to an existing table or remove a key column from an existing table.",
                            new Object[0]);
                }
                
            }
        } else if (statement instanceof StatementWrapper) {
            // For a wrapped statement the nested statement's ALTER is handled first, then the
            // inner statement is rewritten in full; a change in either makes the result true.
            SqlStatement inner = ((StatementWrapper)statement).getStatement();
            boolean nested = rewriteAlterOperation(inner.getNested());
            return rewriteStatement(inner) || nested;
        }

        return super.rewriteAlterOperation(statement);
    }

    /** How a rewritten statement prints for a PostgreSQL-dialect Spanner: "names" and $1, $2... parameters. */
    public static final SqlSyntax SYNTAX = new SqlSyntax("\"", "\"", "${0}");

    /** Rewrites the statement in place and prints it in SYNTAX; the printer holds the SQL and its parameters. */
    public SqlPrinter print(SqlStatement statement) throws Exception {
        rewriteStatement(statement);
        SqlPrinter p = SqlPrinter.create(null);
        p.setSyntax(SYNTAX);
        p.print(statement);
        return p;
    }

    public void setColumnAliases(NodeList<NamedExpression> columnAliases) {
        this.columnAliases = columnAliases;
    }

    public void setMetadata(TableMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Null until setMetadata is called; rewriteCondition converts values only when it is set.
     */
    private TableMetadata metadata;
    /**
     * Starts empty, so without setColumnAliases no alias replacement happens in rewriteColumn.
     */
    private NodeList<NamedExpression> columnAliases = new NodeList<NamedExpression>();
}
