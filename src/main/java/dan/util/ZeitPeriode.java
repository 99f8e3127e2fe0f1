/*
 * Immutable pair of DanDate bounds, stored exactly as given.
 */
package dan.util;

public class ZeitPeriode
{
	private final DanDate iVon;
	private final DanDate iBis;

	public ZeitPeriode(DanDate pVon, DanDate pBis)
	{
		iVon = pVon;
		iBis = pBis;
	}

	public DanDate getVon()
	{
		return iVon;
	}

	public DanDate getBis()
	{
		return iBis;
	}
}
