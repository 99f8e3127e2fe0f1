/*
 * Works as a stack of sum containers of one type: each open summing level owns one entry, and a
 * new value is added into all open levels at once. The constructor registers the list in the
 * builder's shared cache list, so setData can push and pop a level on every list together.
 */
package dan.project.mandanten_auswertung.formstate.allgemein.report;

import java.util.ArrayList;
import java.util.List;

// Summen-Container, einer je offener Summenebene; meldet sich in der Cache-Liste des Builders an
public class WBCacheContainerList<T extends WBDoubleCacheContainer> extends ArrayList<T>
{
	private final Class<T> iClass;

	public WBCacheContainerList(Class<T> pClass, List<WBCacheContainerList<?>> pCacheList)
	{
		iClass = pClass;
		pCacheList.add(this);
	}

	public void addNew() throws Exception
	{
		// The element class needs a no-argument constructor, found by reflection; a missing one
		// throws here.
		add(iClass.getDeclaredConstructor().newInstance());
	}

	// addiert pContainer in jeden Container der Liste
	public void addToCache(T pContainer)
	{
		for (T lContainer : this)
		{
			lContainer.addToCache(pContainer);
		}
	}
}
