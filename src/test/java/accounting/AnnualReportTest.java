/*
 * Tests the annual report page against one fixed set of accounts, budgets, transactions and bank
 * balances spanning three years, loaded once before all tests. Each test fetches the page through
 * the running site, either as a full page or as the fragment the page script gets, and checks the
 * cell text, in which &nbsp; shows as -.
 */
package accounting;

import static accounting.TestSite.cells;
import static accounting.TestSite.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AnnualReportTest
{
	@BeforeAll
	static void data() throws Exception
	{
		TestSite.reset();
		// Roof's ongoing_account is 4, Reserve Expense, so its spending counts as reserve expense.
		// The 2023 rows leave the reserve a starting balance of 300 - 50 = 250 for 2024, and the
		// 2025 rows holding 999 must stay out of 2024.
		TestSite.db.execute("INSERT INTO accounts (id,name,type,ongoing_account) VALUES (1,'Dues',1,NULL),"
			+ "(2,'Landscaping',2,NULL),(3,'Reserve Income',4,NULL),(4,'Reserve Expense',5,NULL),(5,'Roof',3,4);"
			+ "INSERT INTO accounts_budgets VALUES (1,2024,1000),(2,2024,400),(5,2024,500);"
			+ "INSERT INTO transactions (accounts_id,families_id,date,type,description,amount) VALUES"
			+ "(3,NULL,'2023-05-01','Invoice','deposit',300),(4,NULL,'2023-06-01','Invoice','fee',50),"
			+ "(1,NULL,'2024-02-01','Invoice','dues',100),(1,NULL,'2024-03-01','Invoice','dues',200),"
			+ "(2,NULL,'2024-07-15','Invoice','mowing',80),(3,NULL,'2024-08-01','Invoice','deposit',120),"
			+ "(5,NULL,'2024-10-01','Invoice','roof patch',60),(1,NULL,'2025-01-05','Invoice','dues',999);"
			+ "INSERT INTO bank_accounts VALUES (1,'Checking');"
			+ "INSERT INTO bank_accounts_balances VALUES (1,'2023-12-31',100),(1,'2024-06-30',250),(1,'2025-01-31',999)");
	}

	@Test
	void pageShowsTheYearsAndThisYearsReport() throws Exception
	{
		// Without a year the current year is selected, so the expected option is computed from
		// today's date.
		String html = get("/Accounting?action=annual%20report", true, 200);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertTrue(html.startsWith("<html><head><title>Test HOA</title><script>var context=''"));
		assertTrue(html.contains("<h3>Test HOA Annual Report</h3>"));
		assertTrue(html.contains("<option>2023</option><option>2024</option>"));
		assertTrue(html.contains("<option selected=\"selected\">" + year + "</option><option>" + (year + 1) + "</option></select>"));
		assertTrue(html.contains("<td id=\"annual_report\" valign=\"top\"><table"));
	}

	@Test
	void quarterly() throws Exception
	{
		String text = cells(get("/Accounting?action=annual%20report&year=2024&period=quarterly", false, 200));
		// Dues have a budget of 1000 and 100 + 200 = 300 in the first quarter, leaving 700, or 70%
		// of the budget; - marks a quarter with nothing.
		assertTrue(text.contains(" Dues $1,000.00 $300.00 - - - $300.00 $700.00 70% "
			+ "Total $1,000.00 $300.00 $0.00 $0.00 $0.00 $300.00 $700.00 70% "), text);
		assertTrue(text.contains(" Landscaping $400.00 - - $80.00 - $80.00 $320.00 80% "), text);
		// Net income per quarter: 300 of dues in Q1 and -80 of landscaping in Q3, so 220 for the
		// year.
		assertTrue(text.contains(" Net Income $300.00 $0.00 -$80.00 $0.00 $220.00 - - "), text);
		// The reserve starts at 250, and income of 120 in Q3 and expense of 60 in Q4 give net 60
		// and balance 310.
		assertTrue(text.contains(" Reserve $250.00 income $0.00 $0.00 $120.00 $0.00 $120.00 $60.00 $310.00 "
			+ "expense $0.00 $0.00 $0.00 $60.00 $60.00 total $310.00 "), text);
		assertTrue(text.contains(" Roof $500.00 $60.00 $440.00 88% Total $500.00 $60.00 $440.00 88% "), text);
		// Only the balance dated 2024-06-30 is expected in the cells, not the 2023 or 2025 ones.
		assertTrue(text.contains(" Checking 2024-06-30 $250.00 "), text);
	}

	@Test
	void monthlyPutsATransactionAfterAnEmptyMonthInItsOwnMonth() throws Exception
	{
		String text = cells(get("/Accounting?action=annual%20report&year=2024&period=monthly", false, 200));
		// The columns run through October, the month of the last 2024 transaction, and the July 15
		// mowing falls in Jul after six empty months.
		assertTrue(text.contains(" Jan Feb Mar Apr May Jun Jul Aug Sep Oct Total "), text);
		assertTrue(text.contains(" Landscaping $400.00 - - - - - - $80.00 - - - $80.00 "), text);
	}

	@Test
	void drillDown() throws Exception
	{
		String html = get("/Accounting?action=annual%20report&year=2024&account=1", false, 200);
		// Account 1's 2024 transactions come with a running total, 100 then 300, and the 2025
		// invoice of 999 is left out.
		assertTrue(cells(html).startsWith(" Dues date HOA account type description amount total "
			+ "02/01/2024 Invoice dues $100.00 $100.00 03/01/2024 Invoice dues $200.00 $300.00 "), html);
		assertFalse(html.contains("$999.00"), html);

		String text = cells(get("/Accounting?action=annual%20report&year=2024&account=3,4", false, 200));
		// Two ids separated by a comma list each account's transactions under its own name.
		assertTrue(text.matches(" Reserve Income .* 08/01/2024 Invoice deposit \\$120.00 \\$120.00 "
			+ "Reserve Expense .* 10/01/2024 Invoice roof patch \\$60.00 \\$60.00 "), text);

		// An account parameter that is not a list of ids gives an empty response with status 200.
		assertEquals("", get("/Accounting?action=annual%20report&year=2024&account=1%20OR%20true", false, 200));
	}
}
