/*
 * Describes one care level by number, type and current flag, independent of the Mandant it came
 * from, plus a shared constant for entries without a level. toString doubles as the identity text:
 * the filter container matches selections and merges duplicates by it.
 */
package dan.project.mandanten_auswertung.formstate.allgemein.util;

import dan.stammdaten.businessObjects.Pflegestufe;

// Eine Pflegestufe je Nummer, Typ und Aktuell, ueber alle Mandanten
public class WBPflegestufen
{
	// fuer Eintraege ohne Pflegestufe
	public static final WBPflegestufen KEINE = new WBPflegestufen("<ohne", null, true);

	private final String iNummer;
	private final Pflegestufe.Typ iTyp;
	private final boolean iAktuell;

	private WBPflegestufen(String pNummer, Pflegestufe.Typ pTyp, boolean pAktuell)
	{
		iNummer = pNummer;
		iTyp = pTyp;
		iAktuell = pAktuell;
	}

	public WBPflegestufen(Pflegestufe pPflegestufe)
	{
		// Only the values are taken over from pPflegestufe; the Mandant of the level is not kept.
		this(pPflegestufe.getNummer(), pPflegestufe.getTyp(), pPflegestufe.getIsAktuell());
	}

	public boolean isKeine()
	{
		return this == KEINE;
	}

	public String getNummer()
	{
		return iNummer;
	}

	public Pflegestufe.Typ getTyp()
	{
		return iTyp;
	}

	public boolean isAktuell()
	{
		return iAktuell;
	}

	// z.B. "Pflegegrad 3"
	@Override
	public String toString()
	{
		return isKeine() ? "keine" : iTyp.getDatabaseTag() + " " + iNummer + (iAktuell ? "" : " (nicht aktuell)");
	}
}
