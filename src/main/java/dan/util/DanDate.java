/*
 * Wraps a LocalDateTime for day-level date work: dd.MM.yyyy parsing and printing, month shifts,
 * year bounds, comparisons and day differences, each derived date being a new DanDate.
 */
package dan.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;

public class DanDate
{
	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");

	private final LocalDateTime iWert;

	public DanDate(LocalDateTime pWert)
	{
		iWert = pWert;
	}

	// TT.MM.JJJJ, Beginn des Tages
	public static DanDate parse(String pText)
	{
		return new DanDate(LocalDate.parse(pText, FORMAT).atStartOfDay());
	}

	public LocalDateTime getWert()
	{
		return iWert;
	}

	public DanDate getNextMonth(int pMonate)
	{
		// plusMonths clamps to the last valid day: 31.01.2026 plus 1 gives 28.02.2026; negative
		// values go back.
		return new DanDate(iWert.plusMonths(pMonate));
	}

	public DanDate getJahresanfang()
	{
		return new DanDate(LocalDate.of(iWert.getYear(), 1, 1).atStartOfDay());
	}

	public DanDate getJahresende()
	{
		// Midnight of 31 December, so isGreaterThan is true for later times that day; getEndOfDay
		// gives 23:59:59.
		return new DanDate(LocalDate.of(iWert.getYear(), 12, 31).atStartOfDay());
	}

	public DanDate getEndOfDay()
	{
		return new DanDate(iWert.toLocalDate().atTime(23, 59, 59));
	}

	public boolean isGreaterThan(DanDate pDatum)
	{
		return iWert.isAfter(pDatum.iWert);
	}

	public boolean isSmallerThanOrEqualTo(DanDate pDatum)
	{
		return !isGreaterThan(pDatum);
	}

	// Tage von pBis bis pVon
	public static long getDifferenzInTagen(DanDate pVon, DanDate pBis)
	{
		// Times of day are dropped; pVon 28.02.2026 with pBis 01.01.2026 gives 58, and swapping
		// them gives -58.
		return ChronoUnit.DAYS.between(pBis.iWert.toLocalDate(), pVon.iWert.toLocalDate());
	}

	public String toMonthYearString()
	{
		return iWert.format(DateTimeFormatter.ofPattern("MM.yyyy"));
	}

	@Override
	public String toString()
	{
		return iWert.format(FORMAT);
	}
}
