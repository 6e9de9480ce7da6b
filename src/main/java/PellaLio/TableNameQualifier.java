package PellaLio;

import java.util.List;

/**
 * Qualifies table references with the default catalog and schema names.
 */
public class TableNameQualifier extends NodeVisitor
{
  /**
   * Creates a new visitor based on the given parent.
   */
  public TableNameQualifier(NodeVisitor parent, List<Exception> errors)
  {
    super(parent, errors);
  }
  
  /**
   * Qualifies table refs in this node.
   */
  @Override
  public void qualifyNode(QueryNode node, DefaultNames defNames) throws Exception
  {
    if (node instanceof Query)
    {
      // Each side of a union is qualified on its own.
      if (node instanceof UnionQuery)
      {
        qualifyNode(((UnionQuery)node).getLeft(), defNames);
        qualifyNode(((UnionQuery)node).getRight(), defNames);

        return;
      }
      else
      {
        SelectQuery query = (SelectQuery)node;

        // Errors found inside the select are gathered into the shared error list rather than
        // stopping the walk.
        node.accept(new ExceptionCollectingVisitor(this, errors, defNames));
      
        // Without default names, only that error collection step runs.
        if (defNames == null)
          return;
        
        TableRef tableRef = query.getFrom();
        if (tableRef == null)
          return;
          
        // Lateral FROM items are left unqualified.
        if (tableRef.isLateral())
          return;

        TableRef newTableRef = qualifyTableRef(tableRef, defNames);
        JoinClause join = newTableRef.getFirstJoin();

        // Qualify the right side of each join; the next join hangs off that right side.
        while (join != null)
        {
          TableRef rightRef = qualifyTableRef(join.getRight(), defNames);
          
          // The join is rebuilt only when its right side changed; otherwise the tree is kept as it
          // is.
          if (rightRef != join.getRight())
          {
            newTableRef = TreeRewriter.replaceJoin(
              newTableRef, join, 
              new JoinClause(
                join.getType(), rightRef, 
                join.getCondition(), 
                join.getUsingColumns(), 
                join.getJoinFlags()));
          }
          
          join = rightRef.getFirstJoin();
        }
        
        query.setFrom(newTableRef);
      }
    }
    else if (node instanceof SubqueryTable ||
      node instanceof FunctionTable ||
      node instanceof ValuesTable)
    {
      // Table-valued nodes get their FROM qualified first, then their inner query.
      node.setFrom(qualifyTableRef(node.getFrom(), defNames));

      Query subquery = null;

      if (node instanceof SubqueryTable)
        subquery = ((SubqueryTable)node).getQuery();
      else if (node instanceof FunctionTable)
        subquery = ((FunctionTable)node).getQuery();
      else
        subquery = ((ValuesTable)node).getQuery();

      if (subquery != null)
        qualifyNode(subquery, defNames);
    }
  }

  private TableRef qualifyTableRef(TableRef tableRef, DefaultNames defNames) throws Exception
  {
    // For a derived table, its subquery is wrapped in a temporary select so that qualifyNode can
    // rewrite it. A new ref is made only when the FROM changed, and it keeps the alias, joins, query
    // and LATERAL.
    if (tableRef.isDerived())
    {
      SelectQuery query = new SelectQuery(null);
      query.setFrom(tableRef.getSubquery());
      query.setSelectItems(new NodeList<SelectItem>());

      qualifyNode(query, defNames);

      if (tableRef.getSubquery() != query.getFrom())
      {
        tableRef = new TableRef(
          null,
          null,
          null,
          tableRef.getAlias(), // alias
          tableRef.getFirstJoin(),
          query.getFrom(), // subquery
          tableRef.getQuery(),
          tableRef.isLateral()
        );
      }
			
      return tableRef;
    }

    // Wildcards and refs that already carry both a catalog and a schema come back unchanged.
    if (tableRef.isWildcard() || 
			(tableRef.getCatalog() != null && tableRef.getSchema() != null))
		{
      return tableRef;
    }

    String catalogName = tableRef.getCatalog();
    String schemaName = tableRef.getSchema();

		// Only the missing parts are filled from the defaults; a given catalog or schema is kept.
		if (catalogName == null)
		{
      catalogName = defNames.getCatalog();
		}

		if (schemaName == null)
		{
			schemaName = defNames.getSchema();
		}

    return new TableRef(
      catalogName, 
      schemaName, 
      tableRef.getName(), 
      tableRef.getAlias(),
      tableRef.getFirstJoin());
	}
}
