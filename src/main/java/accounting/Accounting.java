/*
 * Records family invoices, sums a family's transactions into a balance, and writes the /Accounting
 * page chosen by the action parameter. Both balance methods build a WHERE clause and pass it to
 * one shared summing query; they differ only in whether transactions on the date itself count.
 */
package accounting;

import db.DBConnection;
import db.Options;
import db.Query;
import db.Request;
import db.View;
import db.column.ColumnBase;

import java.io.IOException;

public class Accounting
{
	public static void addInvoice(String accounts_id, String families_id, String date, String description, double amount,
		DBConnection db)
	{
		// Single quotes in the description are doubled so the text stays inside its SQL string
		// literal, and the type is always Invoice, so the amount raises the family's balance.
		db.execute("INSERT INTO transactions (accounts_id,families_id,date,type,description,amount) VALUES (" + accounts_id
			+ "," + families_id + ",'" + date + "','Invoice','" + description.replace("'", "''") + "'," + amount + ")");
	}

	// the family's balance at the end of date
	public static double calcBalance(int families_id, String date, DBConnection db)
	{
		// The <= counts transactions dated on date itself, unlike calcBalanceArrears.
		return sumTransactions("families_id=" + families_id + " AND date<='" + date + "'", db);
	}

	// what the family owed coming into date
	public static double calcBalanceArrears(String families_id, String date, DBConnection db)
	{
		return sumTransactions("families_id=" + families_id + " AND date<'" + date + "'", db);
	}

	// invoices raise a balance, credits and payments lower it
	private static double sumTransactions(String where, DBConnection db)
	{
		// For example, an invoice of 400 and a payment of 100 sum to 400 - 100 = 300.
		String sum = db.lookupString(new Query("sum(CASE WHEN type IN ('Credit','Payment') THEN -amount ELSE amount END)",
			"transactions", where));
		// sum() over no rows is NULL, which lookupString returns as null, so a family with no
		// matching transactions has balance 0.
		return sum != null ? Double.parseDouble(sum) : 0;
	}

	public static void write(Request request) throws IOException
	{
		String action = request.getParameter("action");
		// Any other action, or none, writes nothing. For transactions, Integer.parseInt throws on
		// a missing or non-numeric families_id, which Site reports as status 500.
		if ("annual report".equals(action))
			new AnnualReport().write(request);
		else if ("transactions".equals(action))
			new View("transactions", "families_id=" + Integer.parseInt(request.getParameter("families_id")), "date",
				new AccountFilter(new Options("accounts", request.db)), new ColumnBase<Object>("date"),
				new ColumnBase<Object>("type"), new ColumnBase<Object>("description"), new ColumnBase<Object>("amount"),
				new BalanceColumn()).write(request);
	}
}
