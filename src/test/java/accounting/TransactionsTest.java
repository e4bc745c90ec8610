/*
 * Checks the Accounting servlet's per-family transactions page against fixed seed data loaded once
 * before all tests. Each test requests the page through TestSite and compares the table text or
 * HTML with the expected running balances, the account selector and the escaped descriptions.
 */
package accounting;

import static accounting.TestSite.cells;
import static accounting.TestSite.get;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TransactionsTest
{
	/**
	 * Account selector options and column headings as flattened by cells; this text comes just
	 * before the rows.
	 */
	static final String HEADER = " All Accounts No Account Dues Landscaping date type description amount balance ";

	@BeforeAll
	static void data() throws Exception
	{
		TestSite.reset();
		// Family 2's 999 row must never appear, the NULL account row feeds the No Account filter,
		// and the angle brackets and ampersand test HTML escaping.
		TestSite.db.execute("DELETE FROM accounts; INSERT INTO accounts (id,name,type) VALUES (1,'Dues',1),(2,'Landscaping',2);"
			+ "INSERT INTO transactions (accounts_id,families_id,date,type,description,amount) VALUES"
			+ "(1,1,'2023-12-01','Invoice','dues',100),(1,1,'2024-01-01','Invoice','dues',300),"
			+ "(NULL,1,'2024-01-15','Payment','check',200),(1,1,'2024-02-01','Credit','waived',50),"
			+ "(2,1,'2024-03-01','Invoice','mowing <front & back>',40),(1,2,'2024-01-10','Invoice','other family',999)");
	}

	@Test
	void runningBalance() throws Exception
	{
		// Invoices add and payments and credits subtract: 100, +300 = 400, −200 = 200, −50 = 150,
		// +40 = 190.
		assertEquals(HEADER + "2023-12-01 Invoice dues 100.00 $100.00 2024-01-01 Invoice dues 300.00 $400.00 "
			+ "2024-01-15 Payment check 200.00 $200.00 2024-02-01 Credit waived 50.00 $150.00 "
			+ "2024-03-01 Invoice mowing &lt;front &amp; back&gt; 40.00 $190.00 ",
			cells(get("/Accounting?action=transactions&families_id=1", false, 200)));
	}

	@Test
	void filterByAccountStartsFromTheYearBefore() throws Exception
	{
		String html = get("/Accounting?action=transactions&families_id=1&accounts_id=2", false, 200);
		assertTrue(html.contains("<option value=\"2\" selected=\"selected\">Landscaping</option>"), html);
		assertTrue(html.contains(".onchange=function(){var u=new URL(location.href);u.searchParams.set('accounts_id',this.value)"));
		// 140 is the 100 carried from the 2023 invoice plus 40, so the other 2024 rows stay out of
		// the balance.
		assertTrue(cells(html).endsWith(HEADER + "2024-03-01 Invoice mowing &lt;front &amp; back&gt; 40.00 $140.00 "), html);
	}

	@Test
	void filterNoAccount() throws Exception
	{
		String html = get("/Accounting?action=transactions&families_id=1&accounts_id=null", false, 200);
		assertTrue(html.contains("<option value=\"null\" selected=\"selected\">No Account</option>"), html);
		// 100 carried from 2023 minus the 200 payment gives −100.
		assertTrue(cells(html).endsWith(HEADER + "2024-01-15 Payment check 200.00 -$100.00 "), html);
	}

	@Test
	void badFamilyAnswers500() throws Exception
	{
		// A non-numeric id fails number parsing, and the response body is the exception message.
		assertEquals("For input string: \"1 OR true\"", get("/Accounting?action=transactions&families_id=1%20OR%20true", false, 500));
	}
}
