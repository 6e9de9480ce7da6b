package PellaLio;

import java.util.Hashtable;
import java.util.List;

/**
 * Pushes HAVING clause condition to a query where possible.
 *
 */
class HavingPushdown extends BaseRewriter
{
	/**
	 * Creates a new rewriter based on the given query context.
	 */
	public HavingPushdown(QueryContext context)
	{
		super(context);
	}
	
	private static Condition substituteHaving(
		Condition condition, Hashtable<SelectItem, SelectItem> substitutions)
	{
		return (Condition)substituteExpression(condition, substitutions);
	}

  /**
   * Pushes HAVING condition to a query where possible.
   * @param context Context of expression transformation.
   * @param condition HAVING condition to push down.
   * @param newTableRef Replacement table reference.
   * @return New HAVING condition for the query.
   */
	public static Condition pushDownHaving(
		QueryContext context, 
		Condition condition,
    TableRef newTableRef,
    NodeList<SelectItem> outerItems,
    NodeList<SelectItem> innerItems,
    Hashtable<String, String> names,
    NodeList<SelectItem> addedItems)
    throws Exception
	{
    // A null condition yields no HAVING.
    if (condition == null)
      return null;

    // Get select columns referenced in original having condition.

    NodeList<SelectItem> havingItems = new NodeList<SelectItem>();
    List clauses = context.getClauses(ClauseType.Having);
    collectHaving(condition, clauses, havingItems, context, true);

    // Each select item used by the HAVING is mapped to its counterpart in the rewritten query; the
    // condition is then rewritten through that map.
    Hashtable<SelectItem, SelectItem> havingSubst = buildSubstitutions(
      context, havingItems,
      newTableRef, outerItems, innerItems,
      names, addedItems);

    // Build the new HAVING condition from the substituted select items.

    return substituteHaving(condition, havingSubst);
	}

  @Override
  protected Query buildHavingSubquery(
    QueryContext context, 
    RewriteOptions options) 
    throws Exception
  {
    QueryNode q = context.getCurrentNode();
    if (!(q instanceof SelectQuery))
      return null;

		SelectQuery query = (SelectQuery)q;

    NodeList<TableRef> fromTables = query.getFromTables();
    // Only a single non-plain FROM item is handled; any other shape returns null and no rewrite is
    // done.
    if (fromTables == null || fromTables.size() != 1 ||
      fromTables.get(0).isPlainTable())
      return null;

    // Wrap a copy of the query as a derived table of an outer query
    // whose WHERE condition is the substituted HAVING condition.

    SelectQuery inner = (SelectQuery)query.clone();

    // The outer query starts as a copy with its WHERE, FROM and grouping cleared. The inner copy
    // keeps the select list, WHERE and GROUP BY but drops ORDER BY and HAVING.
    SelectQuery outer = (SelectQuery)inner.clone();
    outer.setWhere(null);
    outer.setFrom(null);
    outer.setGroupBy(new NodeList<SqlExpression>(), inner.isDistinct());
    outer.setFromTables(new NodeList<TableRef>());

    inner.setOrderBy(null);
    inner.setHaving(null);

    NodeList<SelectItem> innerItems = inner.getSelectItems();
    NodeList<SelectItem> items = new NodeList<SelectItem>();
    for (SelectItem item: innerItems)
      items.add(new DerivedColumn(item.getExpression(), item.getExpression()));

    outer.setSelectItems(items);
    // Read from the outer copy, which still holds the original HAVING.
    Condition having = outer.getHaving();

    // Get select columns referenced in original having condition.

    NodeList<SelectItem> havingItems = new NodeList<SelectItem>();
    List clauses = context.getClauses(ClauseType.Having);
    collectHaving(having, clauses, havingItems, context, true);

    String tableAlias = fromTables.get(0).getAlias();
    String tableName = fromTables.get(0).getName();
		// The inner copy becomes a derived table, keeping the original table's name and alias.
		TableRef tableRef = new TableRef(inner, tableName, tableAlias);
    outer.setFrom(tableRef);

    Hashtable<SelectItem, SelectItem> substitutions = buildSubstitutions(
        context, havingItems,
        tableRef, items, innerItems,
        null, new NodeList<SelectItem>());

    inner.setSelectItems(innerItems);
    // The outer query filters with WHERE on the substituted HAVING condition, then drops its
    // HAVING.
    outer.setWhere(substituteHaving(having, substitutions));
    outer.setHaving(null);

    return outer;
  }
}
