/*
 * Builds the annual accounting report as HTML. write shows one of three things: the transactions
 * of one or two accounts, the full page with year and period controls, or the report table alone
 * for a refresh. writeReport splits the year into quarters or months and reads every transaction
 * up to year end into Account and OngoingAccount objects, cached by name in sorted maps. It then
 * adds budgeted accounts that had no activity and writes the income, expense, net, uncategorized,
 * ongoing, capital improvement, summary and bank balance sections. write sets m_year, and every
 * later step reads it.
 */
package accounting;

import db.DBConnection;
import db.Query;
import db.Request;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import web.HTMLWriter;
import web.Table;
import web.Util;

public class AnnualReport
{
	private Map<String,Account> m_accounts = new TreeMap<String,Account>();
	Map<String,OngoingAccount> m_ongoing_accounts = new TreeMap<String,OngoingAccount>();
	private int m_period_size; // months per column (3 for quarterly, 1 for monthly)
	private int m_year;

	/**
	 * 4 for quarterly or 12 for monthly. Set in writeReport before any transaction is read, and
	 * used to size the totals arrays.
	 */
	private int m_num_periods;

	/**
	 * Caches accounts by name, so each is built, and queried, at most once per report.
	 */
	private Account getAccount(String name, DBConnection db)
	{
		Account account = m_accounts.get(name);
		if (account == null)
		{
			account = new Account(name, m_year, db);
			m_accounts.put(name, account);
		}
		return account;
	}

	private OngoingAccount getOngoingAccount(String name, DBConnection db)
	{
		// Drops the last space-separated word, so "Reserve Fund Income" and "Reserve Fund Expense"
		// both feed "Reserve Fund". The name must contain a space.
		String account_name = name.substring(0, name.lastIndexOf(' '));
		OngoingAccount ongoing_account = m_ongoing_accounts.get(account_name);
		if (ongoing_account == null)
		{
			ongoing_account = new OngoingAccount(account_name, m_year, db);
			m_ongoing_accounts.put(account_name, ongoing_account);
		}
		return ongoing_account;
	}

	/**
	 * Adds accounts that have a budget row for the year but no transactions, so they still get a
	 * row. Accounts already cached keep their sums.
	 */
	private void readAccounts(DBConnection db)
	{
		ResultSet rs = db.select("SELECT name FROM accounts JOIN accounts_budgets" +
			" ON accounts_budgets.accounts_id=accounts.id WHERE year=" + m_year);
		try {
			while (rs.next()) {
				String name = rs.getString(1);
				if (m_accounts.get(name) == null)
					m_accounts.put(name, new Account(name, m_year, db));
			}
			rs.getStatement().close();
		} catch (SQLException e) { throw new RuntimeException(e); }
	}

	/**
	 * Walks every transaction up to December 31 of the report year in date order, moving the
	 * period index forward as dates pass each period's end. Returns the last period reached, which
	 * sets how many period columns appear; 0 when there are no transactions.
	 */
	private int readTransactions(Calendar start_date, Calendar[] periods, DBConnection db)
	{
		String sql = "SELECT a.name,amount,date,a.type,b.name ongoing FROM transactions JOIN accounts a" +
			" ON transactions.accounts_id=a.id LEFT JOIN accounts b ON a.ongoing_account=b.id" +
			" WHERE date<='12/31/" + m_year + "'"
			+ "  ORDER BY date";

		int period = 0;
		ResultSet rs = db.select(sql);
		Calendar d = Calendar.getInstance();
		try
		{
			if (rs.next())
			{
				do {
					String name = rs.getString(1);
					double amount = rs.getDouble(2);
					int account_type = rs.getInt(4);

					d.setTime(rs.getDate(3));
					// periods holds the end of each period except the last, so the index stops at
					// m_num_periods - 1, and earlier-year dates never move it. Quarterly example:
					// a date of May 10 passes March 31, so period goes from 0 to 1, but not June
					// 30.
					while (!d.before(start_date) && period < m_num_periods - 1 && d.compareTo(periods[period]) > 0)
						period++;

					// Types 4 and 5 go only to the ongoing account, as income and expense, along
					// with the date, year start and period.
					if (account_type == 4)
						getOngoingAccount(name, db).addIncome(d, start_date, period, amount);
					else if (account_type == 5)
						getOngoingAccount(name, db).addExpense(d, start_date, period, amount);
					else
					{
						// Amounts from before the report year stay out of the account's sums but
						// still reach its ongoing account below.
						if (!d.before(start_date))
							getAccount(name, db).add(amount, period);

						// expense
						String ongoing_account = rs.getString(5);
						if (ongoing_account != null)
							getOngoingAccount(ongoing_account, db).addExpense(d, start_date, period, amount);
					}
				}
				while (rs.next());
			}
			rs.getStatement().close();
			return period;
		}
		catch (SQLException e) { throw new RuntimeException(e); }
	}

	/**
	 * Adds per-period sums across all accounts of one type. Only the first m_num_periods slots are
	 * used.
	 */
	private double[] total(int type)
	{
		double[] totals = new double[m_num_periods];
		for (Account a : m_accounts.values())
		{
			if (a.getType() == type)
			{
				double[] sums = a.getSums();
				for (int i=0;i<m_num_periods;i++)
					totals[i] += sums[i];
			}
		}
		return totals;
	}

	public void write(Request request) throws IOException
	{
		HTMLWriter writer = request.writer;
		String year = request.getParameter("year");
		// With no year parameter, the current year is used and the full page below is written.
		m_year = year != null ? Integer.parseInt(year) : Calendar.getInstance().get(Calendar.YEAR);

		String account_id = request.getParameter("account");
		if (account_id != null)
		{
			// Two comma-separated ids are shown side by side. Any ids after the second are
			// ignored.
			String[] ids = account_id.split(",");
			if (ids.length == 1)
				writeTransactions(account_id, request);
			else
			{
				Table table = new Table(writer);
				table.tr();
				writer.setAttribute("valign", "top");
				table.td();
				writeTransactions(ids[0], request);
				writer.setAttribute("valign", "top");
				table.td();
				writeTransactions(ids[1], request);
				table.close();
			}
		}
		else if (year == null)
		{
			// Defines the script that reloads only the report cell for the chosen year and period,
			// and clears any open transaction list.
			writer.javascriptFunction("replace_report", null,
				"var s=$('year_select');$('transactions').empty();"
				+ "$('annual_report').replace(context+'/Accounting?action=annual report&year='"
				+ "+s.options[s.selectedIndex].value+'&period='+($('period').checked?'quarterly':'monthly'))");

			writer.write("<div class=\"annual_report\">");
			writer.write("<h3>").write(request.site.getDisplayName()).write(" Annual Report</h3>");
			writer.write("<form class=\"form-inline\">");
			// select year and period
			writer.write("<select id=\"year_select\" style=\"vertical-align:middle;\" onchange=\"replace_report()\">");
			int this_year = Calendar.getInstance().get(Calendar.YEAR);
			// Years run from the first transaction's year, with this_year passed as the fallback,
			// through next year.
			for (int i=request.db.lookupInt("transactions", "extract(year from MIN(date))",
				null, this_year); i<= this_year + 1; i++)
			{
				writer.write("<option");
				if (i == m_year)
					writer.write(" selected=\"selected\"");
				writer.write(">").write(i).write("</option>");
			}
			writer.write("</select> ");

			writer.setAttribute("id", "period");
			// Quarterly is preselected, matching writeReport's default when no period parameter is
			// given.
			writer.radioButton("period", "quarterly", null, true, "replace_report()");
			writer.space();
			writer.radioButton("period", "monthly", null, false, "replace_report()");
			writer.write("</div>");
			writer.write("</form>");

			writer.write("<table><tr><td id=\"annual_report\" valign=\"top\">");
			writeReport(request);
			writer.write("</td><td id=\"transactions\" style=\"padding-left:20px;\" valign=\"top\"></td></tr></table>");
			writer.write("</div>");
		}
		else
			writeReport(request);
	}

	public void writeReport(Request request) throws IOException
	{
		HTMLWriter writer = request.writer;
		Calendar start_date = Calendar.getInstance();
		int this_year = start_date.get(Calendar.YEAR);

		start_date.clear();
		start_date.set(m_year, Calendar.JANUARY, 1);

		if (request.getParameter("period") == null || request.getParameter("period").equals("quarterly"))
		{
			m_num_periods = 4;
			m_period_size = 3;
		}
		else
		{
			m_num_periods = 12;
			m_period_size = 1;
		}

		// Each entry is the last day of a period. Quarterly gives March 31, June 30 and September
		// 30: the first of zero-based months 3, 6 and 9, stepped back one day.
		Calendar[] periods = new Calendar[m_num_periods-1];
		for (int i=0,month=m_period_size;i<m_num_periods-1;month+=m_period_size)
		{
			periods[i] = Calendar.getInstance();
			periods[i].set(m_year, month, 1);
			periods[i].add(Calendar.DAY_OF_MONTH, -1);
			i++;
		}

		// period is the last period with data and limits every column loop below.
		int period = readTransactions(start_date, periods, request.db);
		readAccounts(request.db);

		writer.setAttribute("class", "table table-condensed table-bordered");
		writer.tagOpen("table");
		writer.write("<thead><tr><th>Account</th><th>Budget</th>");
		for (int p=0;p<=period;p++)
		{
			writer.write("<th>");
			if (m_period_size == 3)
				writer.write('Q').write(p+1);
			else
				writer.write(Util.getMonthNameShort(p));
			writer.write("</th>");
		}
		if (period > 0)
		{
			if (this_year == m_year)
				writer.write("<th>YTD</th>");
			else
				writer.write("<th>Total</th>");
		}
		writer.write("<th>Remaining</th><th>Percent</th></tr></thead>");

		// income
		writer.write("<tr><td colspan=\"").write(period > 0 ? period + m_num_periods + 2 : m_num_periods + 1).write("\"><b>Income</b></td></tr>");
		for (Account a : m_accounts.values())
			if (a.getType() == 1)
				a.writeRow(period, m_year, true, writer);
		double total_income = writeTotals(1, period, true, writer);

		// expense
		writer.write("<tr><td colspan=\"").write(period > 0 ? period + m_num_periods + 2 : m_num_periods + 1).write("\"><b>Expense</b></td></tr>");
		for (Account a : m_accounts.values())
			if (a.getType() == 2)
				a.writeRow(period, m_year, true, writer);
		double total_expense = writeTotals(2, period, true, writer);

		// net
		writer.write("<tr><td colspan=\"2\"><b>Net Income</b>");
		double[] sum_income = total(1);
		double[] sum_expense = total(2);
		for (int p=0;p<=period;p++)
		{
			writer.write("</td><td align=\"right\">");
			writer.writeCurrency(sum_income[p] - sum_expense[p]);
		}
		if (period > 0)
		{
			writer.write("</td><td align=\"right\">");
			writer.writeCurrency(Util.total(sum_income) - Util.total(sum_expense));
		}
		writer.write("</td><td>&nbsp;</td><td>&nbsp;</td></tr>");

		// uncategorized
		for (Account a : m_accounts.values())
		{
			if (a.getType() == 0)
			{
				for (double amount : a.getSums())
					if (amount != 0)
					{
						a.writeRow(period, m_year, true, writer);
						break;
					}
			}
		}
		writer.tagClose();

		// Ongoing Accounts
		writer.h3("Ongoing Accounts");
		Table table = new Table(writer).addClass("table table-condensed table-bordered");
		table.th("account").th("starting balance").th("type");
		for (int p=0;p<=period;p++)
		{
			table.th();
			if (m_period_size == 3)
				writer.write('Q').write(p+1);
			else
				writer.write(Util.getMonthNameShort(p));
		}
		if (period > 0)
			table.th("total");
		table.th("net").th("balance");

		double ci_balance = 0;
		double total_ongoing_balance = 0;
		for (OngoingAccount ongoing_account : m_ongoing_accounts.values())
		{
			// writeRow returns the closing balance, which is summed for the footer. Ongoing income
			// and expense also go into the overall totals.
			double balance = ongoing_account.writeRow(period, table, writer);
			total_ongoing_balance += balance;

			if ("Capital Improvements".equals(ongoing_account.getName()))
				ci_balance = balance;

			total_income += ongoing_account.totalIncome();
			total_expense += ongoing_account.totalExpense();
		}

		table.tr();
		writer.setAttribute("align", "right");
		// The label spans account, starting balance, type, the period + 1 period cells, the total
		// cell when period > 0, and net, so the grand total lines up under balance.
		int cols = period + 5;
		if (period > 0)
			cols++;
		table.td(cols);
		writer.write("total");
		writer.setAttribute("align", "right");
		table.td();
		writer.writeCurrency(total_ongoing_balance);
		table.close();

		// Capital Improvements
		writer.h3("Capital Improvements");
		writer.setAttribute("class", "table table-condensed table-bordered");
		writer.tagOpen("table");
		writer.write("<thead><tr><th>Account</th><th>Budget</th><th>Spent</th><th>Remaining</th><th>Percent</th></tr></thead>");

		// Listed only with a budget or positive spending, and without period columns.
		for (Account a : m_accounts.values())
			if (a.getType() == 3 &&
				(a.getBudget() > 0 || Util.total(a.getSums()) > 0))
				a.writeRow(period, m_year, false, writer);
		// Capital spending counts toward total expense in the summary below.
		total_expense += writeTotals(3, period, false, writer);
		writer.tagClose();

		// Shown for the current year only: the Capital Improvements ongoing balance minus budget
		// not yet spent. Example: balance 10,000, budgets 6,000 and spent 2,500 give 10,000 -
		// 3,500 = 6,500.
		if (m_year == this_year)
		{
			writer.write("<p>Amount unallocated for Capital Improvements: ");
			double total_budget_capital_improvements = 0;
			for (Account a : m_accounts.values())
				if (a.getType() == 3 && a.getBudget() > 0)
					total_budget_capital_improvements += a.getBudget();
			writer.writeCurrency(ci_balance -
				(total_budget_capital_improvements - Util.total(total(3))));
			writer.write("</p>");
		}

		writer.write("<hr /><h4>Total Income: ");
		writer.writeCurrency(total_income);
		writer.write("</h4><h4>Total Expense: ");
		writer.writeCurrency(total_expense);
		writer.write("</h4><h4>Net: ");
		writer.writeCurrency(total_income - total_expense);
		writer.write("</h4>");

		// Bank Accounts
		writer.h3("Bank Account Balances");
		table = new Table(writer).addClass("table table-condensed table-bordered");
		table.th("account").th("date").th("balance");

		// For each bank account, in name order, shows the latest balance dated in or before the
		// report year.
		List<String> ids = request.db.readValues("SELECT id FROM bank_accounts ORDER BY name");
		for (String id : ids)
		{
			String[] row = request.db.readRow(new Query("date,amount", "bank_accounts_balances",
				"bank_accounts_id=" + id + " AND extract(year from date)<=" + m_year, "date DESC").setLimit(1).toString());
			String account_name = request.db.lookupString(
				new Query("name", "bank_accounts", "id=" + id));

			table.tr().td(account_name);
			table.td(row[0]);
			writer.write("</td><td align=\"right\">");
			writer.writeCurrency(Double.parseDouble(row[1]));
		}
		table.close();
	}

	/**
	 * Replaces the five HTML-significant characters with entities, so database text is shown as
	 * text and not markup. null is returned as null.
	 */
	private static String escapeHtml(String text)
	{
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i=0;i<text.length();i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes the total row for one account type and returns the amount spent across all periods.
	 * Only positive budgets count toward the budget total, and the percent is blank without one.
	 * Example: budgets 1,000 and 500 with 900 spent give remaining 600 and percent 0.4.
	 */
	private double writeTotals(int type, int period, boolean show_periods, HTMLWriter writer) throws IOException
	{
		double[] sums = total(type);
		double sums_sum = Util.total(sums);
		double total_budget = 0;

		for (Account a : m_accounts.values())
			if (a.getType() == type && a.getBudget() > 0)
				total_budget += a.getBudget();

		writer.write("<tr><td>Total");
		writer.write("</td><td align=\"right\">");
		writer.writeCurrency(total_budget);

		if (show_periods)
			for (int p=0;p<=period;p++)
			{
				writer.write("</td><td align=\"right\">");
				writer.writeCurrency(sums[p]);
			}

		if (period > 0 || !show_periods)
		{
			writer.write("</td><td align=\"right\">");
			writer.writeCurrency(sums_sum);
		}

		writer.write("</td><td align=\"right\">");
		writer.writeCurrency(total_budget - sums_sum);
		writer.write("</td><td align=\"right\">");
		if (total_budget > 0.0)
			writer.writePercent(1.0 - (sums_sum / total_budget));
		writer.write("</td></tr>");
		return sums_sum;
	}

	/**
	 * Lists an account's transactions with a running total. For an ongoing account, it also
	 * includes every account that names it as its ongoing account.
	 */
	private void writeTransactions(String account_id, Request request) throws IOException
	{
		// account ids are numeric; anything else is not put into the SQL
		if (!account_id.matches("-?\\d+"))
			return;

		String where = "accounts_id=" + account_id;

		HTMLWriter writer = request.writer;

		// Ongoing Account - add other accounts that have it set as their ongoing account
		List<String> ids = request.db.readValues("SELECT id FROM accounts where ongoing_account=" + account_id);
		if (ids.size() > 0)
			where = "accounts_id IN (" + account_id + "," + Util.join(",", ids) + ")";

		// Unless years=all, only the report year is listed, so the running total starts at zero in
		// January.
		if (!"all".equals(request.getParameter("years")))
			where += " AND date>='1/1/" + m_year + "' AND date<='12/31/" + m_year + "'";

		writer.h3(request.db.lookupString("accounts", "name", "id=" + account_id));

		writer.write("<table border=\"1\" class=\"table table-condensed table-bordered\"><thead><tr><th>date</th>" +
			"<th>HOA account</th><th>type</th>" +
			"<th>description</th><th>amount</th><th>total</th></tr></thead>");
		double total = 0;
		ResultSet rs = request.db.select("SELECT date,families_id,type,description,amount FROM transactions"
			+ " WHERE " + where + " ORDER BY date");
		try
		{
			while (rs.next())
			{
				writer.write("<tr><td>");
				writer.writeDate(rs.getDate(1));
				writer.write("</td><td>");
				String families_id = rs.getString(2);
				if (families_id != null)
					writer.write(escapeHtml(request.db.lookupString("families", "name", "id=" + families_id)));
				writer.write("</td><td>");
				writer.write(escapeHtml(rs.getString(3)));
				writer.write("</td><td>");
				writer.write(escapeHtml(rs.getString(4)));
				writer.write("</td><td align=\"right\">");
				double amount = rs.getDouble(5);
				writer.writeCurrency(amount);
				writer.write("</td><td>");
				total += amount;
				writer.writeCurrency(total);
				writer.write("</td></tr>");
			}
			rs.getStatement().close();
		}
		catch (SQLException e) { request.abort(e); }
		writer.write("</table>");
	}
}
