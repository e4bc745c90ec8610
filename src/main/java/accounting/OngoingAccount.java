/*
 * Accumulates one year's income and expense per period for an ongoing account, then writes them as
 * two table rows. Callers pass each amount to addIncome or addExpense with a period index, and
 * amounts dated before the start date go into the starting balance instead. writeRow reads the
 * totals, so every add must come before it.
 */
package accounting;

import db.DBConnection;

import java.util.Calendar;

import web.HTMLWriter;
import web.Table;
import web.Util;

// an account kept over the years as the pair of accounts "<name> Income" and "<name> Expense"
public class OngoingAccount
{
	private String m_name;
	private int m_year;
	private String m_ids; // of the income and the expense account
	private double m_starting_balance;
	/**
	 * Indexed by period, so a period of 12 or more throws ArrayIndexOutOfBoundsException.
	 */
	private double[] m_income = new double[12];
	private double[] m_expense = new double[12];

	public OngoingAccount(String name, int year, DBConnection db)
	{
		m_name = name;
		m_year = year;
		String where = "name='" + name.replace("'", "''");
		// The where string opens a quoted literal that each lookup closes after its suffix, so
		// Reserve gives name='Reserve Income' and name='Reserve Expense'. The two ids are joined
		// with a comma, as in the drill-down request account=3,4.
		m_ids = db.lookupString("accounts", "id", where + " Income'") + "," + db.lookupString("accounts", "id", where + " Expense'");
	}

	public void addExpense(Calendar date, Calendar start_date, int period, double amount)
	{
		// Expense before the start date lowers the starting balance, and from the start date on it
		// counts in its period.
		if (date.before(start_date))
			m_starting_balance -= amount;
		else
			m_expense[period] += amount;
	}

	public void addIncome(Calendar date, Calendar start_date, int period, double amount)
	{
		if (date.before(start_date))
			m_starting_balance += amount;
		else
			m_income[period] += amount;
	}

	public String getName()
		{ return m_name; }

	public double totalExpense()
		{ return Util.total(m_expense); }

	public double totalIncome()
		{ return Util.total(m_income); }

	// an income row and an expense row; returns the balance
	public double writeRow(int period, Table table, HTMLWriter writer)
	{
		// The totals cover every period, not only those up to period. In the tests the reserve
		// starts at 250, and income 120 and expense 60 give net 60 and balance 310.
		double net = totalIncome() - totalExpense();
		double balance = m_starting_balance + net;
		table.tr();
		// The name cell spans both rows, as do the starting balance, net and balance cells, so the
		// second row holds only the expense sums.
		writer.setAttribute("rowspan", "2");
		table.td();
		// Clicking the name loads the annual report for both account ids into the element with id
		// transactions.
		writer.aOnClick(m_name, "$('transactions').replace(context+'/Accounting?action=annual report&account="
			+ m_ids + "&year=" + m_year + "')");
		writeAmount(m_starting_balance, 2, table, writer);
		writeSums("income", m_income, period, table, writer);
		writeAmount(net, 2, table, writer);
		writeAmount(balance, 2, table, writer);
		table.tr();
		writeSums("expense", m_expense, period, table, writer);
		return balance;
	}

	private void writeAmount(double amount, int rowspan, Table table, HTMLWriter writer)
	{
		if (rowspan > 1)
			writer.setAttribute("rowspan", Integer.toString(rowspan));
		writer.setAttribute("align", "right");
		table.td();
		writer.writeCurrency(amount);
	}

	private void writeSums(String type, double[] sums, int period, Table table, HTMLWriter writer)
	{
		table.td(type);
		for (int p=0;p<=period;p++)
			writeAmount(sums[p], 1, table, writer);
		// With a single period its one sum already is the total, so no total column is added;
		// quarterly (period 3) writes four sums and then a total.
		if (period > 0)
			writeAmount(Util.total(sums), 1, table, writer);
	}
}
