package db.column;

import db.Request;
import db.View;

import java.io.IOException;
import java.util.Map;

/**
 * Writes the row's value under its name. Subclasses override writeValue to write something else
 * and return true. A null m_align writes no align attribute.
 */
public class ColumnBase<T>
{
	private String m_name;
	protected String m_align;

	public ColumnBase(String name)
		{ m_name = name; }

	public String getAlign()
		{ return m_align; }

	public String getName()
		{ return m_name; }

	// returns false when the view is to write the row's value of the column's name
	public boolean writeValue(View view, Map<String,Object> data, Request request) throws IOException
	{
		return false;
	}
}
