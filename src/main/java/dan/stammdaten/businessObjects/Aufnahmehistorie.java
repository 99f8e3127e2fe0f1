/*
 * Business object for rows of AUFNAHMEHISTORIE, identified by AUHI_ID.
 */
package dan.stammdaten.businessObjects;

public class Aufnahmehistorie extends BusinessObject
{
	public Aufnahmehistorie()
	{
		super("AUFNAHMEHISTORIE", "AUHI_ID");
	}
}
