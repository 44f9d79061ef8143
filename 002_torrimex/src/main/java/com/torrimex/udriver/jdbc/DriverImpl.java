/*
 * A subclass passes its URL regex and version numbers to the constructor; every other Driver
 * answer here is fixed.
 */
package com.torrimex.udriver.jdbc;

import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Pattern;

/**
 * Base of the drivers: a URL is accepted when it matches the pattern; connect is the subclass's.
 */
public abstract class DriverImpl implements Driver {

	private final Pattern urlPattern;
	private final int majorVersion;
	private final int minorVersion;

	public DriverImpl(String urlPattern, int majorVersion, int minorVersion) {
		// Compiled once, so each acceptsURL call only builds a matcher; a malformed regex makes
		// construction throw PatternSyntaxException.
		this.urlPattern = Pattern.compile(urlPattern);
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
	}

	@Override
	public boolean acceptsURL(String url) throws SQLException {
		// matches needs the whole URL to fit the regex, not just a prefix; null is answered false
		// before matcher would throw on it.
		return url != null && urlPattern.matcher(url).matches();
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		// An empty array, so tools that list connection properties see none.
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return majorVersion;
	}

	@Override
	public int getMinorVersion() {
		return minorVersion;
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
