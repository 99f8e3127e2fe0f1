/*
 * Builds and runs a SELECT over the table of one BusinessObject class and turns each result row
 * into a new instance of that class. A sample instance, made through the no-argument constructor,
 * supplies the table name and the id column. The id is always selected first, ahead of the wanted
 * columns. Columns, the where clause and its parameters must be set before executeQuery, and
 * parameters bind to the ? placeholders in the order they were added.
 */
package dan.database;

import dan.stammdaten.businessObjects.BusinessObject;
import dan.stammdaten.businessObjects.BusinessObjectUtil;
import dan.util.DanDate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;

// Liest die Id und die gewuenschten Spalten der Tabelle der Klasse, ein Objekt je Zeile
public class QueryDefinition<T extends BusinessObject>
{
	private final Class<T> iClass;
	private final ArrayList<String> iWantedColumns = new ArrayList<String>();
	private final ArrayList<Object> iParameter = new ArrayList<Object>();
	private String iWhereClause;

	public QueryDefinition(Class<T> pClass, String... pWantedColumns)
	{
		iClass = pClass;
		iWantedColumns.addAll(Arrays.asList(pWantedColumns));
	}

	public void addWantedColumn(String pColumn)
	{
		iWantedColumns.add(pColumn);
	}

	public void setWhereClause(String pWhereClause)
	{
		iWhereClause = pWhereClause;
	}

	// bindet das naechste ? der Where-Klausel
	public void addParameter(Object pWert)
	{
		// A DanDate is bound as its getWert() value; every other value goes to setObject
		// unchanged.
		iParameter.add(pWert instanceof DanDate ? ((DanDate)pWert).getWert() : pWert);
	}

	public ArrayList<T> executeQuery() throws Exception
	{
		T lMuster = iClass.getDeclaredConstructor().newInstance();
		ArrayList<String> lColumns = new ArrayList<String>(iWantedColumns);
		// Index 0 puts the id column first, which is why each row reads its id with getLong(1).
		lColumns.add(0, lMuster.getIdSpalte());
		String lSql = "SELECT " + String.join(", ", lColumns) + " FROM " + lMuster.getTabelle() + (iWhereClause == null ? "" : " WHERE " + iWhereClause);
		ArrayList<T> lObjekte = new ArrayList<T>();
		try (PreparedStatement lStatement = BusinessObjectUtil.getConnection().prepareStatement(lSql))
		{
			for (int i = 0; i < iParameter.size(); i++)
			{
				// JDBC parameter indexes start at 1, so the first added parameter fills the first
				// ?.
				lStatement.setObject(i + 1, iParameter.get(i));
			}
			ResultSet lResult = lStatement.executeQuery();
			while (lResult.next())
			{
				T lObjekt = iClass.getDeclaredConstructor().newInstance();
				lObjekt.setId(lResult.getLong(1));
				for (String lColumn : iWantedColumns)
				{
					// Wanted columns are read back by name, so each must match a column label of
					// the result.
					lObjekt.setWert(lColumn, lResult.getObject(lColumn));
				}
				lObjekte.add(lObjekt);
			}
		}
		return lObjekte;
	}
}
