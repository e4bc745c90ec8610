/*
 * Admin task that adds an arrears penalty invoice for each family whose arrears balance on the
 * date is at least twice the HOA dues summed over the homes it pays for.
 */
package accounting;

import db.DBConnection;
import db.Query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import web.AdminTask;

public class Invoices
{
	@AdminTask("date (blank for today)")
	static public void writeArrearsInvoices(String date, DBConnection db)
	{
		// A blank date means today, in MM/dd/yyyy form.
		if (date == null || date.length() == 0)
			date = new SimpleDateFormat("MM/dd/yyyy").format(Calendar.getInstance().getTime());

		try
		{
			ResultSet rs = db.select("SELECT id FROM families");
			while (rs.next())
			{
				String families_id = rs.getString(1);

				double balance = Accounting.calcBalanceArrears(families_id, date, db);
				if (balance > 0)
				{
					float dues = db.lookupFloat(new Query("sum(hoa_dues)", "homes JOIN units ON units.id=homes.units_id",
						"pays_hoa=" + families_id), 0);
					// Families with no dues are skipped. Example: dues 300 and balance 800 pass,
					// since 800 >= 600. The penalty is then 4, plus 25 unless the family is marked
					// hardship, for 29.
					if (dues > 0 && balance >= 2 * dues)
					{
						double penalty = balance * .005;
						if (!db.lookupBoolean(new Query("hardship", "families", "id=" + families_id)))
							penalty += 25;
						Accounting.addInvoice("96", families_id, date, "Arrears Penalty", penalty, db);
					}
				}
			}

			rs.getStatement().close();
		}
		catch (SQLException e) { throw new RuntimeException(e); }
	}
}
