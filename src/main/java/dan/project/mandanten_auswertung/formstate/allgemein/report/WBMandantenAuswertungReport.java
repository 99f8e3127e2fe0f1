/*
 * Base for Mandanten evaluation reports that are built as nested reporter models. The report holds
 * the filter container and asks a subclass for a builder. createModel defines a main model with a
 * filter sub-model and a Mandanten sub-model, and lets the subclass add its columns. It then loads
 * data, fills the filter rows and writes Mandant rows with subtotals and a total, and may finally
 * reshape everything for Excel. Subclasses supply the per-Mandant evaluation, the sum rows and the
 * titles through the abstract hooks.
 */
package dan.project.mandanten_auswertung.formstate.allgemein.report;

import dan.project.mandanten_auswertung.formstate.allgemein.WBMandantenAuswertungFilterContainer;
import dan.project.mandanten_auswertung.formstate.allgemein.gruppe.WBMandantenGruppierungObject;
import dan.project.reporter.core.model.implementation.DanRColumnDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefDefault;
import dan.project.reporter.core.model.implementation.DanRModelDefault;
import dan.stammdaten.businessObjects.Mandant;
import dan.util.DanDate;

import java.util.ArrayList;

public abstract class WBMandantenAuswertungReport
{
	private final WBMandantenAuswertungFilterContainer iFilterContainer;

	public WBMandantenAuswertungReport(WBMandantenAuswertungFilterContainer pFilterContainer)
	{
		iFilterContainer = pFilterContainer;
	}

	public WBMandantenAuswertungFilterContainer getFilterContainer()
	{
		return iFilterContainer;
	}

	// Fortschritt, ein Schritt je Mandant
	public void setValue(int pWert)
	{
		// Reports progress on standard error with the number of selected Mandanten as the total,
		// for example "Mandant 2 von 5".
		System.err.println("Mandant " + pWert + " von " + iFilterContainer.getSelektierteMandanten().size());
	}

	protected abstract WBReportBuilderMandantenAuswertung createReportBuilder();

	public DanRModelDefault createReport() throws Exception
	{
		// Each call makes a new builder, so every run starts with empty caches and models.
		return createReportBuilder().createModel();
	}

	/**
	 * One instance builds one model. createModel fills the fields in a fixed order, so hooks
	 * called later can rely on the column definitions and models already existing.
	 */
	public abstract static class WBReportBuilderMandantenAuswertung
	{
		protected final WBMandantenAuswertungFilterContainer iFilterContainer;
		// die Summen-Container-Listen, auf die setData eine Gruppenebene legt
		protected final ArrayList<WBCacheContainerList<?>> iCacheList = new ArrayList<WBCacheContainerList<?>>();
		protected boolean iIncludePflegegrad;
		protected boolean iExcelMode;
		// erste Zeile, die setData schreibt
		protected int iOffset;

		protected DanRModelDefDefault iMainModelDef;
		protected DanRModelDefDefault iMandantenModelDef;
		protected DanRModelDefault iMainModel;
		protected DanRModelDefault iMandantenModel;
		protected DanRModelDefault iFilterModel;
		protected DanRColumnDefDefault iColumnDefFilter;
		protected DanRColumnDefDefault iColumnDefWert;
		protected DanRColumnDefDefault iColumnDefBezeichnung;
		protected DanRColumnDefDefault iColumnDefSummeKZ;
		protected DanRColumnDefDefault iColumnDefZwischenSummeKZ;

		public WBReportBuilderMandantenAuswertung(WBMandantenAuswertungReport pReport)
		{
			iFilterContainer = pReport.getFilterContainer();
			// Without a filter container both flags stay false; createModel itself still reads the
			// container.
			if (iFilterContainer != null)
			{
				iIncludePflegegrad = iFilterContainer.isPflegegrad();
				iExcelMode = iFilterContainer.isExcel();
			}
		}

		public DanRModelDefault createModel() throws Exception
		{
			// The main definition gets two nested model columns, filter and Mandanten, each a
			// model definition used as a column.
			iMainModelDef = new DanRModelDefDefault("MainModel");
			DanRModelDefDefault lFilterModelDef = new DanRModelDefDefault("FilterModel");
			iColumnDefFilter = new DanRColumnDefDefault("Filter", String.class);
			lFilterModelDef.addColumnDef(iColumnDefFilter);
			iColumnDefWert = new DanRColumnDefDefault("Wert", String.class);
			lFilterModelDef.addColumnDef(iColumnDefWert);
			iMainModelDef.addColumnDef(lFilterModelDef);

			iMandantenModelDef = new DanRModelDefDefault("MandantenModel");
			iColumnDefBezeichnung = new DanRColumnDefDefault("Bezeichnung", String.class);
			iMandantenModelDef.addColumnDef(iColumnDefBezeichnung);
			iColumnDefSummeKZ = new DanRColumnDefDefault("SummeKZ", Boolean.class);
			iMandantenModelDef.addColumnDef(iColumnDefSummeKZ);
			iColumnDefZwischenSummeKZ = new DanRColumnDefDefault("ZwischenSummeKZ", Boolean.class);
			iMandantenModelDef.addColumnDef(iColumnDefZwischenSummeKZ);
			iMainModelDef.addColumnDef(iMandantenModelDef);
			// Runs after the base columns and before any model exists, so subclass columns become
			// part of the Mandanten definition.
			addZusatzModelDefs();

			iMainModel = new DanRModelDefault(iMainModelDef);
			iFilterModel = new DanRModelDefault(lFilterModelDef);
			// The filter and Mandanten sub-models sit as cell values in row 0 of the main model.
			iMainModel.setValueAt(iFilterModel, 0, lFilterModelDef);
			iMandantenModel = new DanRModelDefault(iMandantenModelDef);
			iMainModel.setValueAt(iMandantenModel, 0, iMandantenModelDef);

			// The order matters: loadAllCache fills the data that setFilterValues and setData
			// read, and the Excel transform reads the finished Mandanten model.
			loadAllCache();
			setFilterValues();
			// setData beginnt bei Zeile pMandantIndex + 1
			setData(-1, iFilterContainer.getVonDatum(), iFilterContainer.getBisDatum(), iFilterContainer.getGruppierungObject());
			if (iExcelMode)
			{
				transformToExcelModel();
			}
			return iMainModel;
		}

		// Anzahl der Monate von pVon bis pBis, beide mitgezaehlt
		protected int getIncrementMonths(DanDate pVon, DanDate pBis)
		{
			// Counts calendar months and ignores the day. November of one year to February of the
			// next gives 1 * 12 + 2 - 11 + 1 = 4.
			return (pBis.getWert().getYear() - pVon.getWert().getYear()) * 12 + pBis.getWert().getMonthValue() - pVon.getWert().getMonthValue() + 1;
		}

		/**
		 * Empty hook; subclasses load their data here before any row is written.
		 */
		protected void loadAllCache()
		{
		}

		// schreibt ab iOffset eine Zeile je Mandant, je Gruppe eine Zwischensumme, zuletzt die Summe; liefert deren Zeile
		protected int setData(int pMandantIndex, DanDate pVonDatum, DanDate pBisDatum, WBMandantenGruppierungObject pMandantenGruppierungObject) throws Exception
		{
			// The ungrouped Mandanten come first. They start at iOffset rather than at
			// pMandantIndex, so the caller must set iOffset beforehand.
			int lIndex = setMandanten(iOffset, pMandantenGruppierungObject, pVonDatum, pBisDatum);
			for (WBMandantenGruppierungObject lGruppe : pMandantenGruppierungObject.getGruppen())
			{
				for (WBCacheContainerList<?> lList : iCacheList)
				{
					// Pushes a level on every registered list, so each Mandant of the group adds
					// into level 0 and this group level. The subtotal then reads level 1.
					lList.addNew();
				}
				lIndex = setMandanten(lIndex, lGruppe, pVonDatum, pBisDatum);
				// The subtotal takes the next free row; lIndex++ in the following call moves past
				// it. Two ungrouped Mandanten and a group of three, starting at row 0, give rows
				// 0-1, 2-4, subtotal 5 and total 6.
				iMandantenModel.setValueAt(lGruppe.getBezeichnung() + " " + getSummenTitelAnhang(), lIndex, iColumnDefBezeichnung);
				iMandantenModel.setValueAt(Boolean.TRUE, lIndex, iColumnDefZwischenSummeKZ);
				createSummenZeilen(lIndex++, pVonDatum, pBisDatum, 1);
				for (WBCacheContainerList<?> lList : iCacheList)
				{
					// Pops the group level again, so the next group starts from zero while level 0
					// keeps collecting.
					lList.remove(lList.size() - 1);
				}
			}
			// The total reads level 0, which has gathered every Mandant of all groups; its row
			// index is returned without an increment.
			iMandantenModel.setValueAt(getSummenTitel(), lIndex, iColumnDefBezeichnung);
			iMandantenModel.setValueAt(Boolean.TRUE, lIndex, iColumnDefSummeKZ);
			createSummenZeilen(lIndex, pVonDatum, pBisDatum, 0);
			return lIndex;
		}

		private int setMandanten(int pIndex, WBMandantenGruppierungObject pGruppe, DanDate pVonDatum, DanDate pBisDatum) throws Exception
		{
			// An empty group writes nothing and returns pIndex unchanged.
			int lIndex = pIndex;
			for (Mandant lMandant : pGruppe.getMandanten())
			{
				iMandantenModel.setValueAt(lMandant.getBezeichnung(), lIndex, iColumnDefBezeichnung);
				doAuswertung(lIndex++, lMandant, pVonDatum, pBisDatum);
			}
			return lIndex;
		}

		protected abstract void addZusatzModelDefs();

		protected abstract void doAuswertung(int pMandantIndex, Mandant pMandant, DanDate pVonDatum, DanDate pBisDatum) throws Exception;

		/**
		 * pCacheIndex is the level in the cache lists: 0 for the total, 1 for a group subtotal.
		 */
		protected abstract void createSummenZeilen(int pMandantIndex, DanDate pVonDatum, DanDate pBisDatum, int pCacheIndex) throws Exception;

		protected abstract void setFilterValues() throws Exception;

		protected abstract String getSummenTitel();

		protected abstract String getSummenTitelAnhang();

		protected abstract void transformToExcelModel() throws Exception;
	}
}
