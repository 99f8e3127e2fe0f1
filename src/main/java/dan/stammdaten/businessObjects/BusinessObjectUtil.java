/*
 * Gives shared access to one DatabaseFormatter and to one lazily opened JDBC connection for the
 * whole program.
 */
package dan.stammdaten.businessObjects;

import dan.database.implementation.DatabaseFormatter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class BusinessObjectUtil
{
	private static final DatabaseFormatter FORMAT = new DatabaseFormatter();
	private static Connection iConnection;

	public static DatabaseFormatter getFormat()
	{
		return FORMAT;
	}

	// die eine Verbindung des Programms, aus der Einstellung dan.db.url
	public static synchronized Connection getConnection() throws SQLException
	{
		// Opened on the first call and reused after that; dan.db.url is read only then, which is
		// why the test sets it before its first call.
		if (iConnection == null)
		{
			iConnection = DriverManager.getConnection(System.getProperty("dan.db.url", "jdbc:h2:./pflege"));
		}
		return iConnection;
	}
}
