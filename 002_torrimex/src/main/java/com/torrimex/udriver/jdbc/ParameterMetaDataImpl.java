/*
 * Answers JDBC parameter metadata for position n from element n-1 of the list; type, type name,
 * scale and precision come from that element, while nullability, sign, class name and mode are the
 * same for every position.
 */
package com.torrimex.udriver.jdbc;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * Parameter metadata from a list of parameters; indexes are 1-based.
 */
public class ParameterMetaDataImpl implements ParameterMetaData {

	/**
	 * Mutable record filled field by field by whoever builds the list; type is handed out
	 * unchanged as the JDBC type code.
	 */
	public static class Parameter {
		public int scale;
		public int precision;
		public String typeName;
		public int type;
	}

	private final List<Parameter> parameters;

	/**
	 * The list reference is stored as given, so later changes to the list show up in every answer.
	 */
	public ParameterMetaDataImpl(List<Parameter> parameters) {
		this.parameters = parameters;
	}

	@Override
	public int getParameterCount() throws SQLException {
		return parameters.size();
	}

	@Override
	public int isNullable(int param) throws SQLException {
		return parameterNullableUnknown;
	}

	@Override
	public boolean isSigned(int param) throws SQLException {
		return false;
	}

	@Override
	public int getPrecision(int param) throws SQLException {
		// Position 1 reads element 0; 0 or a position past the count ends in List.get's
		// IndexOutOfBoundsException, not an SQLException.
		return parameters.get(param - 1).precision;
	}

	@Override
	public int getScale(int param) throws SQLException {
		return parameters.get(param - 1).scale;
	}

	@Override
	public int getParameterType(int param) throws SQLException {
		return parameters.get(param - 1).type;
	}

	@Override
	public String getParameterTypeName(int param) throws SQLException {
		return parameters.get(param - 1).typeName;
	}

	@Override
	public String getParameterClassName(int param) throws SQLException {
		return Object.class.getName();
	}

	@Override
	public int getParameterMode(int param) throws SQLException {
		return parameterModeIn;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Unwrapping always fails with the requested interface's name as the message, matching
		// isWrapperFor's false.
		throw new SQLException(iface.getName());
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}
}
