package com.torrimex.jdbc.odbc;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

/**
 * Class Loader to load from specific lib path and jar path.
 * 
 * Only the JdbcOdbc bridge classes and the few JDK classes it depends on are
 * looked up here; the JdbcOdbc native library is resolved from the configured
 * lib path.
 * 
 */
public class JdbcOdbcClassLoader extends URLClassLoader {

	private static String[] libs = { "sun.security.action.LoadLibraryAction",
			"sun.io.ByteToCharConverter", "sun.io.CharacterEncoding",
			"sun.io.CharToByteConverter", "sun.io.ConversionBufferFullException",
			"sun.io.Converter", "sun.io.Converters", "sun.io.MalformedInputException",
			"sun.io.UnknownCharacterException" };

	static final String jarPath = "jdbc.odbc.wrapped.jar.path";
	static final String libPath = "jdbc.odbc.wrapped.lib.path";
	String libAbsolutPath = null;

	public JdbcOdbcClassLoader() throws Exception {
		super(new URL[0]);
		// A missing jar property or file is ignored, so this loader then holds no URL of its own.
		String jarAsString = System.getProperty(jarPath);
		if (jarAsString != null) {
			File file = new File(jarAsString);
			if (file.exists()) {
				addURL(file.toURI().toURL());
			}
		}
		String libAsString = System.getProperty(libPath);
		if (libAsString != null) {
			File file = new File(libAsString);
			if (file.exists()) {
				this.libAbsolutPath = file.getAbsolutePath();
			}
		}
	}

	public JdbcOdbcClassLoader(URL jarURL) {
		super(new URL[0]);
		addURL(jarURL);
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		// Only bridge classes and the names in libs come from this loader; any other name gets
		// null here rather than a class from the jar.
		if(!name.startsWith("sun.jdbc.odbc") && !Arrays.asList(libs).contains(name)){
			return null;
		}
		return super.findClass(name);
	}

	@Override
	protected String findLibrary(String libname) {
		if (libname.equals("JdbcOdbc")) {
			// Returns null when the lib property was unset or its file did not exist, leaving the
			// JVM's usual library search.
			return this.libAbsolutPath;
		}
		return super.findLibrary(libname);
	}

	@Override
	public URL[] getURLs() {
		return super.getURLs();
	}

}
