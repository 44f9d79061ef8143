/*
 * Checks the Kafka driver rules that hold without a broker: URL acceptance, descriptor parsing and
 * its error messages, parameter metadata, the value serdes and the piped stream. Each test opens
 * its own connection through connect() and builds statement text with descriptor(). The error test
 * compares each message with the text of a key from Messages, so a changed key or text breaks it.
 */
package com.torrimex.jdbc.kafka;

import static org.junit.jupiter.api.Assertions.*;

import com.torrimex.jdbc.kafka.serdes.BigDecimalSerdes;
import com.torrimex.jdbc.kafka.serdes.BooleanSerdes;
import com.torrimex.jdbc.kafka.serdes.DateSerdes;
import com.torrimex.jdbc.kafka.serdes.TimeSerdes;
import com.torrimex.jdbc.kafka.serdes.TimestampSerdes;
import com.torrimex.udriver.jdbc.tools.QueryDescriptorParser;
import com.torrimex.udriver.jdbc.tools.QueryDescriptorParser.ColumnDesc;
import com.torrimex.udriver.jdbc.tools.StbPipedStream3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The rules that need no broker: connect with _stb.kafka.ignore.test=true. */
class KafkaDescriptorTest {

	/**
	 * Every descriptor needs these two leading lines; the error cases show that a missing version
	 * and version 2 are each refused with their own message.
	 */
	static String descriptor(String... lines) {
		return "descriptor:properties\ndescriptor.version=1\n" + String.join("\n", lines);
	}

	static Connection connect() throws Exception {
		// Loads the driver class so that it can register with DriverManager before getConnection
		// looks for a driver.
		Class.forName("com.torrimex.jdbc.kafka.KafkaDriver");
		Properties props = new Properties();
		props.put("_stb.kafka.ignore.test", "true");
		return DriverManager.getConnection("jdbc:torrimex:kafka", props);
	}

	@Test
	void urlRulesAndConnectWithoutClusterCheck() throws Exception {
		assertInstanceOf(KafkaConnection.class, connect());
		// Both the drarara and torrimex prefixes are accepted; getDriver throws SQLException when
		// no registered driver takes the URL, as for jdbc:other:kafka.
		assertInstanceOf(KafkaDriver.class, DriverManager.getDriver("jdbc:drarara:kafka://host"));
		assertInstanceOf(KafkaDriver.class, DriverManager.getDriver("jdbc:torrimex:kafka://host"));
		assertThrows(SQLException.class, () -> DriverManager.getDriver("jdbc:other:kafka"));
	}

	@Test
	void parameterMetadataListsEachColumn() throws Exception {
		// The column lists line up by position: the second column is decimal with scale 2 and
		// precision 10, so parameter 2 reports those, while string maps to LONGVARCHAR.
		ParameterMetaData md = connect().prepareStatement(descriptor("type=produce", "topics=t", "columns=value,amount",
				"columns.dataTypes=string,decimal", "columns.scales=0,2", "columns.precisions=0,10", "binds=?,?"))
				.getParameterMetaData();
		assertEquals(2, md.getParameterCount());
		assertEquals(Types.LONGVARCHAR, md.getParameterType(1));
		assertEquals(Types.DECIMAL, md.getParameterType(2));
		assertEquals("DECIMAL", md.getParameterTypeName(2));
		assertEquals(2, md.getScale(2));
		assertEquals(10, md.getPrecision(2));
	}

	@Test
	void eachDescriptorRuleHasItsOwnMessage() throws Exception {
		Connection con = connect();
		String produce = "type=produce\ntopics=t\ncolumns=value\ncolumns.dataTypes=string\n";
		// Each pair is statement text and the message key its failure must start with; every case
		// breaks one rule, from text that is no descriptor to a column.data constant with an
		// unknown or missing type prefix.
		String[][] cases = { { "select 1", "KafkaPreparedStatement.2" },
				{ "descriptor:properties\ntype=produce", "KafkaPreparedStatement.3" },
				{ "descriptor:properties\ndescriptor.version=2", "KafkaPreparedStatement.4" },
				{ descriptor("topics=t"), "KafkaPreparedStatement.5" },
				{ descriptor("type=produce", "topics=t", "columns=key", "columns.dataTypes=string", "binds=?"), "KafkaPreparedStatement.6" },
				{ descriptor(produce), "KafkaPreparedStatement.7" },
				{ descriptor(produce, "binds=?", "column.data.value=string:x"), "KafkaPreparedStatement.8" },
				{ descriptor(produce, "column.data.value=text:x"), "KafkaPreparedStatement.13" },
				{ descriptor(produce, "column.data.value=x"), "KafkaPreparedStatement.15" } };
		for (String[] c : cases) {
			String message = assertThrows(SQLException.class, () -> con.prepareStatement(c[0])).getMessage();
			assertTrue(message.startsWith(Messages.getString(c[1])), message);
			assertFalse(message.startsWith("!"), message);
		}
		// a consumed column without a data type is read as bytes, not refused
		con.prepareStatement(descriptor("type=consume", "topics=t", "columns=key,value", "columns.dataTypes=,string"));
	}

	@Test
	void parserReadsAliasesAndLinesUpTheLists() {
		QueryDescriptorParser parser = new QueryDescriptorParser("1", new QueryDescriptorParser.QueryDescriptorParserConfig());
		// Arguments are tables, columns, data types, a null list, scales and precisions; items are
		// trimmed, tables keep their listed order, the empty data type becomes null and a column
		// without as keeps its name as alias.
		parser.parse("b, a", "value as v, h_x ,amount", "string,,decimal", null, "0,0,3", "0,0,9");
		assertEquals(List.of("b", "a"), List.copyOf(parser.tables.keySet()));
		ColumnDesc value = parser.columnsList.get(0), header = parser.columnsList.get(1), amount = parser.columnsList.get(2);
		assertEquals("value", value.name);
		assertEquals("v", value.alias);
		assertEquals("h_x", header.alias);
		assertNull(header.datatype);
		assertEquals("decimal", amount.datatype);
		assertEquals(3, amount.scale);
		assertEquals(9, amount.precision);
	}

	@Test
	void serdesReadBackWhatTheyWrite() {
		// -0.02 at scale 2 has unscaled value -2, which fits the single byte expected here; -123.4
		// comes back padded to scale 2 as -123.40.
		assertArrayEquals(new byte[] { -2 }, BigDecimalSerdes.serialize(new BigDecimal("-0.02"), 2, 5));
		assertEquals(new BigDecimal("-123.40"), BigDecimalSerdes.deserialize(BigDecimalSerdes.serialize(new BigDecimal("-123.4"), 2, 5), 2));
		assertTrue(BooleanSerdes.deserialize(BooleanSerdes.serialize(true)));
		assertFalse(BooleanSerdes.deserialize(BooleanSerdes.serialize(false)));
		assertEquals(Date.valueOf("2026-12-15"), DateSerdes.deserialize(DateSerdes.serialize(Date.valueOf("2026-12-15"))));
		assertEquals(Time.valueOf("10:11:12"), TimeSerdes.deserialize(TimeSerdes.serialize(Time.valueOf("10:11:12"))));
		// A current timestamp carries milliseconds, so equality shows they survive the round trip.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		assertEquals(now, TimestampSerdes.deserialize(TimestampSerdes.serialize(now)));
	}

	@Test
	void pipedStreamCarriesWritesToItsReaderAndRethrowsItsFailure() throws Throwable {
		// System.out is swapped to capture what main prints and restored in finally, so a failure
		// there leaves later output unredirected.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			StbPipedStream3.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("azertyuiop", printed.toString());

		// The reader throws at once; closing the writing end then makes close() rethrow that
		// IOException with its message intact.
		StbPipedStream3 failing = new StbPipedStream3() {
			@Override
			public void readInputStream(InputStream in) throws Exception {
				throw new IOException("reader failed");
			}
		};
		failing.exec();
		failing.getOutputStream().close();
		assertEquals("reader failed", assertThrows(IOException.class, failing::close).getMessage());
	}
}
