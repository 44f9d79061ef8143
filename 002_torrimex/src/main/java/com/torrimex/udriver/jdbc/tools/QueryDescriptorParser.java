/*
 * Fills the public tables map and columnsList from descriptor strings: each table entry becomes a
 * TableDesc keyed by the raw entry, and each column entry becomes a ColumnDesc whose type, scale
 * and precision come from the same index of the other lists, with null or 0 where that list is
 * shorter or the entry is blank.
 */
package com.torrimex.udriver.jdbc.tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the comma-separated lists of a query descriptor: the tables (topics), in their order, and
 * the columns, each "name" or "name as alias", with the data types, scales and precisions that line
 * up with them by index.
 */
public class QueryDescriptorParser {

	public static class QueryDescriptorParserConfig {
		/** Separates a schema from the table name; null takes names whole. */
		public String tableSchemaSeparator;
	}

	public static class TableDesc {
		public String name;
	}

	public static class ColumnDesc {
		public String name;
		public String alias;
		public String datatype;
		public int scale;
		public int precision;
	}

	/**
	 * Keyed by the entry as written, schema included, in first-seen order; the name inside
	 * TableDesc has the schema cut off.
	 */
	public Map<String, TableDesc> tables = new LinkedHashMap<String, TableDesc>();
	public List<ColumnDesc> columnsList = new ArrayList<ColumnDesc>();
	private final QueryDescriptorParserConfig config;

	/** Version 1 is the only layout. */
	public QueryDescriptorParser(String version, QueryDescriptorParserConfig config) {
		this.config = config;
	}

	/**
	 * Appends to tables and columnsList without clearing them, so a second call adds to the
	 * results of the first.
	 */
	public void parse(String tables, String columns, String dataTypes, String consumerGroupAlias, String scales,
			String precisions) {
		String separator = config.tableSchemaSeparator;
		for (String table : split(tables)) {
			TableDesc desc = new TableDesc();
			// The separator is matched literally: with ".", "sales.orders" gives the name orders,
			// while "orders" has lastIndexOf -1, so substring(0) keeps it whole.
			desc.name = separator == null ? table : table.substring(table.lastIndexOf(separator) + 1);
			this.tables.put(table, desc);
		}
		String[] types = split(dataTypes);
		String[] scaleList = split(scales);
		String[] precisionList = split(precisions);
		String[] columnList = split(columns);
		// The column list sets the count; extra types, scales or precisions are ignored.
		for (int i = 0; i < columnList.length; i++) {
			// Splits once on a case-insensitive "as" with whitespace on both sides: "h_source as
			// source" gives name h_source and alias source, while a name that merely contains as,
			// like "alias", stays whole.
			String[] nameAndAlias = columnList[i].split("\\s+(?i:as)\\s+", 2);
			ColumnDesc column = new ColumnDesc();
			column.name = nameAndAlias[0];
			column.alias = nameAndAlias.length > 1 ? nameAndAlias[1].trim() : column.name;
			column.datatype = i < types.length && !types[i].isEmpty() ? types[i] : null;
			// A non-numeric scale or precision makes Integer.parseInt throw NumberFormatException
			// out of parse.
			column.scale = i < scaleList.length && !scaleList[i].isEmpty() ? Integer.parseInt(scaleList[i]) : 0;
			column.precision = i < precisionList.length && !precisionList[i].isEmpty() ? Integer.parseInt(precisionList[i]) : 0;
			columnsList.add(column);
		}
	}

	/**
	 * Null or blank gives an empty array; String.split drops trailing empty entries but keeps
	 * inner ones, so ",string," gives ["", "string"] and the first column gets no type.
	 */
	private static String[] split(String list) {
		if (list == null || list.trim().isEmpty()) {
			return new String[0];
		}
		String[] items = list.split(",");
		for (int i = 0; i < items.length; i++) {
			items[i] = items[i].trim();
		}
		return items;
	}
}
