/*
 * Rounds by scaling: 1.25 with 1 place gives round(12.5)=13, so 1.3.
 */
package dan.util;

public class DanNumberFormat
{
	public static double round(double pWert, int pStellen)
	{
		double lFaktor = Math.pow(10, pStellen);
		return Math.round(pWert * lFaktor) / lFaktor;
	}
}
