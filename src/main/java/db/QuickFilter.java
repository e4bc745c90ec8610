package db;

import java.io.IOException;

/**
 * getFilter names both the column filtered on and the request parameter that holds its value.
 * getDefaultValue is used when that parameter is absent.
 */
public abstract class QuickFilter
{
	public abstract String getDefaultValue();

	public abstract String getFilter();

	// writes the filter's select and returns its id
	public abstract String write(View view, Request request) throws IOException;
}
