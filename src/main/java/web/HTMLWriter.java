/*
 * Builds an HTML page in memory as text. Attributes from setAttribute are buffered and attached to
 * the next tag written, so they must be set just before their element. tagOpen and tagClose keep a
 * stack so each close matches the latest open, and text is appended as given.
 */
package web;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

public class HTMLWriter
{
	private StringBuilder m_text = new StringBuilder();
	private StringBuilder m_attributes = new StringBuilder();
	private Deque<String> m_open_tags = new ArrayDeque<String>();

	public void aOnClick(String text, String onclick)
	{
		setAttribute("href", "#");
		// The added return false stops the browser from following the # link, so only the script
		// runs.
		setAttribute("onclick", onclick + ";return false;");
		tag("a");
		write(text).write("</a>");
	}

	public void h3(String text)
	{
		tag("h3");
		write(text).write("</h3>");
	}

	public void javascriptFunction(String name, String params, String body)
	{
		write("<script>function ").write(name).write('(').write(params).write("){").write(body).write("}</script>");
	}

	public void nbsp()
	{
		write("&nbsp;");
	}

	public void radioButton(String name, String value, String label, boolean checked, String onclick)
	{
		setAttribute("type", "radio");
		setAttribute("name", name);
		setAttribute("value", value);
		if (checked)
			setAttribute("checked", "checked");
		setAttribute("onclick", onclick);
		tag("input");
		// With no label, the value is shown as the label.
		write(label != null ? label : value);
	}

	// kept for the next tag opened
	public void setAttribute(String name, String value)
	{
		// Each call appends, so two calls with the same name before one tag put that attribute on
		// it twice.
		m_attributes.append(' ').append(name).append("=\"").append(value).append('"');
	}

	public void space()
	{
		write(' ');
	}

	// writes the tag with the kept attributes
	void tag(String tag)
	{
		write('<').write(tag).write(m_attributes.toString()).write('>');
		// Clearing the buffer puts each attribute on one tag only.
		m_attributes.setLength(0);
	}

	public void tagClose()
	{
		// pop throws NoSuchElementException when no tag is open.
		write("</").write(m_open_tags.pop()).write('>');
	}

	public void tagOpen(String tag)
	{
		tag(tag);
		m_open_tags.push(tag);
	}

	@Override
	public String toString()
	{
		return m_text.toString();
	}

	public HTMLWriter write(char c)
	{
		m_text.append(c);
		return this;
	}

	public HTMLWriter write(int i)
	{
		m_text.append(i);
		return this;
	}

	public HTMLWriter write(String text)
	{
		// Null text writes nothing.
		if (text != null)
			m_text.append(text);
		return this;
	}

	public void writeCurrency(double amount)
	{
		// 1000 writes $1,000.00 and -80 writes -$80.00, as the tests expect.
		write(NumberFormat.getCurrencyInstance(Locale.US).format(amount));
	}

	public void writeDate(Date date)
	{
		write(new SimpleDateFormat("MM/dd/yyyy").format(date));
	}

	public void writePercent(double value)
	{
		// The value is a fraction: 0.7 writes 70%.
		write(NumberFormat.getPercentInstance(Locale.US).format(value));
	}
}
