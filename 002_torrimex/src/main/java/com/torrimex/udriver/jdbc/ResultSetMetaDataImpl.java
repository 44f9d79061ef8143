/*
 * Answers JDBC result-set metadata for column n from element n-1 of the list; name, label, type
 * code, type name, scale and precision come from that element, and every other answer is fixed,
 * describing each column as nullable, case-sensitive, unsigned, read-only and unbounded in display
 * width.
 */
package com.torrimex.udriver.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Result set metadata from a list of columns; indexes are 1-based.
 */
public class ResultSetMetaDataImpl implements ResultSetMetaData {

	/**
	 * Mutable record filled by whoever builds the list; columnName and columnLabel are kept apart,
	 * so a label can differ from the name.
	 */
	public static class ColumnMetadata {
		public String columnName;
		public String columnLabel;
		public String columnTypeName;
		public int columnType;
		public int scale;
		public int precision;
	}

	private final List<ColumnMetadata> columns;

	/**
	 * Stores the list reference as given; later changes to the list show up in the answers.
	 */
	public ResultSetMetaDataImpl(List<ColumnMetadata> columns) {
		this.columns = columns;
	}

	@Override
	public int getColumnCount() throws SQLException {
		return columns.size();
	}

	@Override
	public String getColumnName(int column) throws SQLException {
		// Column 1 reads element 0; 0 or a column past the count throws IndexOutOfBoundsException
		// from List.get, not SQLException.
		return columns.get(column - 1).columnName;
	}

	@Override
	public String getColumnLabel(int column) throws SQLException {
		return columns.get(column - 1).columnLabel;
	}

	@Override
	public int getColumnType(int column) throws SQLException {
		return columns.get(column - 1).columnType;
	}

	@Override
	public String getColumnTypeName(int column) throws SQLException {
		return columns.get(column - 1).columnTypeName;
	}

	@Override
	public int getScale(int column) throws SQLException {
		return columns.get(column - 1).scale;
	}

	@Override
	public int getPrecision(int column) throws SQLException {
		return columns.get(column - 1).precision;
	}

	@Override
	public boolean isAutoIncrement(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isCaseSensitive(int column) throws SQLException {
		return true;
	}

	@Override
	public boolean isSearchable(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isCurrency(int column) throws SQLException {
		return false;
	}

	@Override
	public int isNullable(int column) throws SQLException {
		// Every column reports columnNullable, whatever its type.
		return columnNullable;
	}

	@Override
	public boolean isSigned(int column) throws SQLException {
		return false;
	}

	@Override
	public int getColumnDisplaySize(int column) throws SQLException {
		// Integer.MAX_VALUE leaves the display width unbounded, so a tool that sizes columns from
		// this gets no real limit.
		return Integer.MAX_VALUE;
	}

	@Override
	public String getSchemaName(int column) throws SQLException {
		// An empty string is the JDBC value for not applicable, used for schema, table and catalog
		// alike.
		return "";
	}

	@Override
	public String getTableName(int column) throws SQLException {
		return "";
	}

	@Override
	public String getCatalogName(int column) throws SQLException {
		return "";
	}

	@Override
	public boolean isReadOnly(int column) throws SQLException {
		// Every column is read-only, in line with isWritable and isDefinitelyWritable returning
		// false.
		return true;
	}

	@Override
	public boolean isWritable(int column) throws SQLException {
		return false;
	}

	@Override
	public boolean isDefinitelyWritable(int column) throws SQLException {
		return false;
	}

	@Override
	public String getColumnClassName(int column) throws SQLException {
		// Object's class name for every column, so no specific Java class is promised.
		return Object.class.getName();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		throw new SQLException(iface.getName());
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}
}
