package com.norrolix.common.persistence.dao;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Runs SQL on a connection set by the caller, who also commits and closes it.
 */
public interface IJdbcDao {

	void setConnection(Connection connection);

	/**
	 * Runs one statement or block as given.
	 * @return true when it produced a result set
	 */
	boolean execute(String sql) throws SQLException;

	/**
	 * Runs the statements in order; the first failure stops and is thrown.
	 * @return update count of each statement
	 */
	int[] update(String[] sqls) throws SQLException;
}
