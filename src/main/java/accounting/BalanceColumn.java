/*
 * Shows a running family balance in a transactions view. On the first row, it computes the balance
 * as of the end of the previous year and stores it in the shared data map. Every row then adds its
 * amount, with credits and payments subtracted, and prints the new balance.
 */
package accounting;

import db.MutableDouble;
import db.Request;
import db.View;
import db.column.ColumnBase;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

public class BalanceColumn extends ColumnBase<BalanceColumn>
{
	public BalanceColumn()
		{ super("balance"); m_align = "right"; }

	@Override
	public boolean writeValue(View view, Map<String,Object> data, Request request) throws IOException
	{
		MutableDouble balance = (MutableDouble)data.get("balance");
		// The map is shared across rows, so only the first row queries, and the starting point
		// comes from that row's year.
		if (balance == null)
		{
			int year = view.data().getCalendar("date").get(Calendar.YEAR);

			balance = new MutableDouble(Accounting.calcBalance(view.data().getInt("families_id"),
				"12/31/" + (year - 1), request.db));
			data.put("balance", balance);
		}

		String type = view.data().getString("type");

		// Credits and payments lower the balance. Example: from 200, a 50 Payment leaves 150,
		// while 30 of any other type gives 230.
		double amount = type.equals("Credit") || type.equals("Payment") ?
			-view.data().getDouble("amount") : view.data().getDouble("amount");

		balance.add(amount);

		request.writer.writeCurrency(balance.getValue());
		return true;
	}
}
