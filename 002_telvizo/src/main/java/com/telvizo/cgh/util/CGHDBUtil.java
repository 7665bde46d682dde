package com.telvizo.cgh.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;

/**
 * The database: the connection named by the application properties (DB_URL, DB_USER,
 * DB_PASSWORD), made ready with the shipped schema, and the queries of the logs.
 */
public class CGHDBUtil {

	private static Logger logger = Logger.getLogger(CGHDBUtil.class.getName());

	private static Connection connection;

	/**
	 * @return the connection, opened and given the schema on first use
	 */
	public static synchronized Connection getConnection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			connection = DriverManager.getConnection(CGHUtil.getProperty("DB_URL"), CGHUtil.getProperty("DB_USER"),
					CGHUtil.getProperty("DB_PASSWORD"));
			applySchema(connection);
		}
		return connection;
	}

	private static void applySchema(Connection con) throws SQLException {
		String schema;
		try (InputStream in = CGHDBUtil.class.getResourceAsStream("/schema.sql")) {
			schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new SQLException("Cannot read the schema", e);
		}
		try (Statement st = con.createStatement()) {
			for (String statement : schema.replaceAll("--[^\n]*", "").split(";")) {
				if (!statement.isBlank()) {
					st.execute(statement);
				}
			}
		}
	}

	/** @return the names of the Feature Extraction protocols */
	public static List<String> getAllProtocolNames() {
		try {
			return column("SELECT name FROM fe_protocol ORDER BY name");
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the protocols", e);
		}
	}

	/** @return the record log rows: sample information, job name, status, user, date */
	public static Collection getAllRecordLogs() {
		return queryLog("SELECT sample_info, job_name, status, user_name, %s FROM record_log");
	}

	/**
	 * @param onlyCurrentUser true for the current user's entries only
	 * @return the sample log rows: sample information, status, user, date
	 */
	public static Collection getAllSampleLogs(boolean onlyCurrentUser) {
		return queryLog("SELECT sample_info, status, user_name, %s FROM sample_log WHERE NOT ? OR user_name = ?",
				onlyCurrentUser, CGHUtil.getCurrentUser());
	}

	/** @return the design (analysis package) log rows: design, package, action, user, date */
	public static Collection getAllAnalysisPackageZipLogs() {
		return queryLog("SELECT design, package, action, user_name, %s FROM design_log");
	}

	/** @return the rows of a log query (its date put in for %s), newest first, nulls as "" */
	private static List<Object[]> queryLog(String select, Object... params) {
		try {
			List<Object[]> rows = query(String.format(select, "to_char(time_stamp, 'YYYY-MM-DD HH24:MI:SS')")
					+ " ORDER BY time_stamp DESC, log_id DESC", params);
			for (Object[] row : rows) {
				for (int i = 0; i < row.length; i++) {
					row[i] = row[i] == null ? "" : row[i];
				}
			}
			return rows;
		} catch (SQLException e) {
			logger.error("Cannot read the log", e);
			return new ArrayList<Object[]>();
		}
	}

	/** @return the rows of the query with the parameters */
	public static List<Object[]> query(String sql, Object... params) throws SQLException {
		List<Object[]> rows = new ArrayList<Object[]>();
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] row = new Object[columns];
				for (int i = 0; i < columns; i++) {
					row[i] = rs.getObject(i + 1);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/** @return the first column of the query's rows, as text */
	public static List<String> column(String sql, Object... params) throws SQLException {
		List<String> values = new ArrayList<String>();
		for (Object[] row : query(sql, params)) {
			values.add(Objects.toString(row[0], null));
		}
		return values;
	}

	/** runs the statement with the parameters; @return the number of rows changed */
	public static int update(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		}
	}

	private static PreparedStatement prepare(String sql, Object... params) throws SQLException {
		PreparedStatement ps = getConnection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
}
