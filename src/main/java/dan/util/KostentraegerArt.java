/*
 * Holds a Kostentraeger kind's database tag; only factory methods create instances, each a new
 * object, and with no equals the tags must be compared, not the objects.
 */
package dan.util;

public class KostentraegerArt
{
	private final String iDatabaseTag;

	private KostentraegerArt(String pDatabaseTag)
	{
		iDatabaseTag = pDatabaseTag;
	}

	public static KostentraegerArt createSozialhilfeKostentraegerArt()
	{
		return new KostentraegerArt("SOZIALHILFE");
	}

	// der Wert in KOBE_ART
	public String getDatabaseTag()
	{
		return iDatabaseTag;
	}
}
