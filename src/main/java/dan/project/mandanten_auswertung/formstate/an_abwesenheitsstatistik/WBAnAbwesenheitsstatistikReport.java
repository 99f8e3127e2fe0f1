/*
 * Counts, per Mandant and month, the present and absent days of residents, split by care type and
 * care level. With Pflegegrad it also counts Sozialhilfe entries and their share. main parses
 * key=value arguments, builds filter container and report, and prints the resulting model. The
 * builder first loads one sum container per Mandant from the occupancy statistic. Its rows are
 * Mandanten, group subtotals and a total, each carrying a nested care-type model and, inside it, a
 * nested care-level model. In Excel mode the nested models are then flattened into one wide table.
 */
package dan.project.mandanten_auswertung.formstate.an_abwesenheitsstatistik;

import dan.database.QueryDefinition;
import dan.database.implementation.DatabaseFormatter;
import dan.exceptionHandling.DanWrappedRunTimeException;
import dan.project.mandanten_auswertung.formstate.allgemein.WBMandantenAuswertungFilterContainer;
import dan.project.mandanten_auswertung.formstate.allgemein.gruppe.WBMandantenGruppierungObject;
import dan.project.mandanten_auswertung.formstate.allgemein.report.WBCacheContainerList;
import dan.project.mandanten_auswertung.formstate.allgemein.report.WBDoubleCacheContainer;
import dan.project.mandanten_auswertung.formstate.allgemein.report.WBMandantenAuswertungReport;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBPflegearten;
import dan.project.mandanten_auswertung.formstate.allgemein.util.WBPflegestufen;
import dan.project.reporter.core.model.implementation.DanRColumnDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.rreport.belegungstatistik.BelegungStatistik;
import dan.shared.DanModule;
import dan.shared.DanModuleRegister;
import dan.shared.DanProgram;
import dan.stammdaten.businessObjects.Aufnahmehistorie;
import dan.stammdaten.businessObjects.Bewohner;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.stammdaten.businessObjects.KostentraegerBeziehung;
import dan.stammdaten.businessObjects.Mandant;
import dan.stammdaten.businessObjects.Person;
import dan.stammdaten.businessObjects.Pflegeart;
import dan.stammdaten.businessObjects.Pflegestufe;
import dan.util.DanDate;
import dan.util.DanDateUtil;
import dan.util.DanNumberFormat;
import dan.util.KostentraegerArt;
import dan.util.ZeitPeriode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WBAnAbwesenheitsstatistikReport extends WBMandantenAuswertungReport
{
	public WBAnAbwesenheitsstatistikReport(WBAnAbwesenheitsstatistikFilterContainer pFilterContainer)
	{
		super(pFilterContainer);
	}

	@Override
	protected WBMandantenAuswertungReport.WBReportBuilderMandantenAuswertung createReportBuilder()
	{
		// The inner builder is bound to this report, so it can read the filter container and
		// report progress.
		return new WBReportBuilderAnAbwesenheitsstatistik();
	}

	// Argumente key=value; das Ergebnismodell geht zeilenweise, die Werte mit ; getrennt, nach stdout
	public static void main(String[] pArgs) throws Exception
	{
		HashMap<String, String> lArgumente = new HashMap<String, String>();
		for (String lArgument : pArgs)
		{
			// Splits at the first '='. An argument without one throws
			// StringIndexOutOfBoundsException, and a repeated key keeps its last value.
			lArgumente.put(lArgument.substring(0, lArgument.indexOf('=')), lArgument.substring(lArgument.indexOf('=') + 1));
		}
		// Registered before the report runs, because loadAllCache looks the module up under this
		// same name.
		DanModule.getHandler().register("MODULE_VSOFT", new DanModuleRegister.WBModuleVSoft());
		WBAnAbwesenheitsstatistikFilterContainer lFilterContainer = new WBAnAbwesenheitsstatistikFilterContainer(lArgumente);
		DanRModelDefault lModel = new WBAnAbwesenheitsstatistikReport(lFilterContainer).createReport();
		// isWithHeader is read after createReport, because the Excel transform turns it off.
		drucke(lModel, "", lFilterContainer.isWithHeader());
	}

	// Verschachtelte Modelle stehen unter ihrer Zeile, eine Ebene tiefer, wenn diese Zeile eigene Werte hat
	private static void drucke(DanRModelDefault pModel, String pEinzug, boolean pMitFilter)
	{
		for (int lZeile = 0; lZeile < pModel.getRowCount(); lZeile++)
		{
			ArrayList<String> lWerte = new ArrayList<String>();
			ArrayList<DanRModelDefault> lUntermodelle = new ArrayList<DanRModelDefault>();
			// Nested model columns are told apart from value columns by being DanRModelDefDefault
			// instances.
			for (DanRColumnDefDefault lColumnDef : pModel.getModelDef().getColumnDefs())
			{
				Object lWert = pModel.getValueAt(lZeile, lColumnDef.getUniqueName());
				if (!(lColumnDef instanceof DanRModelDefDefault))
				{
					lWerte.add(lWert == null ? "" : lWert.toString());
				}
				else if (lWert != null && (pMitFilter || !"FilterModel".equals(lColumnDef.getUniqueName())))
				{
					// Empty sub-model cells are always skipped; the filter model is skipped as
					// well when pMitFilter is false.
					lUntermodelle.add((DanRModelDefault)lWert);
				}
			}
			// A row with no plain values, such as row 0 of the main model, prints nothing, and its
			// sub-models keep the current indent.
			if (!lWerte.isEmpty())
			{
				System.out.println(pEinzug + String.join(";", lWerte));
			}
			for (DanRModelDefault lUntermodell : lUntermodelle)
			{
				drucke(lUntermodell, lWerte.isEmpty() ? pEinzug : pEinzug + "  ", pMitFilter);
			}
		}
	}

	/**
	 * An inner class, so it can pass the outer report to the base constructor and call its
	 * setValue.
	 */
	class WBReportBuilderAnAbwesenheitsstatistik extends WBMandantenAuswertungReport.WBReportBuilderMandantenAuswertung
	{

		/**
		 * The three prefixes split one cache into present days, absent days and Sozialhilfe counts.
		 * The rest of the key is month-year#Nummer#Typ-Tag#aktuell, plus #Pflegeart when it is per
		 * Pflegeart. addPflegeart rebuilds these keys, so both sides must produce identical strings or
		 * the values are never found.
		 */
		private final String ABW = "ABW#";
		private final String ANW = "ANW#";
		private final String SOZ = "SOZ#";
		/**
		 * Fixed for the builder's lifetime. All month column arrays are sized by it, and setData,
		 * addToModel and the Excel layout index into them up to this count.
		 */
		private final int iMONATE_PRO_ZEILE;

		/**
		 * Per-Mandant sums by Mandant id. loadAllCache fills them once for the whole period, and
		 * every block reads only the keys of its own months.
		 */
		private final HashMap<Long, WBDoubleCacheContainer> iMandantenAbwesenheitenMap = new HashMap<Long, WBDoubleCacheContainer>();

		/**
		 * Registered in iCacheList as it is created, so the base setData pushes and pops group
		 * levels on it; level 0 is the block total.
		 */
		private WBCacheContainerList<WBDoubleCacheContainer> iGesamtValueMap = new WBCacheContainerList<WBDoubleCacheContainer>(WBDoubleCacheContainer.class, iCacheList);

		/**
		 * The month name for each month position of a Mandant or sum row.
		 */
		private DanRColumnDefDefault iColMandantenMonat[];

		private DanRModelDefDefault iPflegeartenModelDef;
		private DanRColumnDefDefault iColPflegeart;
		/**
		 * At care-type level the Anw, Abw and Summe columns hold the header texts; the numbers sit
		 * in the care-level columns.
		 */
		private DanRColumnDefDefault iColPflegeartAnw[];
		private DanRColumnDefDefault iColPflegeartAbw[];
		private DanRColumnDefDefault iColPflegeartSumme[];

		private DanRModelDefDefault iPflegestufenModelDef;
		private DanRColumnDefDefault iColPflegestufe;
		private DanRColumnDefDefault iColPflegestufeAnw[];
		private DanRColumnDefDefault iColPflegestufeAbw[];
		private DanRColumnDefDefault iColPflegestufeSozial[];
		private DanRColumnDefDefault iColPflegestufeAnteil[];
		private DanRColumnDefDefault iColPflegeartSozial[];
		private DanRColumnDefDefault iColPflegeartAnteil[];

		private DanRColumnDefDefault iColPflegestufeSumme[];

		public WBReportBuilderAnAbwesenheitsstatistik()
		{
			super(WBAnAbwesenheitsstatistikReport.this);

			// The filter container is read here, after the super constructor. Without one, 6 months
			// per row are used.
			if (iFilterContainer != null)
			{
				// Since the row width is the month count of the whole filter period, the top-level
				// setData runs as one block.
				iMONATE_PRO_ZEILE = getIncrementMonths(iFilterContainer.getVonDatum(), iFilterContainer.getBisDatum());
			}
			else
			{
				iMONATE_PRO_ZEILE = 6;
			}
		}

		/**
		 * Runs once per createModel, before any row is written. It fills
		 * iMandantenAbwesenheitenMap for the whole filter period, and setData only reads from it.
		 */
		@Override
		protected void loadAllCache()
		{
			super.loadAllCache();

			//Methode der Superklasse ueberschreiben!
			try
			{
				DanModuleRegister.WBModuleVSoft lModulVSoft = DanModule.getHandler().find("MODULE_VSOFT");
				// Given the period from the start of the first year to the end of the last year, and
				// the selected Mandanten.
				lModulVSoft.getFeiertageBridge().getFeiertageCache().reject(
						new ZeitPeriode(
								iFilterContainer.getVonDatum().getJahresanfang(),
								iFilterContainer.getBisDatum().getJahresende().getEndOfDay()),
						iFilterContainer.getSelektierteMandanten());
				// By default the statistic's present/absent day counts are read. With LAUT_ABRECHNUNG
				// the billing-based counts are read instead.
				Long lKeyAnwesend = BelegungStatistik.ANWESENT;
				Long lKeyAbwesend = BelegungStatistik.ABWESENT;

				if (WBMandantenAuswertungFilterContainer.MandantenAuswertungBerechnungsbasis.LAUT_ABRECHNUNG.equals(iFilterContainer.getBerechnungsbasis()))
				{
					lKeyAnwesend = BelegungStatistik.RECHNUNG_ANWESENT;
					lKeyAbwesend = BelegungStatistik.RECHNUNG_ABWESENT;
				}

				int i = 1;
				for (Mandant lMandant : iFilterContainer.getSelektierteMandanten())
				{
					// Progress value, one step per Mandant, starting at 1.
					WBAnAbwesenheitsstatistikReport.this.setValue(i++);

					// Bewohnerauswahl einschranken, damit die Belegungsstatistik nicht alle durchlaeuft.

					ArrayList<Bewohner> lBewohnerList = loadBewohner(lMandant, iFilterContainer.getVonDatum(), iFilterContainer.getBisDatum());
					// The statistic gets the Mandant's loaded residents, the full filter period,
					// the Mandant's selected care types and the display text of the basis; the
					// other arguments are fixed.
					BelegungStatistik lBelegungStatistik = new BelegungStatistik(
							null, lBewohnerList,
							new ZeitPeriode(iFilterContainer.getVonDatum(), iFilterContainer.getBisDatum()), true,
							((WBAnAbwesenheitsstatistikFilterContainer)iFilterContainer).getSelektiertePflegearten(lMandant), true, null, null, false, false, false, false, false, false, iFilterContainer.getBerechnungsbasis().toString());
					// Only with Pflegegrad are Sozialhilfe signals and Kostentraeger loaded. Without
					// it no SOZ key is ever filled.
					if (iIncludePflegegrad)
					{
						lBelegungStatistik.loadAndIncludeDauersignale("Sonstiger Sozialhilfeempfänger");
						lBelegungStatistik.loadAndIncludeKostentraeger(KostentraegerArt.createSozialhilfeKostentraegerArt(), true);
					}

					// Each entry is a map read through class keys such as Pflegestufe, Pflegeart
					// and KostentraegerBeziehung, and through BelegungStatistik constants.
					HashMap<Long, ArrayList<Map<Object, Object>>> lBewohnerProMonth = lBelegungStatistik.getBewohnerProMonth();
					// One container per Mandant covers all months of the period, because the month
					// is part of every key.
					WBDoubleCacheContainer lCacheContainer = new WBDoubleCacheContainer();

					// True if any selected Pflegestufe is "keine". Entries without a Pflegestufe are
					// then counted too.
					boolean lFilterFuerKeinePflegestufe = false;
					// The flag depends only on the merged level list, so it comes out the same for
					// every Mandant.
					for (WBPflegestufen lPflegeStufe : ((WBAnAbwesenheitsstatistikFilterContainer)iFilterContainer).getSelektiertePflegestufen())
					{
						if (lPflegeStufe.isKeine())
						{
							lFilterFuerKeinePflegestufe = true;
						}
					}

					// The map keys are not used; the month comes from each entry's VON date.
					for (ArrayList<Map<Object, Object>> lEintraege : lBewohnerProMonth.values())
					{
						// A null month list is skipped.
						if (lEintraege != null)
						{
							for (Map<Object, Object> lMap : lEintraege)
							{
								// waehlt nur Pflegegrade aus, die selektiert worden sind
								Pflegestufe lPflegestufe = (Pflegestufe)lMap.get(Pflegestufe.class);
								// Because && binds tighter than ||, this reads as (a Pflegestufe is
								// set and selected for this Mandant) or (the "keine" choice is
								// selected and the entry has no Pflegestufe).
								if (lPflegestufe != null && ((WBAnAbwesenheitsstatistikFilterContainer)iFilterContainer).getSelektiertePflegestufen(lMandant).contains(lPflegestufe) || lFilterFuerKeinePflegestufe && lPflegestufe == null)
								{
									// The VON date of the entry picks its month key.
									DanDate lVonMap = (DanDate)lMap.get(BelegungStatistik.VON);
									String lKeyAlle = lVonMap.toMonthYearString();
									// <ohne in Kombination mit true = Kein Pflegegrad aktuell
									if (lFilterFuerKeinePflegestufe && (lPflegestufe == null))
									{
										// Entries without a Pflegestufe get "<ohne#true" and no type
										// segment. addPflegeart finds them only if its key for the
										// "keine" Stufe builds exactly this string.
										lKeyAlle = lKeyAlle + "#" + "<ohne" + "#" + "true";
									}
									else
									{
										// For Nummer 3, a type tag t and a current level, lKeyAlle
										// becomes <month>#3#t#true.
										lKeyAlle = lKeyAlle + "#" + lPflegestufe.getNummer() + "#" + lPflegestufe.getTyp().getDatabaseTag() + "#" + lPflegestufe.getIsAktuell().toString();
									}
									// Every day count is stored twice: under the key with the
									// Pflegeart suffix, and under the plain key that the "Gesamt" row
									// (lArt == null) reads.
									String lKeyPflegeart = lKeyAlle + "#" + ((Pflegeart)lMap.get(Pflegeart.class)).getBezeichnung();

									if (iIncludePflegegrad)
									{
										// A Sozialhilfe Kostentraeger relation or a Dauersignal
										// marks the entry; both together still add only 1.
										Object lBeziehung = lMap.get(KostentraegerBeziehung.class);
										Object lDauersignal = lMap.get(BelegungStatistik.DAUERSIGNAL_BOOLEAN);
										if (lBeziehung != null || lDauersignal != null)
										{
											// This adds 1 per matching entry, not a number of days.
											// The Anteil column later divides this count by the summed
											// days.
											lCacheContainer.addToCache(SOZ + lKeyPflegeart, 1d);
											lCacheContainer.addToCache(SOZ + lKeyAlle, 1d);
										}
									}
									// A missing day value is null and adds nothing, because
									// addToCache ignores null.
									Double lAbwesend = (Double)lMap.get(lKeyAbwesend);
									lCacheContainer.addToCache(ABW + lKeyPflegeart, lAbwesend);
									lCacheContainer.addToCache(ABW + lKeyAlle, lAbwesend);
									Double lAnwesend = (Double)lMap.get(lKeyAnwesend);
									lCacheContainer.addToCache(ANW + lKeyPflegeart, lAnwesend);
									lCacheContainer.addToCache(ANW + lKeyAlle, lAnwesend);
								}
							}
						}
					}
					// Keyed by Mandant id. doAuswertung looks the container up by the same id.
					iMandantenAbwesenheitenMap.put(lMandant.getId(), lCacheContainer);
				}
			} catch (Exception lEx)
			{
				// Checked exceptions from loading are rethrown unchecked.
				throw new DanWrappedRunTimeException(lEx);
			}
		}

		/**
		 * Nests the care-type model as a column of the Mandanten definition and the care-level
		 * model as a column of the care-type definition, so every Mandant row carries its own
		 * tables.
		 */
		protected void addZusatzModelDefs()
		{
			iPflegeartenModelDef = new DanRModelDefDefault("PflegeartenModel");
			iMandantenModelDef.addColumnDef(iPflegeartenModelDef);
			iColPflegeart = new DanRColumnDefDefault("Pflegeart", String.class);
			iPflegeartenModelDef.addColumnDef(iColPflegeart);

			iPflegestufenModelDef = new DanRModelDefDefault("PflegestufenModel");
			iPflegeartenModelDef.addColumnDef(iPflegestufenModelDef);
			iColPflegestufe = new DanRColumnDefDefault("Pflegestufe", String.class);
			iPflegestufenModelDef.addColumnDef(iColPflegestufe);

			// The Sozial and Anteil arrays exist only with iIncludePflegegrad, so every access to them
			// must sit behind the same flag.
			iColMandantenMonat = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
			iColPflegeartAnw = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
			iColPflegeartAbw = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
			iColPflegeartSumme = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];

			iColPflegestufeAnw = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
			iColPflegestufeAbw = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
			if (iIncludePflegegrad)
			{
				iColPflegestufeSozial = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
				iColPflegestufeAnteil = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
				iColPflegeartSozial = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
				iColPflegeartAnteil = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
			}
			iColPflegestufeSumme = new DanRColumnDefDefault[iMONATE_PRO_ZEILE];
			for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
			{
				// Column names carry the month position, e.g. Monat_0 to Monat_5 for six months.
				// Cells are later found by these unique names.
				iColMandantenMonat[i] = new DanRColumnDefDefault("Monat_" + i, String.class);
				iMandantenModelDef.addColumnDef(iColMandantenMonat[i]);

				iColPflegeartAnw[i] = new DanRColumnDefDefault("Pflegeart_Anw_" + i, String.class);
				iPflegeartenModelDef.addColumnDef(iColPflegeartAnw[i]);
				iColPflegeartAbw[i] = new DanRColumnDefDefault("Pflegeart_Abw_" + i, String.class);
				iPflegeartenModelDef.addColumnDef(iColPflegeartAbw[i]);
				iColPflegeartSumme[i] = new DanRColumnDefDefault("Pflegeart_Summe_" + i, String.class);
				iPflegeartenModelDef.addColumnDef(iColPflegeartSumme[i]);

				if (iIncludePflegegrad)
				{
					iColPflegeartSozial[i] = new DanRColumnDefDefault("Pflegeart_Sozial_" + i, Double.class);
					iPflegeartenModelDef.addColumnDef(iColPflegeartSozial[i]);
					iColPflegeartAnteil[i] = new DanRColumnDefDefault("Pflegeart_Anzeil_" + i, Double.class);
					iPflegeartenModelDef.addColumnDef(iColPflegeartAnteil[i]);
				}

				iColPflegestufeAnw[i] = new DanRColumnDefDefault("Pflegestufe_Anw_" + i, Double.class);
				iPflegestufenModelDef.addColumnDef(iColPflegestufeAnw[i]);
				iColPflegestufeAbw[i] = new DanRColumnDefDefault("Pflegestufe_Abw_" + i, Double.class);
				iPflegestufenModelDef.addColumnDef(iColPflegestufeAbw[i]);
				iColPflegestufeSumme[i] = new DanRColumnDefDefault("Pflegestufe_Summe_" + i, Double.class);
				iPflegestufenModelDef.addColumnDef(iColPflegestufeSumme[i]);
				if (iIncludePflegegrad)
				{
					iColPflegestufeSozial[i] = new DanRColumnDefDefault("Pflegestufe_Sozial_" + i, Double.class);
					iPflegestufenModelDef.addColumnDef(iColPflegestufeSozial[i]);
					iColPflegestufeAnteil[i] = new DanRColumnDefDefault("Pflegestufe_Anzeil_" + i, Double.class);
					iPflegestufenModelDef.addColumnDef(iColPflegestufeAnteil[i]);
				}
			}

		}

		// Zeitraum wird in Bloecke zu je iMONATE_PRO_ZEILE Monaten aufgeteilt
		@Override
		protected int setData(int pMandantIndex, DanDate pVonDatum, DanDate pBisDatum, WBMandantenGruppierungObject pMandantenGruppierungObject) throws Exception
		{
			int lMandantIndex = pMandantIndex;
			// Counted like getIncrementMonths. At top level this equals iMONATE_PRO_ZEILE, so the
			// loop runs once.
			int lMonate = getIncrementMonths(pVonDatum, pBisDatum);

			// Number of blocks is ceil(months / iMONATE_PRO_ZEILE). For example, 14 months at 6 per
			// row give 3 blocks: months 1-6, 7-12 and 13-14. The last block's end is clipped to
			// pBisDatum.
			for (int i = 0; i < Math.ceil((double)lMonate / iMONATE_PRO_ZEILE); i++)
			{
				// The total is reset for every block, so the summary rows add up only the Mandanten of
				// this block.
				iGesamtValueMap.clear();
				iGesamtValueMap.addNew();

				// Block i starts i * iMONATE_PRO_ZEILE months after pVonDatum; lBis is the last
				// month of the block.
				DanDate lVon = pVonDatum.getNextMonth(i * iMONATE_PRO_ZEILE);
				DanDate lBis = lVon.getNextMonth(iMONATE_PRO_ZEILE - 1);

				if (lBis.isGreaterThan(pBisDatum))
				{
					lBis = pBisDatum;
				}

				// The index returned by super.setData becomes the start of the next block, so the
				// blocks are stacked one below the other in the model.
				iOffset = lMandantIndex + 1;
				lMandantIndex = super.setData(lMandantIndex, lVon, lBis, pMandantenGruppierungObject);
			}

			return lMandantIndex;
		}

		protected void doAuswertung(int pMandantIndex, Mandant pMandant, DanDate pVonDatum, DanDate pBisDatum) throws Exception
		{
			// The container covers the whole period; addToModel picks out only this block's
			// months.
			WBDoubleCacheContainer lCacheContainer = iMandantenAbwesenheitenMap.get(pMandant.getId());
			// Each Mandant's container is also added to the block total, which createSummenZeilen
			// reads back by cache index.
			iGesamtValueMap.addToCache(lCacheContainer);
			// The same writer serves Mandant rows and sum rows; only the container differs.
			addToModel(pMandantIndex, pVonDatum, pBisDatum, lCacheContainer);
		}

		private void addToModel(int pMandantIndex, DanDate pVonDatum, DanDate pBisDatum, WBDoubleCacheContainer pCacheContainer) throws Exception
		{
			// Month headers stop at the first month after pBisDatum. The remaining columns of a short
			// last block stay empty.
			for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
			{
				if (pVonDatum.getNextMonth(i).isSmallerThanOrEqualTo(pBisDatum))
				{
					iMandantenModel.setValueAt(DanDateUtil.getMonatName(pVonDatum.getNextMonth(i)), pMandantIndex, iColMandantenMonat[i]);
				}
				else
				{
					break;
				}
			}

			// Every Mandant or sum row gets a new care-type model in its own cell.
			DanRModelDefault lPflegeartModel = new DanRModelDefault(iPflegeartenModelDef);
			iMandantenModel.setValueAt(lPflegeartModel, pMandantIndex, iPflegeartenModelDef);
			// lArtIndex counts only written care-type rows, so skipped types leave no gaps.
			int lArtIndex = 0;
			// The "Gesamt" row comes first, with lArt null, so it reads the keys without a Pflegeart
			// suffix.
			lArtIndex = addPflegeart(pVonDatum, pBisDatum, pCacheContainer, lPflegeartModel, lArtIndex, null);
			for (WBPflegearten lArt : ((WBAnAbwesenheitsstatistikFilterContainer)iFilterContainer).getSelektiertePflegearten())
			{
				lArtIndex = addPflegeart(pVonDatum, pBisDatum, pCacheContainer, lPflegeartModel, lArtIndex, lArt);
			}
		}

		/**
		 * Fills one Pflegeart row and its nested Pflegestufe rows for the months of the block. Returns
		 * the next free Pflegeart index, which stays unchanged when the row is left out.
		 */
		private int addPflegeart(DanDate pVonDatum, DanDate pBisDatum, WBDoubleCacheContainer pCacheContainer, DanRModelDefault lPflegeartModel, int lArtIndex, WBPflegearten lArt) throws Exception
		{
			// Built even if the care type is left out later, in which case it is dropped unused.
			DanRModelDefault lPflegestufenModel = new DanRModelDefault(iPflegestufenModelDef);
			int lStufenIndex = 0;

			for (WBPflegestufen lStufe : ((WBAnAbwesenheitsstatistikFilterContainer)iFilterContainer).getSelektiertePflegestufen())
			{
				// Holds one level row's values keyed by column unique name. They are collected
				// first, so an empty level can be dropped before anything is written.
				HashMap<String, Double> lStufenWerte = new HashMap<String, Double>();
				for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
				{
					if (pVonDatum.getNextMonth(i).isSmallerThanOrEqualTo(pBisDatum))
					{
						DanDate lMonth = pVonDatum.getNextMonth(i);
						// For KEINE the Nummer is "<ohne", the type is null and the flag is true,
						// so the type segment is left out and the key ends in <ohne#true.
						String lKey = lMonth.toMonthYearString()
								+ "#" + lStufe.getNummer()
								+ (lStufe.getTyp() != null ? "#" + lStufe.getTyp().getDatabaseTag() : "") + "#"
								+ Boolean.valueOf(lStufe.isAktuell()).toString();

						// Only per-type rows add the suffix; the Gesamt row with lArt null reads
						// the plain sums.
						if (lArt != null)
						{
							lKey += "#" + lArt.getBezeichnung();
						}

						Double lAnwesend = pCacheContainer.get(ANW + lKey);
						Double lAbwesend = pCacheContainer.get(ABW + lKey);
						// A month with no entry under either prefix writes nothing, leaving its
						// cells null.
						if (lAnwesend != null || lAbwesend != null)
						{
							// A month is skipped only when both values exist and both are 0. If just
							// one is null, the row is still written, and the missing side shows as 0.
							if (lAnwesend == null || lAbwesend == null || lAnwesend != 0 || lAbwesend != 0)
							{
								// Values are rounded to one decimal, e.g. 57.26 becomes 57.3 and
								// null becomes 0.
								lStufenWerte.put(iColPflegestufeAnw[i].getUniqueName(), getErgebnisGerundet(lAnwesend, 1));
								lStufenWerte.put(iColPflegestufeAbw[i].getUniqueName(), getErgebnisGerundet(lAbwesend, 1));

								if (lAnwesend == null)
								{
									lAnwesend = 0d;
								}
								if (lAbwesend == null)
								{
									lAbwesend = 0d;
								}

								// Summe adds the unrounded values after nulls became 0 and rounds
								// once.
								lStufenWerte.put(iColPflegestufeSumme[i].getUniqueName(), getErgebnisGerundet(lAnwesend + lAbwesend, 1));

								if (iIncludePflegegrad)
								{
									Double lSoziEmpf = pCacheContainer.get(SOZ + lKey);
									if (lSoziEmpf == null)
									{
										lSoziEmpf = 0.0;
									}
									// A missing Sozialhilfe count shows as 0.
									lStufenWerte.put(iColPflegestufeSozial[i].getUniqueName(), getErgebnisGerundet(lSoziEmpf, 1));

									// Share in percent, rounded to whole numbers. For example, 3
									// Sozialhilfe entries with 58 present and 2 absent days give 3 *
									// 100 / 60 = 5.
									lStufenWerte.put(iColPflegestufeAnteil[i].getUniqueName(), DanNumberFormat.round(lSoziEmpf * 100 / (lAnwesend + lAbwesend), 0));
								}
							}
						}
					}
				}
				// With "Nullzeilen ausblenden", Stufen without any data month are dropped. In Excel
				// mode they are always kept.
				if (!iExcelMode && ((WBAnAbwesenheitsstatistikFilterContainer)iFilterContainer).isNullzeilenAusblenden() && lStufenWerte.isEmpty())
				{
					continue;
				}
				// falls Nullzeilen ausgeht keine leeren Pflegestufenzeilen
				lPflegestufenModel.setValueAt(lStufe.toString(), lStufenIndex, iColPflegestufe);
				// Only months with data are set; the other month cells stay null, which
				// checkValuesProPflegeart relies on.
				Iterator<String> lIterator = lStufenWerte.keySet().iterator();
				while (lIterator.hasNext())
				{
					String lKey = lIterator.next();
					lPflegestufenModel.setValueAt(lStufenWerte.get(lKey), lStufenIndex, lKey);
				}
				// Dropped levels do not advance the index, so level rows have no gaps.
				lStufenIndex++;
			}
			// Pflegeart nur eintragen, wenn Pflegestufenzeilen vorhanden sind; die Gesamtzeile immer
			if (lStufenIndex > 0 || lArt == null)
			{
				lPflegeartModel.setValueAt(lArt != null ? lArt.toString() : "Gesamt", lArtIndex, iColPflegeart);
				// Header texts go only into months inside the block.
				for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
				{
					if (pVonDatum.getNextMonth(i).isSmallerThanOrEqualTo(pBisDatum))
					{
						// Header texts repeated over each month's columns. The hyphen is left out in
						// Excel mode.
						lPflegeartModel.setValueAt("Abwe" + (iExcelMode ? "" : "-") + "send", lArtIndex, iColPflegeartAbw[i]);
						lPflegeartModel.setValueAt("Anwe" + (iExcelMode ? "" : "-") + "send", lArtIndex, iColPflegeartAnw[i]);
						lPflegeartModel.setValueAt("Summe", lArtIndex, iColPflegeartSumme[i]);
						if (iIncludePflegegrad)
						{
							lPflegeartModel.setValueAt("Sozi-Empfänger", lArtIndex, iColPflegeartSozial[i]);
							lPflegeartModel.setValueAt("Anteil %", lArtIndex, iColPflegeartAnteil[i]);
						}
					}
					else
					{
						break;
					}
				}
				// The level model is stored even without rows, as can happen for the Gesamt row.
				lPflegeartModel.setValueAt(lPflegestufenModel, lArtIndex, iPflegestufenModelDef);

				lArtIndex++;
			}
			return lArtIndex;
		}

		/**
		 * Only ever called with pTage 1. It then just rounds to one decimal and turns null or 0 into
		 * 0.
		 */
		private Double getErgebnisGerundet(Double pSumme, int pTage)
		{
			// rundet auf eine Nachkommastelle und liefert 0, wenn keine Summe vorhanden ist
			if (pSumme == null || pSumme == 0 || pTage == 0)
			{
				return 0d;
			}
			double lErgebnis = pSumme / pTage;

			return DanNumberFormat.round(lErgebnis, 1);
		}

		protected void createSummenZeilen(int pMandantIndex, DanDate pVonDatum, DanDate pBisDatum, int pCacheIndex) throws Exception
		{
			// Level 0 is the block total and level 1 the current group, so sum rows are written
			// exactly like a Mandant row, from summed containers.
			addToModel(pMandantIndex, pVonDatum, pBisDatum, iGesamtValueMap.get(pCacheIndex));
		}

		protected void setFilterValues() throws Exception
		{
			DanDate lVonDatum = iFilterContainer.getVonDatum();
			DanDate lBisDatum = iFilterContainer.getBisDatum();

			int lIndex = 0;
			// Rows are numbered in sequence; each optional row shifts the ones after it.
			iFilterModel.setValueAt("Zeitraum", lIndex, iColumnDefFilter);
			// The day count includes both end dates, hence the +1.
			iFilterModel.setValueAt(lVonDatum.toString() + " - " + lBisDatum.toString() + " (" + (DanDate.getDifferenzInTagen(lBisDatum, lVonDatum) + 1) + " Tage)", lIndex++, iColumnDefWert);

			// The Berechnungsbasis row is shown only when TouchBasis is not active.
			if (!DanProgram.TouchBasis.isActive())
			{
				iFilterModel.setValueAt("Berechnungsbasis", lIndex, iColumnDefFilter);
				// The enum is stored as the value; its toString supplies the shown text.
				iFilterModel.setValueAt(iFilterContainer.getBerechnungsbasis(), lIndex++, iColumnDefWert);
			}
			iFilterModel.setValueAt("Pflegearten", lIndex, iColumnDefFilter);
			iFilterModel.setValueAt(((WBAnAbwesenheitsstatistikFilterContainer)iFilterContainer).getPflegeartenFilterString(), lIndex++, iColumnDefWert);
			iFilterModel.setValueAt("Pflegestufen", lIndex, iColumnDefFilter);
			iFilterModel.setValueAt(((WBAnAbwesenheitsstatistikFilterContainer)iFilterContainer).getPflegestufenFilterString(), lIndex++, iColumnDefWert);
			if (((WBAnAbwesenheitsstatistikFilterContainer)iFilterContainer).isNullzeilenAusblenden())
			{
				iFilterModel.setValueAt("Nullzeilen", lIndex, iColumnDefFilter);
				iFilterModel.setValueAt("ausblenden", lIndex++, iColumnDefWert);
			}
		}

		protected String getSummenTitel()
		{
			return "Alle Mandanten";
		}

		protected String getSummenTitelAnhang()
		{
			// Used after a group name, so subtotal rows read "<group> Gesamt".
			return "Gesamt";
		}

		// laedt die Bewohner des Mandanten mit einer gueltigen Aufnahme im Zeitraum
		private ArrayList<Bewohner> loadBewohner(Mandant pMandant, DanDate pVon, DanDate pBis) throws Exception
		{
			// No initial columns; the name and birth date are added below, after the id column
			// that is always selected.
			QueryDefinition<Bewohner> lBewohnerShort = new QueryDefinition<Bewohner>(Bewohner.class);
			lBewohnerShort.addWantedColumn("PERS_VORNAME");
			lBewohnerShort.addWantedColumn("PERS_NACHNAME");
			lBewohnerShort.addWantedColumn("PERS_GEBURTSDATUM");
			DatabaseFormatter lFormat = BusinessObjectUtil.getFormat();
			// Conditions: the Mandant's id, the resident person type, PERS_BEWOHNER_KZ true, and
			// an AUFNAHMEHISTORIE row with AUHI_STORNIERT_KZ and AUHI_BEWERBER_KZ false that
			// overlaps the period. Because pBisOpen is true, an empty AUHI_GUELTIG_BIS counts as
			// still valid.
			String lWhere = lFormat.formatWhereLong("PERS_MAND_ID", pMandant) + " AND " + BusinessObjectUtil.getFormat().formatWhereLong("PERS_PTYP_ID", Person.PTYP_BEWOHNER) + " AND " + BusinessObjectUtil.getFormat().formatWhereBoolean("PERS_BEWOHNER_KZ", Boolean.TRUE) + " AND " + " EXISTS " + " ( " + " SELECT " + " 1 " + " FROM " + "AUFNAHMEHISTORIE" + " WHERE " + "AUHI_PERSCLIENT_ID" + " = " + "PERS_ID" + " AND " + lFormat.formatWhereBoolean("AUHI_STORNIERT_KZ", Boolean.FALSE) + " AND " + lFormat.formatWhereBoolean("AUHI_BEWERBER_KZ", Boolean.FALSE) + " AND " + lFormat.formatWhereDateTimeBetween(Aufnahmehistorie.class,
							"AUHI_GUELTIG_VON", "AUHI_GUELTIG_BIS", pVon, pBis, false, true) + " ) ";

			lBewohnerShort.setWhereClause(lWhere);

			return lBewohnerShort.executeQuery();
		}

		// baut das Modell fuer den Excel-Export um
		protected void transformToExcelModel() throws Exception
		{
			// The nested Mandanten definition is taken out of the main definition. iMandantenModel
			// stays readable and serves as the source below.
			iMainModelDef.removeColumnDef(iMandantenModelDef);

			DanRModelDefDefault lMandantenModelDef = new DanRModelDefDefault("MandantenModel");
			// Receives the profit center number on every care-level row.
			DanRColumnDefDefault lColumnMandant = new DanRColumnDefDefault("Col_MandID", Integer.class);
			lMandantenModelDef.addColumnDef(lColumnMandant);

			// Layout: columns 0-2 hold Mandant, Pflegeart and Pflegestufe. Each month then takes three
			// columns, Anw/Abw/Summe at 3+3i, 4+3i and 5+3i. With 6 months that is 3 * 7 = 21 columns,
			// the last index being 5 + 15 = 20.
			int lCols = 3 * (iMONATE_PRO_ZEILE + 1);
			DanRColumnDefDefault lColArray[] = new DanRColumnDefDefault[lCols];
			for (int i = 0; i < lCols; i++)
			{
				lColArray[i] = new DanRColumnDefDefault("Col_" + i, String.class);
				lMandantenModelDef.addColumnDef(lColArray[i]);
			}

			// The extra columns are addressed by these name prefixes plus the month position, not
			// through lColArray.
			String lExtraSozial = "ID324774_Sozial";
			String lExtraAnteil = "ID324774_Anteil";
			// The Sozial and Anteil columns are added only with Pflegegrad, one pair per month after
			// the month columns.
			if (iIncludePflegegrad)
			{
				for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
				{
					lMandantenModelDef.addColumnDef(new DanRColumnDefDefault(lExtraSozial + i, String.class));
					lMandantenModelDef.addColumnDef(new DanRColumnDefDefault(lExtraAnteil + i, String.class));
				}
			}

			iMainModelDef.addColumnDef(lMandantenModelDef);

			// Only the Mandanten cell of the new main model is set. The filter cell stays empty,
			// so printing skips it.
			DanRModelDefault lMainModel = new DanRModelDefault(iMainModelDef);
			DanRModelDefault lMandantenModel = new DanRModelDefault(lMandantenModelDef);

			lMainModel.setValueAt(lMandantenModel, 0, lMandantenModelDef);

			// The title goes in row 1 and the period in row 3. Data starts in row 5.
			int lIndexExcelModel = 1;
			// Turns off the filter output in main, since the title and period are written into the
			// table itself.
			iFilterContainer.setWithHeader(false);
			String lTitel = iIncludePflegegrad ? "An- und Abwesenheitsstatistik pro Pflegegrade" : "An- und Abwesenheitsstatistik pro Pflegestufe";
			lMandantenModel.setValueAt(lTitel, lIndexExcelModel, lColArray[0]);
			// Row 2 stays empty as a spacer, as does row 4 after the period.
			lIndexExcelModel += 2;
			// Filter hinzufuegen
			lMandantenModel.setValueAt("Zeitraum", lIndexExcelModel, lColArray[0]);
			DanDate lVonDatum = iFilterContainer.getVonDatum();
			DanDate lBisDatum = iFilterContainer.getBisDatum();
			lMandantenModel.setValueAt(lVonDatum.toString() + " - " + lBisDatum.toString(), lIndexExcelModel, lColArray[1]);
			lIndexExcelModel += 2;
			// Every row of the nested model becomes a heading row, then one row per kept care
			// type, each followed by its level rows. Sum rows are flattened the same way.
			for (int lIndexMandant = 0; lIndexMandant < iMandantenModel.getRowCount(); lIndexMandant++)
			{
				Object lBezeichnung = iMandantenModel.getValueAt(lIndexMandant, iColumnDefBezeichnung.getUniqueName());
				Integer lMandantProfitcenterNummer;
				// A profit center number is looked up only for real Mandant rows, not for sum or
				// subtotal rows. It is written on every Pflegestufe row of that Mandant.
				if (iMandantenModel.getValueAt(lIndexMandant, iColumnDefSummeKZ.getUniqueName()) == null && iMandantenModel.getValueAt(lIndexMandant, iColumnDefZwischenSummeKZ.getUniqueName()) == null)
				{
					// The number is looked up from the row's name text.
					lMandantProfitcenterNummer = Mandant.getAlloheimProfitcenterNummer((String)lBezeichnung);
				}
				else
				{
					lMandantProfitcenterNummer = null;
				}
				lMandantenModel.setValueAt(lBezeichnung, lIndexExcelModel, lColArray[0]);
				for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
				{
					// Month names go into the Anw column position of each month.
					lMandantenModel.setValueAt(iMandantenModel.getValueAt(lIndexMandant, iColMandantenMonat[i].getUniqueName()), lIndexExcelModel, lColArray[3 + i * 3]);
				}
				lIndexExcelModel++;

				DanRModelDefault lPflegeartModel = (DanRModelDefault)iMandantenModel.getValueAt(lIndexMandant, iPflegeartenModelDef.getUniqueName());
				if (lPflegeartModel != null)
				{
					for (int lIndexArt = 0; lIndexArt < lPflegeartModel.getRowCount(); lIndexArt++)
					{
						// Without Pflegegrad every care type is copied; with it, types whose level
						// rows hold no month values are skipped.
						DanRModelDefault lPflegestufenModel = (DanRModelDefault)lPflegeartModel.getValueAt(lIndexArt, iPflegestufenModelDef.getUniqueName());
						// Zeilen mit Nullwerten entfernen, die nicht selektiert wurden
						if (!iIncludePflegegrad || checkValuesProPflegeart(lPflegestufenModel))
						{
							// The care-type name goes in column 1, and its header texts fill the
							// month columns.
							lMandantenModel.setValueAt(lPflegeartModel.getValueAt(lIndexArt, iColPflegeart.getUniqueName()), lIndexExcelModel, lColArray[1]);
							for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
							{
								lMandantenModel.setValueAt(lPflegeartModel.getValueAt(lIndexArt, iColPflegeartAnw[i].getUniqueName()), lIndexExcelModel, lColArray[3 + i * 3]);
								lMandantenModel.setValueAt(lPflegeartModel.getValueAt(lIndexArt, iColPflegeartAbw[i].getUniqueName()), lIndexExcelModel, lColArray[4 + i * 3]);
								lMandantenModel.setValueAt(lPflegeartModel.getValueAt(lIndexArt, iColPflegeartSumme[i].getUniqueName()), lIndexExcelModel, lColArray[5 + i * 3]);
								if (iIncludePflegegrad)
								{
									lMandantenModel.setValueAt(lPflegeartModel.getValueAt(lIndexArt, iColPflegeartSozial[i].getUniqueName()), lIndexExcelModel, lExtraSozial + i);
									lMandantenModel.setValueAt(lPflegeartModel.getValueAt(lIndexArt, iColPflegeartAnteil[i].getUniqueName()), lIndexExcelModel, lExtraAnteil + i);
								}
							}
							lIndexExcelModel++;

							for (int lIndexStufe = 0; lIndexStufe < lPflegestufenModel.getRowCount(); lIndexStufe++)
							{
								// The level name goes in column 2, and its numbers go in the month
								// columns.
								lMandantenModel.setValueAt(lPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufe.getUniqueName()), lIndexExcelModel, lColArray[2]);
								for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
								{
									lMandantenModel.setValueAt(lPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufeAnw[i].getUniqueName()), lIndexExcelModel, lColArray[3 + i * 3]);
									lMandantenModel.setValueAt(lPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufeAbw[i].getUniqueName()), lIndexExcelModel, lColArray[4 + i * 3]);
									lMandantenModel.setValueAt(lPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufeSumme[i].getUniqueName()), lIndexExcelModel, lColArray[5 + i * 3]);
									if (iIncludePflegegrad)
									{
										lMandantenModel.setValueAt(lPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufeSozial[i].getUniqueName()), lIndexExcelModel, lExtraSozial + i);
										lMandantenModel.setValueAt(lPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufeAnteil[i].getUniqueName()), lIndexExcelModel, lExtraAnteil + i);
									}
								}
								// Only level rows get the profit center number; heading and
								// care-type rows leave Col_MandID empty.
								lMandantenModel.setValueAt(lMandantProfitcenterNummer, lIndexExcelModel, lColumnMandant);
								lIndexExcelModel++;
							}
						}
					}
				}
			}
			// From here createModel returns the flattened model.
			iMainModel = lMainModel;
		}

		/**
		 * addPflegeart sets Anw, Abw and Summe together. This therefore returns true as soon as any
		 * Stufe has one filled month, and false for an empty model.
		 */
		private boolean checkValuesProPflegeart(DanRModelDefault pPflegestufenModel) throws Exception
		{
			for (int lIndexStufe = 0; lIndexStufe < pPflegestufenModel.getRowCount(); lIndexStufe++)
			{
				for (int i = 0; i < iMONATE_PRO_ZEILE; i++)
				{
					// All three cells must be non-null; since addPflegeart sets them together, one
					// filled month is enough.
					if (pPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufeAnw[i].getUniqueName()) != null &&
							pPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufeAbw[i].getUniqueName()) != null &&
							pPflegestufenModel.getValueAt(lIndexStufe, iColPflegestufeSumme[i].getUniqueName()) != null)
					{
						// mindestens ein Wert ist selektiert und steht nicht auf null
						return true;
					}
				}
			}
			// alle Werte sind null-Werte
			return false;
		}
	}
}
