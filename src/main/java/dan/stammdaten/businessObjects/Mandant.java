/*
 * Business object for MANDANT rows, with typed getters for name and group and a static lookup of
 * the profit-centre number by name.
 */
package dan.stammdaten.businessObjects;

import dan.database.QueryDefinition;

import java.util.ArrayList;

public class Mandant extends BusinessObject
{
	public Mandant()
	{
		super("MANDANT", "MAND_ID");
	}

	public String getBezeichnung()
	{
		return (String)getWert("MAND_BEZEICHNUNG");
	}

	public String getGruppe()
	{
		return (String)getWert("MAND_GRUPPE");
	}

	// MAND_PROFITCENTER_NR des Mandanten mit dieser Bezeichnung, sonst null
	public static Integer getAlloheimProfitcenterNummer(String pBezeichnung) throws Exception
	{
		QueryDefinition<Mandant> lQuery = new QueryDefinition<Mandant>(Mandant.class, "MAND_PROFITCENTER_NR");
		lQuery.setWhereClause("MAND_BEZEICHNUNG = ?");
		lQuery.addParameter(pBezeichnung);
		ArrayList<Mandant> lMandanten = lQuery.executeQuery();
		// With several rows of the same name, the first one returned wins; a column value that is
		// not an Integer throws ClassCastException.
		return lMandanten.isEmpty() ? null : (Integer)lMandanten.get(0).getWert("MAND_PROFITCENTER_NR");
	}
}
