/*
 * Registers a JDBC driver with DriverManager when the class initialises, and forwards every Driver
 * call to one shared instance of sun.jdbc.odbc.JdbcOdbcDriver. The constructor looks for that
 * class through its own class loader first. If it is not found there, the constructor uses
 * JdbcOdbcClassLoader, which is configured by system properties. Exceptions from the delegate keep
 * their declared SQL types, and anything else is wrapped in the type each method may throw.
 */
package com.torrimex.jdbc.odbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Wrapper for ODBC. The wrapped driver is loaded from the class path, or else
 * through a custom class loader, and all calls are delegated to it.
 * 
 */
public class JdbcOdbcDriverWrapper implements Driver {

	private ClassLoader customClassLoader;

	/**
	 * This field is shared by all instances and is set only by the first constructor to reach the
	 * locked block.
	 */
	private static Driver wrappedDriver;

	static {
		try {
			// This runs at class initialisation, so loading this class or a subclass registers a
			// driver. A failure here surfaces as an ExceptionInInitializerError.
			DriverManager.registerDriver(new JdbcOdbcDriverWrapper());
		} catch (Exception e) {
			// Throw in a runtime.
			throw new RuntimeException(Messages.getString("JdbcOdbcDriverWrapper.0"), e);
		}
	}

	public JdbcOdbcDriverWrapper() throws Exception {
		Class<?> wrappedDriverClass = null;
		try {
			try {
				// use classpath first
				wrappedDriverClass = Class.forName("sun.jdbc.odbc.JdbcOdbcDriver", true,
						JdbcOdbcDriverWrapper.class.getClassLoader());
			} catch (ClassNotFoundException cE) {
				// This is reached only when the driver class is not visible to this class's
				// loader. The new loader takes its jar and native library paths from the
				// jdbc.odbc.wrapped.* system properties.
				customClassLoader = new JdbcOdbcClassLoader();
				wrappedDriverClass = Class
						.forName("sun.jdbc.odbc.JdbcOdbcDriver", true, customClassLoader);
			}
		} catch (ClassNotFoundException cE) {
			throw new ClassNotFoundException("ODBC has been removed from Java since 1.8. "
					+ "Read the installation documentation at "
					+ "https://docs.vendor.example/doc/working-with-odbc-datasources",
					cE);
		}
		synchronized (JdbcOdbcDriverWrapper.class) {
			// Later constructions, such as a subclass instance after the static registration, load
			// the class again but keep the first delegate.
			if (wrappedDriver == null) {
				wrappedDriver = (Driver) wrappedDriverClass.newInstance();
			}
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		try {
			return wrappedDriver.connect(url, info);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			// Unchecked delegate failures are wrapped so that callers only handle SQLException.
			throw new SQLException(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		try {
			return wrappedDriver.acceptsURL(url);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		try {
			return wrappedDriver.getPropertyInfo(url, info);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLException(e);
		}
	}

	@Override
	public int getMajorVersion() {
		try {
			return wrappedDriver.getMajorVersion();
		} catch (Exception e) {
			// These methods declare no checked exceptions, so delegate failures surface unchecked.
			throw new RuntimeException(e);
		}
	}

	@Override
	public int getMinorVersion() {
		try {
			return wrappedDriver.getMinorVersion();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public boolean jdbcCompliant() {
		try {
			return wrappedDriver.jdbcCompliant();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		try {
			return wrappedDriver.getParentLogger();
		} catch (SQLFeatureNotSupportedException e) {
			throw e;
		} catch (Exception e) {
			throw new SQLFeatureNotSupportedException(e);
		}
	}
}
