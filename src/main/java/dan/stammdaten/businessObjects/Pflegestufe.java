/*
 * Business object for PFLEGESTUFE rows; SPALTEN names the three columns that the typed getters
 * read.
 */
package dan.stammdaten.businessObjects;

public class Pflegestufe extends BusinessObject
{
	public static final String[] SPALTEN = { "PFST_NUMMER", "PFST_TYP", "PFST_AKTUELL_KZ" };

	// die Namen stehen so in PFST_TYP
	public enum Typ
	{
		Pflegestufe, Pflegegrad;

		public String getDatabaseTag()
		{
			return name();
		}
	}

	public Pflegestufe()
	{
		super("PFLEGESTUFE", "PFST_ID");
	}

	public String getNummer()
	{
		return (String)getWert("PFST_NUMMER");
	}

	public Typ getTyp()
	{
		// A value that is not exactly a Typ name throws IllegalArgumentException; a missing value
		// throws NullPointerException.
		return Typ.valueOf((String)getWert("PFST_TYP"));
	}

	public Boolean getIsAktuell()
	{
		return (Boolean)getWert("PFST_AKTUELL_KZ");
	}
}
