/*
 * Holds one care type name, shared by all Mandanten that have a type of that name. toString
 * returns the name itself, which is the text used in rows and lists.
 */
package dan.project.mandanten_auswertung.formstate.allgemein.util;

// Eine Pflegeart je Bezeichnung, ueber alle Mandanten
public class WBPflegearten
{
	private final String iBezeichnung;

	public WBPflegearten(String pBezeichnung)
	{
		iBezeichnung = pBezeichnung;
	}

	public String getBezeichnung()
	{
		return iBezeichnung;
	}

	@Override
	public String toString()
	{
		return iBezeichnung;
	}
}
