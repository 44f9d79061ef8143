/*
 * Makes the delegating ODBC driver wrapper available under a second package by subclassing it
 * unchanged.
 */
package com.drarara.xdi.jdbc.odbc;

/**
 * Wrapper for ODBC.
 * 
 */
public class JdbcOdbcDriverWrapper extends com.torrimex.jdbc.odbc.JdbcOdbcDriverWrapper {

	public JdbcOdbcDriverWrapper() throws Exception {
		super();
	}
}
