/*
 * Base for table rows: each subclass fixes its table and id column in its constructor, and column
 * values live in a map that getWert returns as Object for subclass getters to cast.
 */
package dan.stammdaten.businessObjects;

import java.util.HashMap;
import java.util.Objects;

// Id und Spaltenwerte einer Tabellenzeile; gleich bei gleicher Klasse und Id
public abstract class BusinessObject
{
	private final String iTabelle;
	private final String iIdSpalte;
	private final HashMap<String, Object> iWerte = new HashMap<String, Object>();
	/**
	 * Null until setId; two objects of the same class that both lack an id count as equal.
	 */
	private Long iId;

	protected BusinessObject(String pTabelle, String pIdSpalte)
	{
		iTabelle = pTabelle;
		iIdSpalte = pIdSpalte;
	}

	public String getTabelle()
	{
		return iTabelle;
	}

	public String getIdSpalte()
	{
		return iIdSpalte;
	}

	public Long getId()
	{
		return iId;
	}

	public void setId(Long pId)
	{
		iId = pId;
	}

	public Object getWert(String pSpalte)
	{
		return iWerte.get(pSpalte);
	}

	public void setWert(String pSpalte, Object pWert)
	{
		iWerte.put(pSpalte, pWert);
	}

	@Override
	public boolean equals(Object pObject)
	{
		// Exact class comparison, so a Bewohner never equals a Person; column values play no part.
		return pObject != null && pObject.getClass() == getClass() && Objects.equals(((BusinessObject)pObject).iId, iId);
	}

	@Override
	public int hashCode()
	{
		// Hashes the same class and id that equals compares, so equal objects land in the same
		// hash bucket.
		return Objects.hash(getClass(), iId);
	}
}
