/*
 * Wraps one JDBC connection and turns every SQLException into a RuntimeException, so callers
 * handle no checked exceptions. Every lookup goes through readRow, which reads only the first row
 * and returns its columns as strings. lookupInt and lookupFloat parse the first column and fall
 * back to their default when there is no row or the value is NULL.
 */
package db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class DBConnection
{
	private Connection m_connection;

	public DBConnection(String url)
	{
		try {
			m_connection = DriverManager.getConnection(url);
		} catch (SQLException e) { throw new RuntimeException(e); }
	}

	public void execute(String sql)
	{
		try (Statement statement = m_connection.createStatement()) {
			statement.execute(sql);
		} catch (SQLException e) { throw new RuntimeException(e); }
	}

	public int lookupInt(String table, String column, String where, int default_value)
	{
		String value = lookupString(table, column, where);
		return value != null ? Integer.parseInt(value) : default_value;
	}

	public boolean lookupBoolean(Query query)
	{
		// Only the exact text t counts as true; no row, NULL or any other text gives false.
		return "t".equals(lookupString(query));
	}

	public float lookupFloat(Query query, float default_value)
	{
		String value = lookupString(query);
		return value != null ? Float.parseFloat(value) : default_value;
	}

	public String lookupString(Query query)
	{
		String[] row = readRow(query.toString());
		return row != null ? row[0] : null;
	}

	public String lookupString(String table, String column, String where)
	{
		return lookupString(new Query(column, table, where));
	}

	public String[] readRow(String sql)
	{
		ResultSet rs = select(sql);
		try {
			String[] row = null;
			// Only the first row is read and any further rows are ignored; with no rows, row stays
			// null.
			if (rs.next())
			{
				row = new String[rs.getMetaData().getColumnCount()];
				for (int i=0;i<row.length;i++)
					row[i] = rs.getString(i + 1);
			}
			// Closing the statement also closes its result set, per JDBC.
			rs.getStatement().close();
			return row;
		} catch (SQLException e) { throw new RuntimeException(e); }
	}

	public List<String> readValues(String sql)
	{
		List<String> values = new ArrayList<String>();
		ResultSet rs = select(sql);
		try {
			while (rs.next())
				values.add(rs.getString(1));
			rs.getStatement().close();
		} catch (SQLException e) { throw new RuntimeException(e); }
		return values;
	}

	public ResultSet select(String sql)
	{
		try {
			// The statement stays open with the result set, so the caller must close it through
			// rs.getStatement(), as readRow, readValues, Options and View do.
			return m_connection.createStatement().executeQuery(sql);
		} catch (SQLException e) { throw new RuntimeException(e); }
	}
}
