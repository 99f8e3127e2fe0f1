/*
 * Describes a model as an ordered list of column definitions, and since it is itself a column
 * whose type is DanRModelDefault, one model can sit in another model's column list.
 */
package dan.project.reporter.core.model.implementation;

import java.util.ArrayList;

// Ein verschachteltes Modell ist eine Spalte seines Elternmodells
public class DanRModelDefDefault extends DanRColumnDefDefault
{
	private final ArrayList<DanRColumnDefDefault> iColumnDefs = new ArrayList<DanRColumnDefDefault>();

	public DanRModelDefDefault(String pUniqueName)
	{
		super(pUniqueName, DanRModelDefault.class);
	}

	public void addColumnDef(DanRColumnDefDefault pColumnDef)
	{
		iColumnDefs.add(pColumnDef);
	}

	public void removeColumnDef(DanRColumnDefDefault pColumnDef)
	{
		iColumnDefs.remove(pColumnDef);
	}

	/**
	 * Returns the live list, so a caller's changes alter this definition.
	 */
	public ArrayList<DanRColumnDefDefault> getColumnDefs()
	{
		return iColumnDefs;
	}
}
