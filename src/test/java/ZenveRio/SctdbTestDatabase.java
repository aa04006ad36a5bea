package ZenveRio;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * Makes a fresh PostgreSQL database (the SCTDB stand-in) for this test JVM,
 * loads stubs/sctdb.sql into it and points SCTDBInterface at it.
 */
public class SctdbTestDatabase {
	static final String server = System.getProperty("sctdb.test.server", "jdbc:postgresql://127.0.0.1:5432/");
	/**
	 * The process id in the name keeps concurrent test JVMs on separate databases.
	 */
	static final String name = "sctdb_test_" + ProcessHandle.current().pid();
	static boolean started = false;

	/** Creates the database once per JVM and empties every table of it. */
	public static synchronized Connection start() throws Exception {
		// Only the first call per JVM creates and loads the database; later calls only truncate.
		if (!started) {
			try (Connection c = DriverManager.getConnection(server + "postgres?user=postgres");
			     Statement s = c.createStatement()) {
				// Removes a leftover database from an earlier process with the same id.
				s.execute("DROP DATABASE IF EXISTS " + name);
				s.execute("CREATE DATABASE " + name);
			}
			// stringtype=unspecified makes the PostgreSQL driver send string parameters untyped,
			// so the server casts them to the column type.
			String url = server + name + "?user=postgres&stringtype=unspecified";
			try (Connection c = DriverManager.getConnection(url); Statement s = c.createStatement()) {
				s.execute(new String(Files.readAllBytes(Paths.get("stubs/sctdb.sql")), "UTF-8"));
			}
			// Set before SCTDBInterface.getInstance() is first called below.
			System.setProperty("sctdb.url", url);
			started = true;
		}
		Connection c = SCTDBInterface.getInstance().connection;
		try (Statement s = c.createStatement()) {
			// Every public table is truncated on each call, CASCADE so foreign keys between tables
			// don't block it.
			s.execute("DO $$ DECLARE t text; BEGIN FOR t IN SELECT tablename FROM pg_tables WHERE schemaname='public' LOOP "
				+ "EXECUTE 'TRUNCATE TABLE ' || quote_ident(t) || ' CASCADE'; END LOOP; END $$");
		}
		return c;
	}

	/** Runs each statement against the stand-in. */
	public static void run(String... sql) throws Exception {
		try (Statement s = SCTDBInterface.getInstance().connection.createStatement()) {
			for (String q : sql) s.execute(q);
		}
	}
}
