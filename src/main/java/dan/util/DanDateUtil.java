/*
 * Formats a date as its full German month name and four-digit year; the day and the time are
 * ignored.
 */
package dan.util;

import java.time.format.DateTimeFormatter;
import java.util.Locale;

public class DanDateUtil
{
	// z.B. "Januar 2026"
	public static String getMonatName(DanDate pDatum)
	{
		return pDatum.getWert().format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.GERMAN));
	}
}
