/*
 * Business object for PFLEGEART rows, giving PFAR_BEZEICHNUNG as text.
 */
package dan.stammdaten.businessObjects;

public class Pflegeart extends BusinessObject
{
	public Pflegeart()
	{
		super("PFLEGEART", "PFAR_ID");
	}

	public String getBezeichnung()
	{
		return (String)getWert("PFAR_BEZEICHNUNG");
	}
}
