/*
 * Base class that turns most PreparedStatement methods into SQLFeatureNotSupportedException, keeps
 * the parameter metadata and the closed flag, and builds executeQuery from the subclass's execute
 * and getResultSet. Interface methods not declared here, such as setString, setInt, the
 * two-argument setDate and setNull, addBatch without arguments, executeBatch and the no-argument
 * execute, stay abstract, so a concrete subclass has to supply them. Only one result per execution
 * is reported: getMoreResults is false and getUpdateCount is -1.
 */
package com.torrimex.udriver.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Base of the driver's prepared statements: execute and getResultSet are the subclass's; what a
 * subclass does not override is not supported.
 */
public abstract class PreparedStatementImpl implements PreparedStatement {

	/**
	 * Set only through setMetadata; it stays null until then, and getParameterMetaData returns it
	 * as is.
	 */
	private ParameterMetaDataImpl metadata;
	/**
	 * Private, so only close writes it and only isClosed reads it.
	 */
	private boolean closed;

	public PreparedStatementImpl() {
	}

	/**
	 * Returns the exception instead of throwing it, so each stub can write throw unsupported() and
	 * the compiler accepts non-void stubs such as getMaxRows without a return value.
	 */
	protected static SQLFeatureNotSupportedException unsupported() {
		return new SQLFeatureNotSupportedException();
	}

	/**
	 * Replaces any earlier metadata; passing null makes getParameterMetaData return null.
	 */
	public void setMetadata(ParameterMetaDataImpl metadata) {
		this.metadata = metadata;
	}

	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return metadata;
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		// execute runs first so the subclass has its result in place before getResultSet fetches
		// it; the boolean execute returns is not consulted.
		execute();
		return getResultSet();
	}

	@Override
	public void close() throws SQLException {
		// Only flips the flag that isClosed reports and calls nothing else, so closing twice
		// leaves the same state.
		closed = true;
	}

	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}

	@Override
	public int getUpdateCount() throws SQLException {
		// -1 is the JDBC answer for a result that is not an update count; together with
		// getMoreResults returning false, a caller's result loop stops after the first result.
		return -1;
	}

	@Override
	public boolean getMoreResults() throws SQLException {
		return false;
	}

	/**
	 * Each one-line stub below throws a new SQLFeatureNotSupportedException without reading its
	 * arguments; a subclass that supports one of them overrides it.
	 */
	public void setByte(int a, byte b) throws SQLException { throw unsupported(); }
	public void setURL(int a, URL b) throws SQLException { throw unsupported(); }
	public void setArray(int a, Array b) throws SQLException { throw unsupported(); }
	/**
	 * The Calendar forms of setTime, setDate and setTimestamp throw here, while the plain
	 * two-argument forms are left to the subclass.
	 */
	public void setTime(int a, Time b, Calendar c) throws SQLException { throw unsupported(); }
	public void setDate(int a, Date b, Calendar c) throws SQLException { throw unsupported(); }
	/**
	 * Only the setNull that takes a type name throws here; setNull(int, int) is left abstract.
	 */
	public void setNull(int a, int b, String c) throws SQLException { throw unsupported(); }
	public void setTimestamp(int a, Timestamp b, Calendar c) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void setAsciiStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void setUnicodeStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void setBinaryStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
	/**
	 * All setObject overloads throw, so a value has to be bound through one of the typed setters
	 * left to the subclass.
	 */
	public void setObject(int a, Object b) throws SQLException { throw unsupported(); }
	public void setObject(int a, Object b, int c, int d) throws SQLException { throw unsupported(); }
	public void setObject(int a, Object b, int c) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int a, Reader b, int c) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
	public void setCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setRef(int a, Ref b) throws SQLException { throw unsupported(); }
	public void setBlob(int a, Blob b) throws SQLException { throw unsupported(); }
	public void setBlob(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void setBlob(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void setClob(int a, Clob b) throws SQLException { throw unsupported(); }
	public void setClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setClob(int a, Reader b) throws SQLException { throw unsupported(); }
	/**
	 * Asking the statement itself for result-set metadata throws, whether or not it has executed.
	 */
	public ResultSetMetaData getMetaData() throws SQLException { throw unsupported(); }
	public void setRowId(int a, RowId b) throws SQLException { throw unsupported(); }
	public void setNString(int a, String b) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
	public void setNCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setNClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void setNClob(int a, Reader b) throws SQLException { throw unsupported(); }
	public void setNClob(int a, NClob b) throws SQLException { throw unsupported(); }
	public void setSQLXML(int a, SQLXML b) throws SQLException { throw unsupported(); }
	/**
	 * Executing SQL text with key-generation options throws; execute(String) and
	 * executeQuery(String) are not declared here and stay with the subclass.
	 */
	public boolean execute(String a, int b) throws SQLException { throw unsupported(); }
	public boolean execute(String a, int[] b) throws SQLException { throw unsupported(); }
	public boolean execute(String a, String[] b) throws SQLException { throw unsupported(); }
	/**
	 * No cancellation: a caller on another thread gets an exception instead of interrupting a
	 * running execute.
	 */
	public void cancel() throws SQLException { throw unsupported(); }
	public int executeUpdate(String a, int b) throws SQLException { throw unsupported(); }
	public int executeUpdate(String a, int[] b) throws SQLException { throw unsupported(); }
	/**
	 * executeUpdate with SQL text throws, while the no-argument executeUpdate is left to the
	 * subclass.
	 */
	public int executeUpdate(String a) throws SQLException { throw unsupported(); }
	public int executeUpdate(String a, String[] b) throws SQLException { throw unsupported(); }
	/**
	 * Batching SQL text throws; batching bound parameters through addBatch() is left to the
	 * subclass.
	 */
	public void addBatch(String a) throws SQLException { throw unsupported(); }
	/**
	 * Limits and timeouts can be neither read nor set, so code that probes these getters for
	 * defaults gets an exception instead of a value.
	 */
	public int getMaxFieldSize() throws SQLException { throw unsupported(); }
	public void setMaxFieldSize(int a) throws SQLException { throw unsupported(); }
	public int getMaxRows() throws SQLException { throw unsupported(); }
	public void setMaxRows(int a) throws SQLException { throw unsupported(); }
	public void setEscapeProcessing(boolean a) throws SQLException { throw unsupported(); }
	public int getQueryTimeout() throws SQLException { throw unsupported(); }
	public void setQueryTimeout(int a) throws SQLException { throw unsupported(); }
	/**
	 * Warnings throw rather than returning null, so a caller that polls getWarnings after each
	 * statement has to catch the exception.
	 */
	public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
	public void clearWarnings() throws SQLException { throw unsupported(); }
	public void setCursorName(String a) throws SQLException { throw unsupported(); }
	public boolean getMoreResults(int a) throws SQLException { throw unsupported(); }
	public void setFetchDirection(int a) throws SQLException { throw unsupported(); }
	public int getFetchDirection() throws SQLException { throw unsupported(); }
	public void setFetchSize(int a) throws SQLException { throw unsupported(); }
	public int getFetchSize() throws SQLException { throw unsupported(); }
	public int getResultSetConcurrency() throws SQLException { throw unsupported(); }
	public int getResultSetType() throws SQLException { throw unsupported(); }
	public void clearBatch() throws SQLException { throw unsupported(); }
	/**
	 * The owning connection cannot be reached from the statement.
	 */
	public Connection getConnection() throws SQLException { throw unsupported(); }
	public ResultSet getGeneratedKeys() throws SQLException { throw unsupported(); }
	public int getResultSetHoldability() throws SQLException { throw unsupported(); }
	public void setPoolable(boolean a) throws SQLException { throw unsupported(); }
	public boolean isPoolable() throws SQLException { throw unsupported(); }
	public void closeOnCompletion() throws SQLException { throw unsupported(); }
	public boolean isCloseOnCompletion() throws SQLException { throw unsupported(); }
	/**
	 * Unlike the two metadata classes, both wrapper methods throw here instead of answering false.
	 */
	public <T> T unwrap(Class<T> a) throws SQLException { throw unsupported(); }
	public boolean isWrapperFor(Class<?> a) throws SQLException { throw unsupported(); }
}
