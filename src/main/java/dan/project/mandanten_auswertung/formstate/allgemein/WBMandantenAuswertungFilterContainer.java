/*
 * Holds the filter settings of a Mandanten evaluation, parsed once from a map of string arguments.
 * While the settings are parsed, each selected Mandant is loaded from the database by id with its
 * name and group. The list therefore holds loaded objects in the order the ids were given. Reports
 * read everything through getters; only the header flag can change afterwards.
 */
package dan.project.mandanten_auswertung.formstate.allgemein;

import dan.database.QueryDefinition;
import dan.project.mandanten_auswertung.formstate.allgemein.gruppe.WBMandantenGruppierungObject;
import dan.stammdaten.businessObjects.Mandant;
import dan.util.DanDate;

import java.util.ArrayList;
import java.util.Map;

public class WBMandantenAuswertungFilterContainer
{
	public enum MandantenAuswertungBerechnungsbasis
	{
		/**
		 * toString gives the display text, which the report shows and hands on as text. valueOf in
		 * the constructor matches the constant names instead.
		 */
		LAUT_STATISTIK("laut Statistik"), LAUT_ABRECHNUNG("laut Abrechnung");

		private final String iText;

		MandantenAuswertungBerechnungsbasis(String pText)
		{
			iText = pText;
		}

		@Override
		public String toString()
		{
			return iText;
		}
	}

	private final DanDate iVonDatum;
	private final DanDate iBisDatum;
	private final ArrayList<Mandant> iSelektierteMandanten = new ArrayList<Mandant>();
	private final MandantenAuswertungBerechnungsbasis iBerechnungsbasis;
	private final boolean iPflegegrad;
	private final boolean iExcel;
	/**
	 * Starts true; the Excel transform of the report sets it to false, and main reads it
	 * afterwards.
	 */
	private boolean iWithHeader = true;

	// aus den Argumenten des Starts: von, bis, mandanten (Ids), berechnungsbasis, pflegegrad, excel
	public WBMandantenAuswertungFilterContainer(Map<String, String> pArgumente) throws Exception
	{
		iVonDatum = DanDate.parse(pArgumente.get("von"));
		iBisDatum = DanDate.parse(pArgumente.get("bis"));
		// A missing mandanten argument throws NullPointerException here. Ids are split on commas
		// and trimmed. An id without a matching row adds nothing, and a repeated id is queried
		// again and listed twice.
		for (String lId : pArgumente.get("mandanten").split(","))
		{
			QueryDefinition<Mandant> lQuery = new QueryDefinition<Mandant>(Mandant.class, "MAND_BEZEICHNUNG", "MAND_GRUPPE");
			lQuery.setWhereClause("MAND_ID = ?");
			lQuery.addParameter(Long.valueOf(lId.trim()));
			iSelektierteMandanten.addAll(lQuery.executeQuery());
		}
		// Without the argument the basis is LAUT_STATISTIK; a name that matches no constant throws
		// IllegalArgumentException.
		iBerechnungsbasis = MandantenAuswertungBerechnungsbasis.valueOf(pArgumente.getOrDefault("berechnungsbasis", "LAUT_STATISTIK"));
		// parseBoolean gives false for a missing argument and for any text other than true,
		// ignoring case.
		iPflegegrad = Boolean.parseBoolean(pArgumente.get("pflegegrad"));
		iExcel = Boolean.parseBoolean(pArgumente.get("excel"));
	}

	public DanDate getVonDatum()
	{
		return iVonDatum;
	}

	public DanDate getBisDatum()
	{
		return iBisDatum;
	}

	public ArrayList<Mandant> getSelektierteMandanten()
	{
		return iSelektierteMandanten;
	}

	public WBMandantenGruppierungObject getGruppierungObject()
	{
		// Builds a new grouping on every call from the current Mandant list.
		return new WBMandantenGruppierungObject(iSelektierteMandanten);
	}

	public MandantenAuswertungBerechnungsbasis getBerechnungsbasis()
	{
		return iBerechnungsbasis;
	}

	public boolean isPflegegrad()
	{
		return iPflegegrad;
	}

	public boolean isExcel()
	{
		return iExcel;
	}

	public boolean isWithHeader()
	{
		return iWithHeader;
	}

	public void setWithHeader(boolean pWithHeader)
	{
		iWithHeader = pWithHeader;
	}
}
