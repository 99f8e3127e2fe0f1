// Stand-in: the bridge to the VSoft holiday calendar, an outside system that is not part of this project.
// It holds holidays per Mandant only in memory; nothing fills it here.
package dan.vsoft;

import dan.stammdaten.businessObjects.Mandant;
import dan.util.ZeitPeriode;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class VSoftFeiertageBridge
{
	private final FeiertageCache iFeiertageCache = new FeiertageCache();

	public FeiertageCache getFeiertageCache()
	{
		return iFeiertageCache;
	}

	public static class FeiertageCache
	{
		private final HashMap<Long, ArrayList<LocalDate>> iFeiertage = new HashMap<Long, ArrayList<LocalDate>>();

		// verwirft die Feiertage der Mandanten im Zeitraum, damit sie neu gelesen werden
		public void reject(ZeitPeriode pZeitPeriode, Collection<Mandant> pMandanten)
		{
			LocalDate lVon = pZeitPeriode.getVon().getWert().toLocalDate();
			LocalDate lBis = pZeitPeriode.getBis().getWert().toLocalDate();
			for (Mandant lMandant : pMandanten)
			{
				ArrayList<LocalDate> lFeiertage = iFeiertage.get(lMandant.getId());
				if (lFeiertage != null)
				{
					lFeiertage.removeIf(lTag -> !lTag.isBefore(lVon) && !lTag.isAfter(lBis));
				}
			}
		}
	}
}
