/*
 * Carries one HTTP request's parameters together with the site, the database connection and a
 * writer that page code appends to. The constructor parses a query string or form body of
 * name=value pairs separated by &, decoding both sides as UTF-8.
 */
package db;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import web.HTMLWriter;
import web.Site;

public class Request
{
	public Site site;
	public DBConnection db;
	public HTMLWriter writer = new HTMLWriter();
	private Map<String,String> m_parameters = new HashMap<String,String>();

	public Request(Site site, DBConnection db, String query)
	{
		this.site = site;
		this.db = db;
		if (query != null)
			for (String parameter : query.split("&"))
			{
				int index = parameter.indexOf('=');
				// A pair with no = is dropped, and for a repeated name the last value wins:
				// a=1&b&a=2 gives a=2.
				if (index != -1)
					m_parameters.put(URLDecoder.decode(parameter.substring(0, index), StandardCharsets.UTF_8),
						URLDecoder.decode(parameter.substring(index + 1), StandardCharsets.UTF_8));
			}
	}

	public void abort(Exception e)
	{
		throw new RuntimeException(e);
	}

	public String getParameter(String name)
		{ return m_parameters.get(name); }
}
