/*
 * Business object for PERSON rows, identified by PERS_ID.
 */
package dan.stammdaten.businessObjects;

public class Person extends BusinessObject
{
	// Personentyp in PERS_PTYP_ID
	public static final Long PTYP_BEWOHNER = 1L;

	public Person()
	{
		super("PERSON", "PERS_ID");
	}
}
