package com.norrolix.tool.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ServiceLoader;

/**
 * Loads the JDBC driver jars of an installation (drivers/jdbc) in a class loader of their own and
 * connects through the drivers found there.
 */
public class LoadJDBCUtil {

	private static String loadedHome;

	private static List<Driver> drivers = new ArrayList<Driver>();

	/** Loads every jar of dmHome/drivers/jdbc once; again only for another dmHome or no driver. */
	public static synchronized void loadJDBCJar(String dmHome) {
		if (dmHome.equals(loadedHome) && !drivers.isEmpty()) {
			return;
		}
		List<URL> urls = new ArrayList<URL>();
		File[] jars = new File(new File(dmHome, "drivers"), "jdbc").listFiles();
		if (jars != null) {
			for (File jar : jars) {
				try {
					if (jar.getName().endsWith(".jar")) {
						urls.add(jar.toURI().toURL());
					}
				} catch (MalformedURLException e) {
					// skipped
				}
			}
		}
		URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]),
				ClassLoader.getPlatformClassLoader());
		List<Driver> found = new ArrayList<Driver>();
		for (Driver driver : ServiceLoader.load(Driver.class, loader)) {
			found.add(driver);
		}
		drivers = found;
		loadedHome = dmHome;
	}

	/** Connects with the first loaded driver that accepts the URL; throws when none connects. */
	public static Connection getConnection(String url, String user, String password) throws SQLException {
		Properties info = new Properties();
		if (user != null) {
			info.setProperty("user", user);
		}
		if (password != null) {
			info.setProperty("password", password);
		}
		SQLException failure = null;
		for (Driver driver : drivers) {
			try {
				if (driver.acceptsURL(url)) {
					Connection conn = driver.connect(url, info);
					if (conn != null) {
						return conn;
					}
				}
			} catch (SQLException e) {
				failure = e;
			}
		}
		throw failure != null ? failure : new SQLException("No suitable driver for " + url);
	}
}
