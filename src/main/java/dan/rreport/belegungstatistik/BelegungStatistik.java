/*
 * Builds per-resident day counts of presence and absence from admission history rows, with one
 * entry map per row and calendar month inside the requested period. The constructor queries each
 * resident's absences and admission rows, and addAufnahme walks the period day by day. It files
 * each entry both in a creation-order list and in a map grouped by month. The load methods only
 * enrich entries that already exist, so they must run after construction, and they issue one query
 * per entry.
 */
package dan.rreport.belegungstatistik;

import dan.database.QueryDefinition;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.util.DanDate;
import dan.util.KostentraegerArt;
import dan.util.ZeitPeriode;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

// An- und Abwesenheitstage der Bewohner, ein Eintrag je Aufnahmehistorie-Zeile und Monat im Zeitraum
public class BelegungStatistik
{
	/**
	 * Keys into each entry map, next to the class keys Bewohner, Pflegeart, Pflegestufe and
	 * KostentraegerBeziehung; the four counters hold Double values.
	 */
	public static final Long VON = 1L;
	public static final Long ANWESENT = 2L;
	public static final Long ABWESENT = 3L;
	public static final Long RECHNUNG_ANWESENT = 4L;
	public static final Long RECHNUNG_ABWESENT = 5L;
	public static final Long DAUERSIGNAL_BOOLEAN = 6L;

	// so viele Tage einer Abwesenheit werden als anwesend abgerechnet
	private static final long ABWESENHEITSTAGE_ALS_ANWESEND = 3;

	/**
	 * Entries grouped by the key year*100+month, so month 12 of year Y gives Y*100+12; each entry
	 * is filed under the month of its VON day.
	 */
	private final HashMap<Long, ArrayList<Map<Object, Object>>> iBewohnerProMonth = new HashMap<Long, ArrayList<Map<Object, Object>>>();
	/**
	 * The same entry objects in creation order, walked by the load methods.
	 */
	private final ArrayList<Map<Object, Object>> iEintraege = new ArrayList<Map<Object, Object>>();

	public BelegungStatistik(Object pArgument1, ArrayList<Bewohner> pBewohnerList, ZeitPeriode pZeitPeriode, boolean pOption4, Collection<Pflegeart> pPflegearten, boolean pOption6, Object pArgument7, Object pArgument8, boolean pOption9, boolean pOption10, boolean pOption11, boolean pOption12, boolean pOption13, boolean pOption14, String pArgument15) throws Exception
	{
		for (Bewohner lBewohner : pBewohnerList)
		{
			// Absences are loaded once per resident and shared by all of that resident's admission
			// rows.
			ArrayList<LocalDate[]> lAbwesenheiten = loadZeitraeume("SELECT ABWE_VON, ABWE_BIS FROM ABWESENHEIT WHERE ABWE_PERS_ID = ?", lBewohner.getId());
			QueryDefinition<Aufnahmehistorie> lQuery = new QueryDefinition<Aufnahmehistorie>(Aufnahmehistorie.class, "AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", "AUHI_PFAR_ID", "AUHI_PFST_ID");
			lQuery.setWhereClause("AUHI_PERSCLIENT_ID = ? AND AUHI_STORNIERT_KZ = ? AND AUHI_BEWERBER_KZ = ?");
			lQuery.addParameter(lBewohner.getId());
			lQuery.addParameter(Boolean.FALSE);
			lQuery.addParameter(Boolean.FALSE);
			for (Aufnahmehistorie lAufnahme : lQuery.executeQuery())
			{
				for (Pflegeart lPflegeart : pPflegearten)
				{
					// A row whose Pflegeart is not in pPflegearten is skipped, and a Pflegeart
					// listed twice yields duplicate entries.
					if (lPflegeart.getId().equals(lAufnahme.getWert("AUHI_PFAR_ID")))
					{
						addAufnahme(lBewohner, lAufnahme, lPflegeart, lAbwesenheiten, pZeitPeriode);
					}
				}
			}
		}
	}

	// zaehlt die Tage der Aufnahme im Zeitraum, ab jedem Monatsersten in einem neuen Eintrag
	private void addAufnahme(Bewohner pBewohner, Aufnahmehistorie pAufnahme, Pflegeart pPflegeart, ArrayList<LocalDate[]> pAbwesenheiten, ZeitPeriode pZeitPeriode) throws Exception
	{
		QueryDefinition<Pflegestufe> lQuery = new QueryDefinition<Pflegestufe>(Pflegestufe.class, Pflegestufe.SPALTEN);
		lQuery.setWhereClause("PFST_ID = ?");
		lQuery.addParameter(pAufnahme.getWert("AUHI_PFST_ID"));
		// Only the first Pflegestufe returned is stored.
		ArrayList<Pflegestufe> lPflegestufen = lQuery.executeQuery();

		// An open start becomes LocalDate.MIN and is then raised to the period start, so counting
		// never begins before the period.
		LocalDate lTag = getTag(pAufnahme.getWert("AUHI_GUELTIG_VON"), LocalDate.MIN);
		if (lTag.isBefore(pZeitPeriode.getVon().getWert().toLocalDate()))
		{
			lTag = pZeitPeriode.getVon().getWert().toLocalDate();
		}
		LocalDate lBis = getTag(pAufnahme.getWert("AUHI_GUELTIG_BIS"), LocalDate.MAX);
		Map<Object, Object> lEintrag = null;
		// Stops at the earlier of the admission end and the period end, both inclusive; an open
		// end (LocalDate.MAX) leaves the period end as the bound.
		while (!lTag.isAfter(lBis) && !lTag.isAfter(pZeitPeriode.getBis().getWert().toLocalDate()))
		{
			// A new entry opens on the first counted day and on each first of a month, so a row
			// spanning three months yields three entries.
			if (lEintrag == null || lTag.getDayOfMonth() == 1)
			{
				lEintrag = new HashMap<Object, Object>();
				lEintrag.put(VON, new DanDate(lTag.atStartOfDay()));
				lEintrag.put(Bewohner.class, pBewohner);
				lEintrag.put(Pflegeart.class, pPflegeart);
				if (!lPflegestufen.isEmpty())
				{
					lEintrag.put(Pflegestufe.class, lPflegestufen.get(0));
				}
				for (Long lKey : new Long[] { ANWESENT, ABWESENT, RECHNUNG_ANWESENT, RECHNUNG_ABWESENT })
				{
					// Counters start at 0d because addTag unboxes them as Double.
					lEintrag.put(lKey, 0d);
				}
				iBewohnerProMonth.computeIfAbsent(lTag.getYear() * 100L + lTag.getMonthValue(), lMonat -> new ArrayList<Map<Object, Object>>()).add(lEintrag);
				iEintraege.add(lEintrag);
			}
			// der wievielte Tag einer Abwesenheit, 0: anwesend
			long lAbwesenheitstag = 0;
			// Among overlapping absences the highest day index wins: day 2 of one and day 5 of
			// another count as day 5.
			for (LocalDate[] lAbwesenheit : pAbwesenheiten)
			{
				if (!lTag.isBefore(lAbwesenheit[0]) && !lTag.isAfter(lAbwesenheit[1]))
				{
					lAbwesenheitstag = Math.max(lAbwesenheitstag, ChronoUnit.DAYS.between(lAbwesenheit[0], lTag) + 1);
				}
			}
			addTag(lEintrag, lAbwesenheitstag > 0 ? ABWESENT : ANWESENT);
			// The first three absence days are billed as present, so day 3 gives RECHNUNG_ANWESENT
			// and day 4 gives RECHNUNG_ABWESENT, while ABWESENT counts every absent day.
			addTag(lEintrag, lAbwesenheitstag > ABWESENHEITSTAGE_ALS_ANWESEND ? RECHNUNG_ABWESENT : RECHNUNG_ANWESENT);
			lTag = lTag.plusDays(1);
		}
	}

	private static void addTag(Map<Object, Object> pEintrag, Long pKey)
	{
		// The key must already hold a Double; a missing value fails on unboxing.
		pEintrag.put(pKey, (Double)pEintrag.get(pKey) + 1);
	}

	public HashMap<Long, ArrayList<Map<Object, Object>>> getBewohnerProMonth()
	{
		return iBewohnerProMonth;
	}

	// markiert die Eintraege, deren Bewohner im Monat des Eintrags ein Dauersignal dieses Namens hat
	public void loadAndIncludeDauersignale(String pBezeichnung) throws Exception
	{
		for (Map<Object, Object> lEintrag : iEintraege)
		{
			LocalDate lMonat = getMonatsanfang(lEintrag);
			// Binds the start of the next month, then the month start, as getGueltigImMonat
			// expects. A match sets TRUE, and an entry without a match lacks the key instead of
			// holding FALSE.
			if (!loadZeitraeume("SELECT DASI_GUELTIG_VON, DASI_GUELTIG_BIS FROM DAUERSIGNAL WHERE DASI_PERS_ID = ? AND DASI_BEZEICHNUNG = ? AND " + getGueltigImMonat("DASI"),
					((Bewohner)lEintrag.get(Bewohner.class)).getId(), pBezeichnung, lMonat.plusMonths(1).atStartOfDay(), lMonat.atStartOfDay()).isEmpty())
			{
				lEintrag.put(DAUERSIGNAL_BOOLEAN, Boolean.TRUE);
			}
		}
	}

	// haengt an die Eintraege die im Monat gueltige Kostentraegerbeziehung dieser Art
	public void loadAndIncludeKostentraeger(KostentraegerArt pArt, boolean pOption) throws Exception
	{
		for (Map<Object, Object> lEintrag : iEintraege)
		{
			LocalDate lMonat = getMonatsanfang(lEintrag);
			QueryDefinition<KostentraegerBeziehung> lQuery = new QueryDefinition<KostentraegerBeziehung>(KostentraegerBeziehung.class);
			lQuery.setWhereClause("KOBE_PERS_ID = ? AND KOBE_ART = ? AND " + getGueltigImMonat("KOBE"));
			lQuery.addParameter(((Bewohner)lEintrag.get(Bewohner.class)).getId());
			lQuery.addParameter(pArt.getDatabaseTag());
			lQuery.addParameter(lMonat.plusMonths(1).atStartOfDay());
			lQuery.addParameter(lMonat.atStartOfDay());
			ArrayList<KostentraegerBeziehung> lBeziehungen = lQuery.executeQuery();
			if (!lBeziehungen.isEmpty())
			{
				// With several valid relations only the first returned is kept; if there are none,
				// the key stays absent.
				lEintrag.put(KostentraegerBeziehung.class, lBeziehungen.get(0));
			}
		}
	}

	private static LocalDate getMonatsanfang(Map<Object, Object> pEintrag)
	{
		return ((DanDate)pEintrag.get(VON)).getWert().toLocalDate().withDayOfMonth(1);
	}

	// Parameter: Beginn des Folgemonats, Monatsanfang
	private static String getGueltigImMonat(String pPrefix)
	{
		// Matches a record valid on any day of the month: it began before the next month starts
		// and did not end before the month starts, and a null end means it is still open.
		return pPrefix + "_GUELTIG_VON < ? AND (" + pPrefix + "_GUELTIG_BIS IS NULL OR " + pPrefix + "_GUELTIG_BIS >= ?)";
	}

	private static LocalDate getTag(Object pWert, LocalDate pLeer)
	{
		// Null stands for an open bound and returns pLeer; any other value must be a Timestamp.
		return pWert == null ? pLeer : ((Timestamp)pWert).toLocalDateTime().toLocalDate();
	}

	// Von und Bis der ersten beiden Spalten, leer: offen
	private static ArrayList<LocalDate[]> loadZeitraeume(String pSql, Object... pParameter) throws SQLException
	{
		ArrayList<LocalDate[]> lZeitraeume = new ArrayList<LocalDate[]>();
		try (PreparedStatement lStatement = BusinessObjectUtil.getConnection().prepareStatement(pSql))
		{
			for (int i = 0; i < pParameter.length; i++)
			{
				// JDBC parameters are 1-based, so pParameter[0] fills the first placeholder.
				lStatement.setObject(i + 1, pParameter[i]);
			}
			ResultSet lResult = lStatement.executeQuery();
			while (lResult.next())
			{
				// Null bounds become MIN and MAX, so an open absence passes the inclusive checks
				// in addAufnahme as unbounded.
				lZeitraeume.add(new LocalDate[] { getTag(lResult.getTimestamp(1), LocalDate.MIN), getTag(lResult.getTimestamp(2), LocalDate.MAX) });
			}
		}
		return lZeitraeume;
	}
}
