/*
 * Wraps one JDBC connection built from host, port and database into a jdbc:mysql URL. connect must
 * run before update, query or close, since all three use the connection field, which stays null
 * until then. connect also ensures the friends table exists, keyed by UUID so each player has one
 * row. update logs failures instead of throwing, while query throws and hands back rows copied
 * into memory.
 */
package de.lantanex.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * The connection to the MySQL/MariaDB database that holds the friends table.
 */
public class MySQL {

	private static final Logger LOGGER = Logger.getLogger(MySQL.class.getName());

	private final String url;
	private final String user;
	private final String password;
	/**
	 * Null until connect succeeds; every other method dereferences it.
	 */
	private Connection connection;

	public MySQL(String host, int port, String database, String user, String password) {
		this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
		this.user = user;
		this.password = password;
	}

	// Also creates the friends table when it is missing.
	public void connect() throws SQLException {
		connection = DriverManager.getConnection(url, user, password);
		// IF NOT EXISTS keeps existing rows across restarts; going through update means a failure
		// here is only logged, so connect throws only when getConnection fails.
		update("CREATE TABLE IF NOT EXISTS friends(UUID VARCHAR(36) PRIMARY KEY, USERNAME VARCHAR(16), FRIENDS TEXT, REQUESTS TEXT, SETTINGS TEXT, LASTLOGIN BIGINT, FIRSTLOGIN BIGINT)");
	}

	public void close() {
		try {
			connection.close();
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, "Could not close the database connection", e);
		}
	}

	// Logs and swallows an SQLException, as the callers catch nothing.
	public void update(String qry) {
		try (Statement st = connection.createStatement()) {
			st.executeUpdate(qry);
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, "Could not run " + qry, e);
		}
	}

	// The rows are read into memory, so the statement is closed here and not left to the caller.
	public ResultSet query(String qry) throws SQLException {
		// Both the Statement and the ResultSet are closed on leaving the block, after populate has
		// copied every row into the CachedRowSet.
		try (Statement st = connection.createStatement(); ResultSet rs = st.executeQuery(qry)) {
			CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
			rows.populate(rs);
			return rows;
		}
	}

}
