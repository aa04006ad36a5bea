package ZenveRio;

import java.sql.Connection;
import java.sql.DriverManager;

import oracle.jdbc.driver.OracleDriver;

/**
* Provides an interface to the database. <code>SCTDBInterface</code> 
* is a singleton class, and should only be used after invoking the 
* <code>getInstance()</code> method.
*/

public class SCTDBInterface implements DBAccessInfo {

	/** singleton instance */
	private static SCTDBInterface instance = new SCTDBInterface();
	/** standard database connection */
	public Connection connection;

	/** Private constructor prevents other than singleton instantiation */
	private SCTDBInterface(){
		//connect to the database
		Refresh();
	}

	/**
	* Returns the singleton instance.
	*/
	public static SCTDBInterface getInstance(){
		// The instance is built when the class loads, so the first use of this class triggers the
		// connection attempt.
		return instance;
	}

	// Use the production read only account, unless the settings name another
	private String DBusername = System.getProperty("sctdb.user", "<db-user>");

	/**
	* Establishes a connection to the prod database.
	*/
	 public void Refresh()
	{
		try
		{
			// A connection is only made while none exists. A failed attempt leaves connection
			// null, so isConnected stays false and Refresh can be called again.
			if(connection == null)
			{

				//PRODUCTION DATABASE
				System.out.println("Trying to connect to production database ...");
				// load the JDBC driver
				DriverManager.registerDriver(new OracleDriver());
				// get a database connection
				DriverManager.setLoginTimeout(10);
				// The login waits at most 10 seconds. The sctdb.url and sctdb.password system
				// properties override the defaults.
				connection = DriverManager.getConnection(
					System.getProperty("sctdb.url", "jdbc:oracle:thin:@sctdb.example:1521:acaprd"),
					DBusername,System.getProperty("sctdb.password", "<db-password>"));

				System.out.println("Connection to SCT database established.");
			}
		}
		catch(Exception e)
		{
			System.out.println("Failed to connect to database: " + e.toString());
		}

	}

	/** If the database connection object is not null, return true, else false */
	public boolean isConnected()
	{
		// This only checks for null; whether the connection is still open is not tested.
		return (connection != null);
	}
}
