/*
 * Stand-in for the server's JDBC driver: accepts jdbc:dm://host:port[?params] and hands the
 * connection to H2's TCP client for the stand-in server on that host and port.
 */
package com.norrolix.stub.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Found through the java.sql.Driver service. URL parameters are ignored; user and password come
 * from the properties.
 */
public class DmDriver implements Driver {

	private static final String PREFIX = "jdbc:dm://";

	/** The store name the stand-in dminit gives the H2 database (dmdb.mv.db). */
	private static final String STORE = "dmdb";

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String hostPort = url.substring(PREFIX.length()).split("[?/]", 2)[0];
		if (hostPort.indexOf(':') < 0) {
			hostPort += ":5236";
		}
		Properties props = new Properties();
		for (String key : new String[] { "user", "password" }) {
			if (info != null && info.getProperty(key) != null) {
				props.setProperty(key, info.getProperty(key));
			}
		}
		// H2 lives in the same class loader as this driver
		return org.h2.Driver.load().connect("jdbc:h2:tcp://" + hostPort + "/" + STORE, props);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
