/*
 * Sorts Mandanten into a two-level tree by their group name. The root has a null name. It keeps
 * the Mandanten without a group directly and has one child per distinct group name. Children are
 * made through the private constructor, hold only their own Mandanten and never have children of
 * their own.
 */
package dan.project.mandanten_auswertung.formstate.allgemein.gruppe;

import dan.stammdaten.businessObjects.Mandant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

// Die Mandanten ohne Gruppe direkt, dazu je Gruppenname ein Unterobjekt mit dessen Mandanten
public class WBMandantenGruppierungObject
{
	private final String iBezeichnung;
	private final ArrayList<Mandant> iMandanten = new ArrayList<Mandant>();
	/**
	 * LinkedHashMap keeps the groups in the order their first Mandant appeared, which is the order
	 * the report writes them.
	 */
	private final LinkedHashMap<String, WBMandantenGruppierungObject> iGruppen = new LinkedHashMap<String, WBMandantenGruppierungObject>();

	private WBMandantenGruppierungObject(String pBezeichnung)
	{
		iBezeichnung = pBezeichnung;
	}

	public WBMandantenGruppierungObject(Collection<Mandant> pMandanten)
	{
		this((String)null);
		for (Mandant lMandant : pMandanten)
		{
			if (lMandant.getGruppe() == null)
			{
				iMandanten.add(lMandant);
			}
			else
			{
				// The private String constructor serves as the factory, so the group key becomes
				// the child's name.
				iGruppen.computeIfAbsent(lMandant.getGruppe(), WBMandantenGruppierungObject::new).iMandanten.add(lMandant);
			}
		}
	}

	public String getBezeichnung()
	{
		return iBezeichnung;
	}

	public ArrayList<Mandant> getMandanten()
	{
		return iMandanten;
	}

	public Collection<WBMandantenGruppierungObject> getGruppen()
	{
		return iGruppen.values();
	}
}
