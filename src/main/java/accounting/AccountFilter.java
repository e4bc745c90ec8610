/*
 * Writes a select box of accounts, with "All Accounts" and "No Account" options added, as a quick
 * filter on accounts_id. It preselects the option found in the view's current filter text and
 * returns the random id given to the element.
 */
package accounting;

import db.Options;
import db.QuickFilter;
import db.Request;
import db.View;

import java.io.IOException;
import java.util.UUID;

import web.Select;

public class AccountFilter extends QuickFilter
{
	private Options m_accounts;

	public AccountFilter(Options accounts)
	{
		m_accounts = accounts;
	}

	public String getDefaultValue()
		{ return null; }

	public String getFilter()
		{ return "accounts_id"; }

	public String write(View view, Request request) throws IOException
	{
		String id = UUID.randomUUID().toString();
		// The id is set before the select is written, so the caller can reach the element through
		// the returned id.
		request.writer.setAttribute("id", id);
		Select select = new Select(null, m_accounts.getObjects())
			.addFirstOption("All Accounts", "all")
			.addFirstOption("No Account", "null");
		String filter = view.getState().filter;
		if (filter != null)
		{
			int index = filter.indexOf("accounts_id");
			if (index != -1)
			{
				// Index 11 is the character right after "accounts_id". If it is '=', the value
				// starts at index 13, past the quote, and ends at the next quote; e.g.
				// accounts_id='7' selects 7. Any other operator selects "No Account".
				if (filter.charAt(index+11) == '=')
					select.setSelectedOption(null, filter.substring(index+13, filter.indexOf('\'', index+14)));
				else
					select.setSelectedOption(null, "null");
			}
		}
		select.write(request);
		return id;
	}
}
