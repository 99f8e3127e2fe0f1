/*
 * Stores a model's rows as one map per row, keyed by column unique name; setValueAt grows the row
 * list on demand and getValueAt tolerates rows never written.
 */
package dan.project.reporter.core.model.implementation;

import java.util.ArrayList;
import java.util.HashMap;

public class DanRModelDefault
{
	private final DanRModelDefDefault iModelDef;
	private final ArrayList<HashMap<String, Object>> iRows = new ArrayList<HashMap<String, Object>>();

	public DanRModelDefault(DanRModelDefDefault pModelDef)
	{
		iModelDef = pModelDef;
	}

	public DanRModelDefDefault getModelDef()
	{
		return iModelDef;
	}

	public void setValueAt(Object pValue, int pRow, DanRColumnDefDefault pColumnDef)
	{
		setValueAt(pValue, pRow, pColumnDef.getUniqueName());
	}

	// die Zeilen wachsen bis pRow mit
	public void setValueAt(Object pValue, int pRow, String pUniqueName)
	{
		// Pads with empty rows: writing row 4 into a model of 2 rows adds rows 2 to 4, giving 5
		// rows.
		while (iRows.size() <= pRow)
		{
			iRows.add(new HashMap<String, Object>());
		}
		iRows.get(pRow).put(pUniqueName, pValue);
	}

	public Object getValueAt(int pRow, String pUniqueName)
	{
		// Null stands alike for an unwritten row, a missing column or a stored null.
		return pRow < iRows.size() ? iRows.get(pRow).get(pUniqueName) : null;
	}

	public int getRowCount()
	{
		return iRows.size();
	}
}
