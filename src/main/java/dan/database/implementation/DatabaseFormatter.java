/*
 * Builds SQL where-clause fragments as plain text, with the values written into the string instead
 * of bound as parameters. It covers equality on ids and booleans and an overlap test between a
 * validity range and a period of whole days.
 */
package dan.database.implementation;

import dan.stammdaten.businessObjects.BusinessObject;
import dan.util.DanDate;

import java.sql.Timestamp;
import java.time.LocalDateTime;

public class DatabaseFormatter
{
	// pWert: ein Long oder ein Geschaeftsobjekt, dessen Id gilt
	public String formatWhereLong(String pColumn, Object pWert)
	{
		// A BusinessObject contributes its id; any other value must be a Long, or the cast throws
		// ClassCastException.
		return pColumn + " = " + (pWert instanceof BusinessObject ? ((BusinessObject)pWert).getId() : (Long)pWert);
	}

	public String formatWhereBoolean(String pColumn, Boolean pWert)
	{
		return pColumn + " = " + pWert;
	}

	// Gueltigkeit ueberschneidet pVon bis pBis in ganzen Tagen; bei pVonOffen/pBisOffen gilt eine leere Spalte als offen
	public String formatWhereDateTimeBetween(Class<?> pClass, String pVonColumn, String pBisColumn, DanDate pVon, DanDate pBis, boolean pVonOffen, boolean pBisOffen)
	{
		// The row starts on or before the end of pBis's day and ends on or after 00:00 of pVon's
		// day. For a single-day period both bounds fall on that day. pClass is not read.
		return "(" + (pVonOffen ? pVonColumn + " IS NULL OR " : "") + pVonColumn + " <= " + formatDateTime(pBis.getEndOfDay().getWert())
				+ ") AND (" + (pBisOffen ? pBisColumn + " IS NULL OR " : "") + pBisColumn + " >= " + formatDateTime(pVon.getWert().toLocalDate().atStartOfDay()) + ")";
	}

	private String formatDateTime(LocalDateTime pWert)
	{
		// Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.f form used inside the SQL TIMESTAMP
		// literal.
		return "TIMESTAMP '" + Timestamp.valueOf(pWert) + "'";
	}
}
