/*
 * Writes an HTML table through an HTMLWriter, opening the table, its rows and its cells lazily and
 * closing each one when the next begins, so callers only call tr, td and th and finally close. The
 * fields track what is open, and the first closeRow writes the opening tag.
 */
package web;

public class Table
{
	private HTMLWriter m_writer;
	private String m_class;
	private boolean m_open;
	private boolean m_row_open;
	private String m_open_cell;

	public Table(HTMLWriter writer)
		{ m_writer = writer; }

	public Table addClass(String html_class)
	{
		// Must be called before the first row or cell, since the class is written with the opening
		// tag.
		m_class = html_class;
		return this;
	}

	// opens a cell, and a row when none is open
	private Table cell(String tag)
	{
		// Only the previous cell is closed here; a row opens only when none is open, so a table's
		// first td or th starts a row itself.
		if (m_open_cell != null)
			m_writer.write("</").write(m_open_cell).write('>');
		else if (!m_row_open)
			tr();
		// Attributes set on the writer before this call go on the cell tag.
		m_writer.tag(tag);
		m_open_cell = tag;
		return this;
	}

	public void close()
	{
		closeRow();
		m_writer.write("</table>");
	}

	// opens the table at the first call, then closes the open cell and row
	private void closeRow()
	{
		if (!m_open)
		{
			m_writer.write("<table");
			if (m_class != null)
				m_writer.write(" class=\"").write(m_class).write('"');
			m_writer.write('>');
			m_open = true;
		}
		if (m_open_cell != null)
			m_writer.write("</").write(m_open_cell).write('>');
		if (m_row_open)
			m_writer.write("</tr>");
		m_open_cell = null;
		m_row_open = false;
	}

	public Table td()
		{ return cell("td"); }

	public Table td(int colspan)
	{
		m_writer.setAttribute("colspan", Integer.toString(colspan));
		return cell("td");
	}

	public Table td(String text)
	{
		cell("td");
		m_writer.write(text);
		return this;
	}

	public Table th()
		{ return cell("th"); }

	public Table th(String text)
	{
		cell("th");
		m_writer.write(text);
		return this;
	}

	public Table tr()
	{
		// Closes any open cell and row first, and writes <table> on the first call.
		closeRow();
		m_writer.write("<tr>");
		m_row_open = true;
		return this;
	}
}
