/*
 * Reads every id and name of one table into a map of id to name.
 */
package db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

public class Options
{
	private String m_table;
	private DBConnection m_db;

	public Options(String table, DBConnection db)
	{
		m_table = table;
		m_db = db;
	}

	// id -> name, in name order
	public Map<String,String> getObjects()
	{
		// A LinkedHashMap keeps the ORDER BY name order of the rows, which a HashMap would lose.
		Map<String,String> objects = new LinkedHashMap<String,String>();
		ResultSet rs = m_db.select("SELECT id,name FROM " + m_table + " ORDER BY name");
		try {
			while (rs.next())
				objects.put(rs.getString(1), rs.getString(2));
			rs.getStatement().close();
		} catch (SQLException e) { throw new RuntimeException(e); }
		return objects;
	}
}
