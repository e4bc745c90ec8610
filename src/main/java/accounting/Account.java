/*
 * Holds one account's id, type and budget for a single year, all loaded by one query in the
 * constructor. It adds transaction amounts into twelve period slots, then writes them as one HTML
 * table row: budget, a cell for each period, total, remaining and percent used. AnnualReport fills
 * these objects and decides which rows to write.
 */
package accounting;

import db.DBConnection;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import web.HTMLWriter;

public class Account
{
	private String m_id;
	private String m_name;
	/**
	 * One slot per period index. Quarterly reports use slots 0 to 3, monthly reports use all
	 * twelve.
	 */
	private double[] m_sums = new double[12];
	/**
	 * Zero when there is no accounts_budgets row for the year, because the LEFT JOIN yields NULL
	 * and JDBC getDouble returns 0 for NULL.
	 */
	private double m_budget;
	private int m_type;

	public Account(String name, int year, DBConnection db)
	{
		m_name = name;
		// Single quotes are doubled so the name fits inside the SQL string literal. The year test
		// sits in the ON clause, so an account with no budget that year still returns a row.
		ResultSet rs = db.select("SELECT accounts.id,type,amount FROM accounts LEFT JOIN accounts_budgets" +
			" ON accounts_budgets.accounts_id=accounts.id AND year=" + year + " WHERE name='" + name.replace("'", "''") + "'");

		try {
			// Only the first matching row is read.
			rs.next();
			m_id = rs.getString(1);
			m_type = rs.getInt(2);
			m_budget = rs.getDouble(3);
			rs.getStatement().close();
		} catch (SQLException e) { throw new RuntimeException(e); }
	}

	/**
	 * period must be 0 to 11. Repeated calls for the same period add up.
	 */
	public void add(double amount, int period)
		{ m_sums[period] += amount; }

	public double getBudget()
		{ return m_budget; }

	public String getName()
		{ return m_name; }

	public double[] getSums()
		{ return m_sums; }

	public int getType()
		{ return m_type; }

	/**
	 * The total adds periods 0 through period even when show_periods hides their cells. Example:
	 * budget 600 and sums 100, 50, 0 with period 2 write 100, 50, a blank, total 150, remaining
	 * 450 and percent 0.75.
	 */
	public void writeRow(int period, int year, boolean show_periods, HTMLWriter writer) throws IOException
	{
		writer.write("<tr><td class=\"qr_account\">");
		writer.aOnClick(m_name, "$('transactions').replace(context+'/Accounting?action=annual report&account="
			+ m_id + "&year=" + year + "')");
		writer.write("</td><td align=\"right\">");

		// A budget of zero or less counts as none, so budget, remaining and percent cells are left
		// blank and the percent never divides by zero.
		if (m_budget > 0.0)
			writer.writeCurrency(m_budget);
		else
			writer.nbsp();

		double total = 0;
		for (int q=0;q<=period;q++)
		{
			if (show_periods)
			{
				writer.write("</td><td align=\"right\">");
				if (m_sums[q] == 0.0)
					writer.nbsp();
				else
					writer.writeCurrency(m_sums[q]);
			}
			total += m_sums[q];
		}

		// With a single period shown, the total would repeat that column, so it is left out.
		// Without period columns, the total is the only spent figure. The report headers follow
		// the same rule.
		if (period > 0 || !show_periods)
		{
			writer.write("</td><td align=\"right\">");
			writer.writeCurrency(total);
		}

		writer.write("</td><td align=\"right\">");
		if (m_budget > 0.0)
			writer.writeCurrency(m_budget - total);
		else
			writer.nbsp();

		writer.write("</td><td align=\"right\">");
		if (m_budget > 0.0)
			writer.writePercent(1.0 - (total / m_budget));
		else
			writer.nbsp();

		writer.write("</td></tr>");
	}
}
