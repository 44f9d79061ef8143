/*
 * Checks the ODBC wrapper by running OdbcExample inside a fresh URLClassLoader per test, built
 * from this module's classes, the test classes and H2, with or without the STUB jar. The loader's
 * parent is the platform loader, so each test defines its own copies of the wrapper and the
 * example, and the wrapper's class initialization runs again every time. runExample reaches
 * OdbcExample.run through reflection on that loader. The tests cover four cases: the bridge on the
 * loader's path, a second wrapper class name, the bridge found through JdbcOdbcClassLoader's
 * system properties, and no bridge at all.
 */
package com.torrimex.jdbc.odbc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.sql.SQLFeatureNotSupportedException;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The wrapper registers once per class loader, so each way of finding the bridge runs in a fresh
 * loader holding this module's classes and H2; the bridge stand-in is on no class path of the
 * tests, but at the path Maven gives in bridge.stub.path.
 */
class JdbcOdbcDriverWrapperTest {

	/**
	 * Read once at class load. new File throws NullPointerException when bridge.stub.path is
	 * unset, so the whole test class then fails to initialize.
	 */
	static final File STUB = new File(System.getProperty("bridge.stub.path"));

	static ClassLoader freshLoader(boolean withStub) throws Exception {
		URL main = JdbcOdbcDriverWrapper.class.getProtectionDomain().getCodeSource().getLocation();
		URL tests = OdbcExample.class.getProtectionDomain().getCodeSource().getLocation();
		URL h2 = org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation();
		URL[] urls = withStub ? new URL[] { main, tests, h2, STUB.toURI().toURL() } : new URL[] { main, tests, h2 };
		// With the platform loader as parent, the application class path is hidden, so none of
		// these classes is delegated upward and every copy comes from the listed URLs.
		return new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
	}

	@SuppressWarnings("unchecked")
	static List<String> runExample(ClassLoader loader, String wrapper, String url) throws Exception {
		// The method is static, so invoke gets a null receiver; the unchecked cast is to the List
		// that OdbcExample.run returns.
		return (List<String>) loader.loadClass(OdbcExample.class.getName()).getMethod("run", String.class, String.class)
				.invoke(null, wrapper, url);
	}

	@Test
	void bridgeOnClassPathServesDriverManagerAndEveryDriverCall() throws Exception {
		ClassLoader loader = freshLoader(true);
		// Getting both rows back shows that DriverManager handed the odbc URL to the wrapper
		// loaded in this same loader.
		assertEquals(List.of("1 Lyon", "2 Nantes"), runExample(loader, JdbcOdbcDriverWrapper.class.getName(), "jdbc:odbc:one"));

		Driver driver = (Driver) loader.loadClass(JdbcOdbcDriverWrapper.class.getName()).getConstructor().newInstance();
		assertTrue(driver.acceptsURL("jdbc:odbc:one"));
		assertFalse(driver.acceptsURL("jdbc:h2:mem:one"));
		// A URL the driver doesn't accept gives null rather than an exception, which lets
		// DriverManager try the next driver.
		assertNull(driver.connect("jdbc:h2:mem:one", null));
		assertEquals(0, driver.getPropertyInfo("jdbc:odbc:one", null).length);
		assertEquals(2, driver.getMajorVersion());
		assertEquals(1, driver.getMinorVersion());
		assertTrue(driver.jdbcCompliant());
		assertThrows(SQLFeatureNotSupportedException.class, driver::getParentLogger);
	}

	@Test
	void olderNameRegistersTheSameWrapper() throws Exception {
		assertEquals(List.of("1 Lyon", "2 Nantes"),
				runExample(freshLoader(true), "com.drarara.xdi.jdbc.odbc.JdbcOdbcDriverWrapper", "jdbc:odbc:two"));
	}

	@Test
	void bridgeLoadedFromTheJarPathAndLibraryFromTheLibPath() throws Exception {
		File lib = File.createTempFile("JdbcOdbc", ".so");
		// Set before the fresh loader is made and the wrapper is first initialized in it, since
		// freshLoader(false) leaves jarPath as the only way to the bridge.
		System.setProperty(JdbcOdbcClassLoader.jarPath, STUB.getPath());
		System.setProperty(JdbcOdbcClassLoader.libPath, lib.getPath());
		try {
			assertEquals(List.of("1 Lyon", "2 Nantes"), runExample(freshLoader(false), JdbcOdbcDriverWrapper.class.getName(), "jdbc:odbc:three"));
			assertEquals(lib.getAbsolutePath(), new JdbcOdbcClassLoader().findLibrary("JdbcOdbc"));
		} finally {
			System.clearProperty(JdbcOdbcClassLoader.jarPath);
			System.clearProperty(JdbcOdbcClassLoader.libPath);
			lib.delete();
		}
	}

	@Test
	void noBridgeFailsLoadingWithTheRemovedMessage() throws Exception {
		ClassLoader loader = freshLoader(false);
		Throwable e = assertThrows(ExceptionInInitializerError.class,
				() -> Class.forName(JdbcOdbcDriverWrapper.class.getName(), true, loader)).getCause();
		assertInstanceOf(RuntimeException.class, e);
		assertEquals(Messages.getString("JdbcOdbcDriverWrapper.0"), e.getMessage());
		assertInstanceOf(ClassNotFoundException.class, e.getCause());
		assertTrue(e.getCause().getMessage().startsWith("ODBC has been removed from Java since 1.8."));
	}
}
