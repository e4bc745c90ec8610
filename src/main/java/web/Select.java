/*
 * Writes an HTML select listing any first options and then the given map, with one option marked
 * selected either by its text or by its value.
 */
package web;

import db.Request;

import java.util.LinkedHashMap;
import java.util.Map;

public class Select
{
	private String m_name;
	private Map<String,String> m_options;
	/**
	 * Kept apart from m_options so they come first. A first option whose value is also in the
	 * options map keeps its first place but takes the map's text, since putAll replaces the value
	 * in place.
	 */
	private Map<String,String> m_first_options = new LinkedHashMap<String,String>();
	private String m_selected_text;
	private String m_selected_value;

	// options: value -> text
	public Select(String name, Map<String,String> options)
	{
		m_name = name;
		m_options = options;
	}

	public Select addFirstOption(String text, String value)
	{
		m_first_options.put(value, text);
		return this;
	}

	// text null: the option of that value
	public void setSelectedOption(String text, String value)
	{
		m_selected_text = text;
		m_selected_value = value;
	}

	public void write(Request request)
	{
		HTMLWriter writer = request.writer;
		if (m_name != null)
			writer.setAttribute("name", m_name);
		writer.tag("select");
		Map<String,String> options = new LinkedHashMap<String,String>(m_first_options);
		options.putAll(m_options);
		for (Map.Entry<String,String> option : options.entrySet())
		{
			writer.write("<option value=\"").write(option.getKey()).write('"');
			// A set text takes precedence: the option whose text equals it is selected, otherwise
			// the one whose value equals m_selected_value. Matching by text marks every option
			// that has that text.
			if (m_selected_text != null ? m_selected_text.equals(option.getValue()) : option.getKey().equals(m_selected_value))
				writer.write(" selected=\"selected\"");
			writer.write('>').write(option.getValue()).write("</option>");
		}
		writer.write("</select>");
	}
}
