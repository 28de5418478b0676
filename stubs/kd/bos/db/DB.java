// Stand-in for the host platform's DB, which can't be had here: plain JDBC to the one database
// whose URL is the system property db.url, whatever the route.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;

public class DB {

	private DB() {
	}

	private static Connection connect() throws SQLException {
		return DriverManager.getConnection(System.getProperty("db.url"));
	}

	private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
		for (int i = 0; i < params.length; i++) {
			statement.setObject(i + 1, params[i]);
		}
	}

	public static void execute(DBRoute route, String sql) {
		try (Connection connection = connect(); Statement statement = connection.createStatement()) {
			statement.execute(sql);
		} catch (SQLException e) {
			throw new RuntimeException("Failed on route " + route + ": " + sql, e);
		}
	}

	/**
	 * Runs the statement once for each array of the list, its values bound as parameters.
	 */
	public static void executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
		try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (Object[] params : paramsList) {
				bind(statement, params);
				statement.addBatch();
			}
			statement.executeBatch();
		} catch (SQLException e) {
			throw new RuntimeException("Failed on route " + route + ": " + sql, e);
		}
	}

	/**
	 * Reads every row at once, keyed by its column labels in upper case.
	 */
	public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object... params) {
		try (Connection connection = connect(); PreparedStatement statement = connection.prepareStatement(sql)) {
			bind(statement, params);
			List<Row> rows = new ArrayList<>();
			try (ResultSet resultSet = statement.executeQuery()) {
				ResultSetMetaData meta = resultSet.getMetaData();
				while (resultSet.next()) {
					Map<String, Object> values = new HashMap<>();
					for (int i = 1; i <= meta.getColumnCount(); i++) {
						values.put(meta.getColumnLabel(i).toUpperCase(Locale.ROOT), resultSet.getObject(i));
					}
					rows.add(new Row(values));
				}
			}
			return new DataSet(rows);
		} catch (SQLException e) {
			throw new RuntimeException(algoKey + " failed on route " + route + ": " + sql, e);
		}
	}

	/**
	 * Draws from one sequence of the database, so ids stay unique across calls, tables and runs.
	 */
	public static long genLongId(String table) {
		try (Connection connection = connect(); Statement statement = connection.createStatement()) {
			statement.execute("CREATE SEQUENCE IF NOT EXISTS kd_long_id");
			try (ResultSet resultSet = statement.executeQuery("SELECT NEXT VALUE FOR kd_long_id")) {
				resultSet.next();
				return resultSet.getLong(1);
			}
		} catch (SQLException e) {
			throw new RuntimeException("No id for " + table, e);
		}
	}
}
