/*
 * Runs the attendance statistics report end to end: once before all tests, an in-memory H2
 * database is filled from schema.sql and daten.sql; each test then calls the report's main with
 * name=value arguments, captures what it prints and checks fragments of the semicolon-separated
 * output. All tests read the one database through BusinessObjectUtil's single connection.
 */
package dan.project.mandanten_auswertung.formstate.an_abwesenheitsstatistik;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.junit.Assert.assertThat;

import dan.stammdaten.businessObjects.BusinessObjectUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.h2.tools.RunScript;
import org.junit.BeforeClass;
import org.junit.Test;

// Daten: daten.sql. Haus Am See und Haus Berg in der Gruppe Nord, Haus Wald in Süd, Haus Tal ohne Gruppe.
public class WBAnAbwesenheitsstatistikReportTest
{
	/**
	 * Header of one block in the default layout: an Anwesend/Abwesend/Summe triple for each month,
	 * since every test spans January and February.
	 */
	private static final String KOPF = "  Gesamt;Anwe-send;Abwe-send;Summe;Anwe-send;Abwe-send;Summe\n";

	@BeforeClass
	public static void setUpDatenbank() throws Exception
	{
		// Must come before the first getConnection call, which keeps the connection;
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive until the JVM exits.
		System.setProperty("dan.db.url", "jdbc:h2:mem:statistik;DB_CLOSE_DELAY=-1");
		// Schema first, since the data script fills its tables; a leading slash resolves from the
		// classpath root.
		for (String lScript : new String[] { "/schema.sql", "/daten.sql" })
		{
			RunScript.execute(BusinessObjectUtil.getConnection(), new InputStreamReader(WBAnAbwesenheitsstatistikReportTest.class.getResourceAsStream(lScript), StandardCharsets.UTF_8));
		}
	}

	private static String starte(String... pArgs) throws Exception
	{
		// System.out is restored in finally, so a failing report does not leave later tests
		// printing into this buffer.
		PrintStream lOut = System.out;
		ByteArrayOutputStream lAusgabe = new ByteArrayOutputStream();
		// UTF-8 on both ends keeps umlauts such as in Vollstationär and Süd intact.
		System.setOut(new PrintStream(lAusgabe, true, "UTF-8"));
		try
		{
			WBAnAbwesenheitsstatistikReport.main(pArgs);
		}
		finally
		{
			System.setOut(lOut);
		}
		return lAusgabe.toString("UTF-8");
	}

	// Aufnahme zur Monatsmitte, Abwesenheiten ueber den Monatswechsel, Wechsel der Pflegestufe; storniert, Bewerber und alte Aufnahme zaehlen nicht
	@Test
	public void testStatistik() throws Exception
	{
		// 01.01 to 28.02 counted inclusively is 31+28=59 days.
		String lAusgabe = starte("von=01.01.2026", "bis=28.02.2026", "mandanten=1,2,3,4");
		assertThat(lAusgabe, containsString("Zeitraum;01.01.2026 - 28.02.2026 (59 Tage)\nBerechnungsbasis;laut Statistik\nPflegearten;Kurzzeitpflege, Vollstationär\n"
				+ "Pflegestufen;Pflegegrad 2, Pflegegrad 3, keine\nHaus Tal;;;Januar 2026;Februar 2026\n"));
		// Haus Am See has no Pflegegrad 3 in January, so those cells stay empty; each Summe is
		// present plus absent, e.g. 41+7=48.
		assertThat(lAusgabe, containsString("Haus Am See;;;Januar 2026;Februar 2026\n" + KOPF + "    Pflegegrad 2;41.0;7.0;48.0;32.0;5.0;37.0\n    Pflegegrad 3;;;;19.0;0.0;19.0\n    keine;;;;;;\n"));
		assertThat(lAusgabe, containsString("Nord Gesamt;;true;Januar 2026;Februar 2026\n" + KOPF + "    Pflegegrad 2;41.0;7.0;48.0;32.0;5.0;37.0\n    Pflegegrad 3;;;;19.0;0.0;19.0\n    keine;;;;28.0;0.0;28.0\n"));
		assertThat(lAusgabe, containsString("Süd Gesamt;;true;Januar 2026;Februar 2026\n" + KOPF + "    Pflegegrad 2;;;;28.0;0.0;28.0\n"));
		// Pflegegrad 2 across all houses: January 72 = 41 from Am See + 31 from the ungrouped Haus
		// Tal; February 88 = 32 + 28 from Süd + 28 from Haus Tal.
		assertThat(lAusgabe, containsString("Alle Mandanten;true;;Januar 2026;Februar 2026\n" + KOPF + "    Pflegegrad 2;72.0;7.0;79.0;88.0;5.0;93.0\n"));
	}

	// die ersten drei Tage einer Abwesenheit gelten als anwesend, auch ueber den Monatswechsel
	@Test
	public void testLautAbrechnung() throws Exception
	{
		String lAusgabe = starte("von=01.01.2026", "bis=28.02.2026", "mandanten=1", "berechnungsbasis=LAUT_ABRECHNUNG");
		assertThat(lAusgabe, containsString("Berechnungsbasis;laut Abrechnung\n"));
		// Compared with the statistics basis, 5 absent days in January and 1 in February move to
		// present, while the sums 48 and 37 stay the same.
		assertThat(lAusgabe, containsString("Haus Am See;;;Januar 2026;Februar 2026\n" + KOPF + "    Pflegegrad 2;46.0;2.0;48.0;33.0;4.0;37.0\n"));
	}

	// Dauersignal im Februar bei Haus Am See, Sozialhilfe-Kostentraeger bei Haus Berg
	@Test
	public void testPflegegrad() throws Exception
	{
		String lAusgabe = starte("von=01.01.2026", "bis=28.02.2026", "mandanten=1,2", "pflegegrad=true");
		assertThat(lAusgabe, containsString("Haus Am See;;;Januar 2026;Februar 2026\n  Gesamt;Anwe-send;Abwe-send;Summe;Sozi-Empfänger;Anteil %;Anwe-send;Abwe-send;Summe;Sozi-Empfänger;Anteil %\n"
				+ "    Pflegegrad 2;41.0;7.0;48.0;0.0;0.0;32.0;5.0;37.0;1.0;3.0\n    Pflegegrad 3;;;;;;19.0;0.0;19.0;1.0;5.0\n"));
		// containsString matches any block; 1/28 is 3.6, shown as 4.0.
		assertThat(lAusgabe, containsString("    keine;;;;;;28.0;0.0;28.0;1.0;4.0\n"));
	}

	// Zeitraum endet zur Monatsmitte
	@Test
	public void testFilter() throws Exception
	{
		// Makes DanProgram.TouchBasis active for this test only; finally clears it so that the
		// other tests run without it.
		System.setProperty("dan.program", "TouchBasis");
		try
		{
			String lAusgabe = starte("von=01.01.2026", "bis=10.02.2026", "mandanten=1,2", "pflegearten=Vollstationär", "pflegestufen=Pflegegrad 3,keine", "nullzeilenAusblenden=true");
			// The range ends on 10.02, so February counts only 10 days: Haus Berg's keine row
			// shows 10.0 where the full month gives 28.0.
			assertThat(lAusgabe, containsString("Zeitraum;01.01.2026 - 10.02.2026 (41 Tage)\nPflegearten;Vollstationär\nPflegestufen;Pflegegrad 3, keine\nNullzeilen;ausblenden\n"
					+ "Haus Am See;;;Januar 2026;Februar 2026\n" + KOPF + "    Pflegegrad 3;;;;1.0;0.0;1.0\n  Vollstationär;Anwe-send;Abwe-send;Summe;Anwe-send;Abwe-send;Summe\n"
					+ "    Pflegegrad 3;;;;1.0;0.0;1.0\nHaus Berg;;;Januar 2026;Februar 2026\n" + KOPF + "    keine;;;;10.0;0.0;10.0\n"));
		}
		finally
		{
			System.clearProperty("dan.program");
		}
	}

	// Profitcenter-Nummer nur auf den Zeilen eines Mandanten, keine Filterzeilen
	@Test
	public void testExcel() throws Exception
	{
		String lAusgabe = starte("von=01.01.2026", "bis=28.02.2026", "mandanten=1,2,3", "excel=true");
		String lKopf = ";;Gesamt;;Anwesend;Abwesend;Summe;Anwesend;Abwesend;Summe\n";
		assertThat(lAusgabe, containsString(";;;;;;;;;\n;An- und Abwesenheitsstatistik pro Pflegestufe;;;;;;;;\n;;;;;;;;;\n;Zeitraum;01.01.2026 - 28.02.2026;;;;;;;\n;;;;;;;;;\n;Haus Tal;"));
		// The profit-centre number 4711 fills the first column of Haus Am See's rows.
		assertThat(lAusgabe, containsString(";Haus Am See;;;Januar 2026;;;Februar 2026;;\n" + lKopf + "4711;;;Pflegegrad 2;41.0;7.0;48.0;32.0;5.0;37.0\n"));
		// Without mandant 4, February drops from 88 to 60, leaving Haus Am See's 32 and Haus Tal's
		// 28; January keeps 72 because the missing house had no January days.
		assertThat(lAusgabe, containsString(";Alle Mandanten;;;Januar 2026;;;Februar 2026;;\n" + lKopf + ";;;Pflegegrad 2;72.0;7.0;79.0;60.0;5.0;65.0\n"));
		assertThat(lAusgabe, not(containsString("Berechnungsbasis")));
		// Sozi-Empfänger und Anteil je Monat
		lAusgabe = starte("von=01.01.2026", "bis=28.02.2026", "mandanten=1", "excel=true", "pflegegrad=true");
		// The monthly triples come first; the recipient and share pairs follow at the end, 0.0;0.0
		// for January and 1.0;3.0 for February.
		assertThat(lAusgabe, containsString("\n4711;;;Pflegegrad 2;41.0;7.0;48.0;32.0;5.0;37.0;0.0;0.0;1.0;3.0\n"));
	}
}
