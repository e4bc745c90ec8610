/*
 * Tests the writeArrearsInvoices admin task, which adds arrears penalty invoices, along with the
 * admin page's login, through the running site. The data sets up three families with different
 * balances and hardship flags, and units spread over their homes.
 */
package accounting;

import static accounting.TestSite.get;
import static accounting.TestSite.postAdmin;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InvoicesTest
{
	@BeforeAll
	static void data() throws Exception
	{
		TestSite.reset();
		// Before 2024-02-01, family 1 owes 300, family 2 owes 400 - 100 = 300, and family 3 owes
		// 150, since its run day invoice falls on that date.
		TestSite.db.execute("INSERT INTO families VALUES (1,'Over',false),(2,'Hardship',true),(3,'Under',false);"
			+ "INSERT INTO units VALUES (1,60),(2,40),(3,100),(4,100);"
			+ "INSERT INTO homes (units_id,pays_hoa) VALUES (1,1),(2,1),(3,2),(4,3);"
			+ "INSERT INTO transactions (accounts_id,families_id,date,type,description,amount) VALUES"
			+ "(NULL,1,'2024-01-01','Invoice','dues',300),"
			+ "(NULL,2,'2024-01-01','Invoice','dues',400),(NULL,2,'2024-01-15','Payment','check',100),"
			+ "(NULL,3,'2024-01-01','Invoice','dues',150),(NULL,3,'2024-02-01','Invoice','run day',100)");
	}

	@Test
	void penaltiesOnADate() throws Exception
	{
		// An empty body runs nothing and lists the tasks, each labeled with its AdminTask value.
		String html = postAdmin("", "secret", 200);
		assertTrue(html.contains("<form method=\"post\" action=\"/Admin\"><h3>writeArrearsInvoices</h3>"
			+ "<input type=\"hidden\" name=\"task\" value=\"writeArrearsInvoices\">"
			+ "<label>date (blank for today) <input name=\"value\"></label>"), html);

		// The value is form-encoded: 02%2F01%2F2024 decodes to 02/01/2024, which is stored as the
		// date 2024-02-01.
		assertTrue(postAdmin("task=writeArrearsInvoices&value=02%2F01%2F2024", "secret", 200).contains("writeArrearsInvoices done"));
		// The penalties land in account 96 on the given date, family 1 and family 2 get different
		// amounts, and family 3 gets none.
		assertEquals(List.of("1 2024-02-01 Invoice Arrears Penalty 26.50", "2 2024-02-01 Invoice Arrears Penalty 1.50"),
			TestSite.db.readValues("SELECT concat_ws(' ',families_id,date,type,description,amount) FROM transactions"
			+ " WHERE accounts_id=96 AND date='2024-02-01' ORDER BY families_id"));
	}

	@Test
	void blankDateIsToday() throws Exception
	{
		// A blank value means today, and for that date all three families get a penalty row.
		postAdmin("task=writeArrearsInvoices&value=", "secret", 200);
		assertEquals(List.of("1", "2", "3"),
			TestSite.db.readValues("SELECT families_id FROM transactions WHERE accounts_id=96 AND date=CURRENT_DATE ORDER BY 1"));
	}

	@Test
	void onlyTheAdminRunsTasks() throws Exception
	{
		// Both a wrong password and a GET without credentials get 401, and the check below shows
		// the task never ran.
		postAdmin("task=writeArrearsInvoices&value=01%2F01%2F2025", "wrong", 401);
		get("/Admin?task=writeArrearsInvoices&value=01%2F01%2F2025", true, 401);
		assertEquals(List.of(), TestSite.db.readValues("SELECT id FROM transactions WHERE date='2025-01-01'"));
	}
}
