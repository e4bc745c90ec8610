/*
 * Builds a SELECT statement from its parts and leaves out each clause that is unset; a null where
 * or order_by drops that clause.
 */
package db;

public class Query
{
	private String m_columns;
	private String m_from;
	private String m_where;
	private String m_order_by;
	private int m_limit;

	public Query(String columns, String from, String where)
	{
		this(columns, from, where, null);
	}

	public Query(String columns, String from, String where, String order_by)
	{
		m_columns = columns;
		m_from = from;
		m_where = where;
		m_order_by = order_by;
	}

	public Query setLimit(int limit)
	{
		m_limit = limit;
		return this;
	}

	@Override
	public String toString()
	{
		String sql = "SELECT " + m_columns + " FROM " + m_from;
		if (m_where != null)
			sql += " WHERE " + m_where;
		if (m_order_by != null)
			sql += " ORDER BY " + m_order_by;
		// A limit of 0, the default, or any negative limit adds no LIMIT clause.
		if (m_limit > 0)
			sql += " LIMIT " + m_limit;
		return sql;
	}
}
