/*
 * Loads a named wrapper class, then through DriverManager creates a city table, inserts ids 1 and
 * 2, and returns each row as "id name", e.g. "1 Lyon".
 */
package com.torrimex.jdbc.odbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

/** README example: a program that loads the wrapper and uses plain JDBC through jdbc:odbc:demo. */
public class OdbcExample {

	public static void main(String[] args) throws Exception {
		for (String row : run(JdbcOdbcDriverWrapper.class.getName(), "jdbc:odbc:demo")) {
			System.out.println(row);
		}
	}

	public static List<String> run(String wrapperClass, String url) throws Exception {
		// Class.forName initializes the class with OdbcExample's own loader, so under a test's
		// fresh loader it is that loader's wrapper copy that registers itself.
		Class.forName(wrapperClass);
		List<String> rows = new ArrayList<>();
		try (Connection con = DriverManager.getConnection(url)) {
			con.createStatement().execute("create table city(id int primary key, name varchar(40))");
			PreparedStatement insert = con.prepareStatement("insert into city values(?, ?)");
			String[] names = { "Lyon", "Nantes" };
			for (int i = 0; i < names.length; i++) {
				// Ids are 1-based through i + 1, giving 1 Lyon and 2 Nantes.
				insert.setInt(1, i + 1);
				insert.setString(2, names[i]);
				insert.executeUpdate();
			}
			ResultSet rs = con.createStatement().executeQuery("select id, name from city order by id");
			while (rs.next()) {
				rows.add(rs.getInt(1) + " " + rs.getString(2));
			}
		}
		return rows;
	}
}
