/*
 * Writes a database table as an HTML table, narrowed by a quick filter whose select reloads the
 * page with a new parameter value. write first turns the request parameter into a filter clause
 * kept in State, lets the quick filter write its select, then runs the query and writes one row
 * per result row. A column may write its own cell through writeValue, reading the current row via
 * data() and a map shared by every call; otherwise the view writes the column's escaped text.
 */
package db;

import db.column.ColumnBase;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import web.Table;

public class View
{
	public static class State
	{
		public String filter;
	}

	// the current row of the view
	public class Row
	{
		public Calendar getCalendar(String column)
		{
			Calendar calendar = Calendar.getInstance();
			try {
				// getDate gives null for SQL NULL, and setTime(null) throws a
				// NullPointerException, so the column must hold a date.
				calendar.setTime(m_rs.getDate(column));
			} catch (SQLException e) { throw new RuntimeException(e); }
			return calendar;
		}

		public double getDouble(String column)
		{
			try {
				// SQL NULL reads as 0, per JDBC.
				return m_rs.getDouble(column);
			} catch (SQLException e) { throw new RuntimeException(e); }
		}

		public int getInt(String column)
		{
			try {
				return m_rs.getInt(column);
			} catch (SQLException e) { throw new RuntimeException(e); }
		}

		public String getString(String column)
		{
			try {
				return m_rs.getString(column);
			} catch (SQLException e) { throw new RuntimeException(e); }
		}
	}

	private String m_from;
	private String m_where;
	private String m_order_by;
	private QuickFilter m_quick_filter;
	private ColumnBase<?>[] m_columns;
	/**
	 * One state per view, so the filter chosen in write is the one that the quick filter and the
	 * columns read through getState.
	 */
	private State m_state = new State();
	private ResultSet m_rs;

	public View(String from, String where, String order_by, QuickFilter quick_filter, ColumnBase<?>... columns)
	{
		m_from = from;
		m_where = where;
		m_order_by = order_by;
		m_quick_filter = quick_filter;
		m_columns = columns;
	}

	public Row data()
		{ return new Row(); }

	public State getState()
		{ return m_state; }

	public void write(Request request) throws IOException
	{
		String column = m_quick_filter.getFilter();
		String value = request.getParameter(column);
		if (value == null)
			value = m_quick_filter.getDefaultValue();
		// The value all, or no value at all, shows every row; null matches rows where the column
		// IS NULL; any other value must match exactly, quotes doubled, so 7 gives column='7'.
		if (value == null || value.equals("all"))
			m_state.filter = null;
		else if (value.equals("null"))
			m_state.filter = column + " IS NULL";
		else
			m_state.filter = column + "='" + value.replace("'", "''") + "'";

		// The filter is set before the quick filter writes, so its select can show the current
		// choice.
		String id = m_quick_filter.write(this, request);
		// Changing the select reloads the page with the filter's parameter replaced and every
		// other parameter kept.
		request.writer.write("<script>$('" + id + "').onchange=function(){var u=new URL(location.href);u.searchParams.set('"
			+ column + "',this.value);location.href=u}</script>");

		Table table = new Table(request.writer);
		for (ColumnBase<?> c : m_columns)
			table.th(c.getName());
		// One map is passed to every writeValue call for every row, so columns can keep values
		// from row to row.
		Map<String,Object> data = new HashMap<String,Object>();
		m_rs = request.db.select("SELECT * FROM " + m_from + " WHERE " + m_where
			+ (m_state.filter != null ? " AND " + m_state.filter : "") + " ORDER BY " + m_order_by);
		try {
			while (m_rs.next())
			{
				table.tr();
				for (ColumnBase<?> c : m_columns)
				{
					if (c.getAlign() != null)
						request.writer.setAttribute("align", c.getAlign());
					table.td();
					// A column that returns false leaves the cell to the view, which escapes &, <
					// and > in the row's value; & is replaced first so the entities the other
					// replacements add are not escaped again.
					if (!c.writeValue(this, data, request))
					{
						String text = m_rs.getString(c.getName());
						if (text != null)
							request.writer.write(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
					}
				}
			}
			m_rs.getStatement().close();
		} catch (SQLException e) { throw new RuntimeException(e); }
		// close writes the opening tag if nothing opened it, so a view with no columns still
		// writes a table.
		table.close();
	}
}
