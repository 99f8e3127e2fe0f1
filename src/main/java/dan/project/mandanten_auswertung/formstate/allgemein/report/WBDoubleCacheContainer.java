/*
 * Keeps running double sums per key; adding merges into the existing sum or starts a new entry.
 */
package dan.project.mandanten_auswertung.formstate.allgemein.report;

import java.util.HashMap;

// Summen je Schluessel
public class WBDoubleCacheContainer extends HashMap<String, Double>
{
	// null zaehlt nicht
	public void addToCache(String pKey, Double pWert)
	{
		if (pWert != null)
		{
			merge(pKey, pWert, Double::sum);
		}
	}

	public void addToCache(WBDoubleCacheContainer pContainer)
	{
		// Adds every entry of pContainer into this map; pContainer itself is only read.
		pContainer.forEach(this::addToCache);
	}
}
