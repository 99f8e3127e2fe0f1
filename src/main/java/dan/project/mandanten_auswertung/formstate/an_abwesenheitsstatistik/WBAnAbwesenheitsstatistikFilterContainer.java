/*
 * Adds to the base filter the care types and care levels of the selected Mandanten, and a flag for
 * hiding empty rows. For each Mandant the constructor loads its types and levels and keeps those
 * that pass the optional filter lists. The kept entries are stored twice: per Mandant, and merged
 * across Mandanten by their text. The merged lists give the report's rows, while the per-Mandant
 * lists decide which statistic entries are counted.
 */
package dan.project.mandanten_auswertung.formstate.an_abwesenheitsstatistik;

import dan.database.QueryDefinition;
import dan.project.mandanten_auswertung.formstate.allgemein.WBMandantenAuswertungFilterContainer;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBPflegearten;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBPflegestufen;
import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegestufe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class WBAnAbwesenheitsstatistikFilterContainer extends WBMandantenAuswertungFilterContainer
{
	/**
	 * TreeMap keeps the care types unique by name and sorted by it.
	 */
	private final TreeMap<String, WBPflegearten> iPflegearten = new TreeMap<String, WBPflegearten>();
	private final HashMap<Long, ArrayList<Pflegeart>> iPflegeartenProMandant = new HashMap<Long, ArrayList<Pflegeart>>();
	/**
	 * Sorted by display text through a TreeMap in the constructor, with KEINE appended last when
	 * selected.
	 */
	private final ArrayList<WBPflegestufen> iPflegestufen = new ArrayList<WBPflegestufen>();
	private final HashMap<Long, ArrayList<Pflegestufe>> iPflegestufenProMandant = new HashMap<Long, ArrayList<Pflegestufe>>();
	private final boolean iNullzeilenAusblenden;

	// dazu pflegearten und pflegestufen (Bezeichnungen mit Komma; ohne: alle der Mandanten, die Pflegestufe "keine" mit) und nullzeilenAusblenden
	public WBAnAbwesenheitsstatistikFilterContainer(Map<String, String> pArgumente) throws Exception
	{
		super(pArgumente);
		iNullzeilenAusblenden = Boolean.parseBoolean(pArgumente.get("nullzeilenAusblenden"));
		// A missing argument means no filter, so every loaded entry is kept. split does not trim,
		// so names must match exactly, spaces included.
		List<String> lArten = pArgumente.containsKey("pflegearten") ? Arrays.asList(pArgumente.get("pflegearten").split(",")) : null;
		List<String> lStufen = pArgumente.containsKey("pflegestufen") ? Arrays.asList(pArgumente.get("pflegestufen").split(",")) : null;
		TreeMap<String, WBPflegestufen> lPflegestufen = new TreeMap<String, WBPflegestufen>();
		for (Mandant lMandant : getSelektierteMandanten())
		{
			iPflegeartenProMandant.put(lMandant.getId(), new ArrayList<Pflegeart>());
			for (Pflegeart lArt : loadVonMandant(Pflegeart.class, "PFAR_MAND_ID", lMandant, "PFAR_BEZEICHNUNG"))
			{
				if (lArten == null || lArten.contains(lArt.getBezeichnung()))
				{
					// putIfAbsent keeps the first object per name; the per-Mandant list still gets
					// every matching row.
					iPflegearten.putIfAbsent(lArt.getBezeichnung(), new WBPflegearten(lArt.getBezeichnung()));
					iPflegeartenProMandant.get(lMandant.getId()).add(lArt);
				}
			}
			iPflegestufenProMandant.put(lMandant.getId(), new ArrayList<Pflegestufe>());
			for (Pflegestufe lStufe : loadVonMandant(Pflegestufe.class, "PFST_MAND_ID", lMandant, Pflegestufe.SPALTEN))
			{
				WBPflegestufen lWBStufe = new WBPflegestufen(lStufe);
				// Levels are matched by their toString text, so the pflegestufen argument must use
				// that same text.
				if (lStufen == null || lStufen.contains(lWBStufe.toString()))
				{
					// Levels of different Mandanten with equal text merge into one entry.
					lPflegestufen.putIfAbsent(lWBStufe.toString(), lWBStufe);
					iPflegestufenProMandant.get(lMandant.getId()).add(lStufe);
				}
			}
		}
		// Filled only after the loop, so the sorted order spans all Mandanten.
		iPflegestufen.addAll(lPflegestufen.values());
		// KEINE is included when there is no level filter, or when the list contains its text
		// "keine".
		if (lStufen == null || lStufen.contains(WBPflegestufen.KEINE.toString()))
		{
			iPflegestufen.add(WBPflegestufen.KEINE);
		}
	}

	/**
	 * Loads all rows of pClass whose Mandant column equals the Mandant's id, with the given
	 * columns.
	 */
	private static <T extends BusinessObject> ArrayList<T> loadVonMandant(Class<T> pClass, String pMandantColumn, Mandant pMandant, String... pColumns) throws Exception
	{
		QueryDefinition<T> lQuery = new QueryDefinition<T>(pClass, pColumns);
		lQuery.setWhereClause(pMandantColumn + " = ?");
		lQuery.addParameter(pMandant.getId());
		return lQuery.executeQuery();
	}

	public Collection<WBPflegearten> getSelektiertePflegearten()
	{
		return iPflegearten.values();
	}

	public ArrayList<Pflegeart> getSelektiertePflegearten(Mandant pMandant)
	{
		// Gives null for a Mandant that was not among the selected ones.
		return iPflegeartenProMandant.get(pMandant.getId());
	}

	public ArrayList<WBPflegestufen> getSelektiertePflegestufen()
	{
		return iPflegestufen;
	}

	public ArrayList<Pflegestufe> getSelektiertePflegestufen(Mandant pMandant)
	{
		return iPflegestufenProMandant.get(pMandant.getId());
	}

	public boolean isNullzeilenAusblenden()
	{
		return iNullzeilenAusblenden;
	}

	public String getPflegeartenFilterString()
	{
		// Comma-joined names for the filter row of the report, in sorted order.
		return String.join(", ", iPflegearten.keySet());
	}

	public String getPflegestufenFilterString()
	{
		return iPflegestufen.stream().map(WBPflegestufen::toString).collect(Collectors.joining(", "));
	}
}
