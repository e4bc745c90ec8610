/*
 * Helpers for US short month names, joining strings and summing an array.
 */
package web;

import java.text.DateFormatSymbols;
import java.util.List;
import java.util.Locale;

public class Util
{
	public static String getMonthNameShort(int month)
	{
		// month is zero-based: 0 gives Jan and 11 gives Dec.
		return new DateFormatSymbols(Locale.US).getShortMonths()[month];
	}

	public static String join(String separator, List<String> values)
	{
		return String.join(separator, values);
	}

	public static double total(double[] values)
	{
		double total = 0;
		for (double value : values)
			total += value;
		return total;
	}
}
