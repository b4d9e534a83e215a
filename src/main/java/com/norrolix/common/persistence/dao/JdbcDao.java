/*
 * Runs caller-given SQL on the connection passed to setConnection, which must be called first;
 * each call opens one Statement and closes it, leaving commit and closing the connection to the
 * caller.
 */
package com.norrolix.common.persistence.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Plain JDBC implementation of {@link IJdbcDao}.
 */
public class JdbcDao implements IJdbcDao {

	private Connection connection;

	@Override
	public void setConnection(Connection connection) {
		this.connection = connection;
	}

	@Override
	public boolean execute(String sql) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			return statement.execute(sql);
		}
	}

	@Override
	public int[] update(String[] sqls) throws SQLException {
		int[] counts = new int[sqls.length];
		try (Statement statement = connection.createStatement()) {
			for (int i = 0; i < sqls.length; i++) {
				// A failing statement throws at once, so the counts of earlier statements are not
				// returned.
				counts[i] = statement.executeUpdate(sqls[i]);
			}
		}
		return counts;
	}
}
