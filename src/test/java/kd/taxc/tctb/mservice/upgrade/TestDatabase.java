/*
 * Opens an H2 in-memory database named upgrade, builds it from a script and gives the tests
 * statements and rows as strings. Its URL goes into db.url, so the platform's DB class reaches the
 * same database over its own connections while this one keeps it alive.
 */
package kd.taxc.tctb.mservice.upgrade;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * An in-memory H2 database that the platform's DB stand-in reaches through db.url. It lives while
 * this connection is open.
 */
class TestDatabase implements AutoCloseable {

	private final Connection connection;

	TestDatabase(String script) throws SQLException {
		// This must be set before any service runs; every instance writes the same URL, so tests
		// share one database name and must close it between runs.
		System.setProperty("db.url", "jdbc:h2:mem:upgrade");
		connection = DriverManager.getConnection(System.getProperty("db.url"));
		// The script is a file path or an H2 "classpath:" resource.
		execute("RUNSCRIPT FROM '" + script + "'");
	}

	void execute(String sql) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}

	/**
	 * Each row as its values joined by ", ".
	 */
	List<String> rows(String sql) throws SQLException {
		List<String> rows = new ArrayList<>();
		try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
			int columns = resultSet.getMetaData().getColumnCount();
			while (resultSet.next()) {
				List<String> values = new ArrayList<>();
				for (int i = 1; i <= columns; i++) {
					// SQL NULL comes back as null and String.join writes it as "null", so a row
					// ('a', NULL) becomes "a, null".
					values.add(resultSet.getString(i));
				}
				rows.add(String.join(", ", values));
			}
		}
		return rows;
	}

	@Override
	public void close() throws SQLException {
		connection.close();
	}
}
