/*
 * Business object for rows of KOSTENTRAEGERBEZIEHUNG, identified by KOBE_ID.
 */
package dan.stammdaten.businessObjects;

public class KostentraegerBeziehung extends BusinessObject
{
	public KostentraegerBeziehung()
	{
		super("KOSTENTRAEGERBEZIEHUNG", "KOBE_ID");
	}
}
