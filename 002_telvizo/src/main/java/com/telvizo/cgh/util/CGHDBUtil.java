package com.telvizo.cgh.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The database: the connection named by the application properties (DB_URL, DB_USER,
 * DB_PASSWORD), made ready with the shipped schema, and the queries of the logs.
 */
public class CGHDBUtil {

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
		List<String> names = new ArrayList<String>();
		try (Statement st = getConnection().createStatement();
				ResultSet rs = st.executeQuery("SELECT name FROM fe_protocol ORDER BY name")) {
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the protocols", e);
		}
		return names;
	}

	public static Collection getAllRecordLogs() {
		// GAP: issue 6
		return null;
	}

	public static Collection getAllSampleLogs(boolean flag) {
		// GAP: issue 6
		return null;
	}

	public static Collection getAllAnalysisPackageZipLogs() {
		// GAP: issue 6
		return null;
	}
}
