/*
 * Runs against a live broker given as the first argument: produces keys 1 and 2 with the cities
 * Lyon and Nantes, then consumes the topic from its earliest offset and prints key, value and
 * source for each record.
 */
package com.torrimex.jdbc.kafka;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

/** README example: produces two records with binds and a header constant, then consumes and prints them. */
public class KafkaExample {

	public static void main(String[] args) throws Exception {
		Class.forName("com.torrimex.jdbc.kafka.KafkaDriver");
		Properties props = new Properties();
		props.put("bootstrap.servers", args[0]);
		try (Connection con = DriverManager.getConnection("jdbc:torrimex:kafka", props)) {
			// The two binds fill key and value in order; h_source takes the constant example from
			// its column.data line in every record.
			try (PreparedStatement produce = con.prepareStatement(String.join("\n", "descriptor:properties",
					"descriptor.version=1", "type=produce", "topics=cities", "columns=key,value,h_source",
					"columns.dataTypes=string,string,string", "binds=?,?", "column.data.h_source=string:example"))) {
				String[] cities = { "Lyon", "Nantes" };
				for (int i = 0; i < cities.length; i++) {
					produce.setString(1, String.valueOf(i + 1));
					produce.setString(2, cities[i]);
					produce.execute();
				}
			}
			try (PreparedStatement consume = con.prepareStatement(String.join("\n", "descriptor:properties",
					"descriptor.version=1", "type=consume", "topics=cities", "columns=key,value,h_source as source",
					"columns.dataTypes=string,string,string", "_group.id=example", "_auto.offset.reset=earliest",
					"read.timeout=5000"));
					ResultSet rs = consume.executeQuery()) {
				while (rs.next()) {
					// The header column is read by its alias source, not by h_source.
					System.out.println(rs.getString("key") + " " + rs.getString("value") + " " + rs.getString("source"));
				}
			}
		}
	}
}
