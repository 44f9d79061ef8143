/*
 * Runs the driver end to end against a single-node Kafka cluster started once for the class. The
 * helpers connect, consume, read and produce build descriptors and open statements on a
 * connection. Each test produces records and checks what consuming them returns, covering typed
 * columns, batches, consumer group position and transaction commit and rollback.
 */
package com.torrimex.jdbc.kafka;

import static com.torrimex.jdbc.kafka.KafkaDescriptorTest.descriptor;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.kafka.common.test.KafkaClusterTestKit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.kafka.KafkaBroker;

/** Produce, consume and transactions against the single-node broker of stubs/kafka-broker. */
class KafkaBrokerTest {

	/**
	 * Shared by every test: started in start and closed in stop, so all tests run against the same
	 * cluster.
	 */
	static KafkaClusterTestKit broker;

	@BeforeAll
	static void start() throws Exception {
		broker = KafkaBroker.start();
		// Loading the driver class runs its static initializer, the usual way a JDBC driver
		// registers itself with DriverManager.
		Class.forName("com.torrimex.jdbc.kafka.KafkaDriver");
	}

	@AfterAll
	static void stop() throws Exception {
		broker.close();
	}

	static Connection connect(String... properties) throws SQLException {
		Properties props = new Properties();
		props.put("bootstrap.servers", broker.bootstrapServers());
		for (String property : properties) {
			// Splits on every "=" and keeps parts 0 and 1, so "a=b=c" sets a to b; an argument for
			// bootstrap.servers replaces the running cluster's address.
			props.put(property.split("=")[0], property.split("=")[1]);
		}
		return DriverManager.getConnection("jdbc:torrimex:kafka", props);
	}

	static String consume(String topic, String... lines) {
		// Reads the single string column value from the earliest offset with one poll; any extra
		// lines are joined by newlines and passed as the last descriptor argument.
		return descriptor("type=consume", "topics=" + topic, "columns=value", "columns.dataTypes=string",
				"_auto.offset.reset=earliest", "read.timeout=5000", "read.max.poll.calls=1", String.join("\n", lines));
	}

	static List<String> read(Connection con, String query) throws SQLException {
		List<String> values = new ArrayList<String>();
		// try-with-resources closes the result set before the statement, so each read opens and
		// closes its own pair.
		try (PreparedStatement ps = con.prepareStatement(query); ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				values.add(rs.getString("value"));
			}
		}
		return values;
	}

	static void produce(Connection con, String topic, String... values) throws SQLException {
		// Each value is bound to parameter 1 and executed as its own send.
		try (PreparedStatement ps = con.prepareStatement(descriptor("type=produce", "topics=" + topic, "columns=value",
				"columns.dataTypes=string", "binds=?", "_synchronous.sending=true"))) {
			for (String value : values) {
				ps.setString(1, value);
				ps.execute();
			}
		}
	}

	@Test
	void connectChecksTheCluster() throws Exception {
		connect().close();
		// The unreachable port with short timeouts has to fail inside getConnection, which is how
		// this checks that connecting reaches the cluster; the timeouts keep that failure quick.
		assertThrows(SQLException.class,
				() -> connect("bootstrap.servers=localhost:1", "request.timeout.ms=1000", "default.api.timeout.ms=2000"));
	}

	@Test
	void producedRecordReadsBackColumnByColumn() throws Exception {
		try (Connection con = connect()) {
			// Eight columns but seven placeholders: the empty third bind leaves h_source to
			// column.data, so parameter 3 lands on p_partition and parameter 7 on h_paid.
			try (PreparedStatement ps = con.prepareStatement(descriptor("type=produce", "topics=orders",
					"columns=key,value,h_source,p_partition,h_qty,h_price,h_day,h_paid",
					"columns.dataTypes=string,string,string,integer,integer,decimal,date,boolean", "columns.scales=0,0,0,0,0,2",
					"binds=?,?,,?,?,?,?,?", "column.data.h_source=string:tést"))) {
				ps.setString(1, "k1");
				ps.setString(2, "hello");
				ps.setInt(3, 0);
				ps.setInt(4, 42);
				// h_price is the sixth column, with scale 2, so 12.50 keeps both decimals.
				ps.setBigDecimal(5, new BigDecimal("12.50"));
				ps.setDate(6, Date.valueOf("2026-12-15"));
				ps.setBoolean(7, true);
				assertEquals(1, ps.executeUpdate());
			}
			// Ten columns against nine types: key has an empty type and comes back as raw bytes of
			// type LONGVARBINARY, and other has no type and was never produced, so it reads as
			// null.
			try (PreparedStatement ps = con.prepareStatement(descriptor("type=consume", "topics=orders",
					"columns=key,value,h_source as source,p_partition,h_qty,h_price,h_day,h_paid,p_topic,other",
					"columns.dataTypes=,string,string,integer,integer,decimal,date,boolean,string", "columns.scales=0,0,0,0,0,2",
					"_group.id=orders", "_auto.offset.reset=earliest", "read.timeout=5000", "read.max.poll.calls=1"));
					ResultSet rs = ps.executeQuery()) {
				assertTrue(rs.next());
				assertArrayEquals("k1".getBytes(), (byte[]) rs.getObject("key"));
				assertEquals(Types.LONGVARBINARY, rs.getMetaData().getColumnType(1));
				assertEquals("hello", rs.getString(2));
				assertEquals("tést", rs.getString("source"));
				assertEquals(0, rs.getInt("p_partition"));
				assertEquals(42, rs.getInt("h_qty"));
				assertEquals(new BigDecimal("12.50"), rs.getBigDecimal("h_price"));
				assertEquals(Date.valueOf("2026-12-15"), rs.getDate("h_day"));
				assertTrue(rs.getBoolean("h_paid"));
				// p_topic is filled from the record's topic even though the producer never set it.
				assertEquals("orders", rs.getString("p_topic"));
				assertNull(rs.getObject("other"));
				assertTrue(rs.wasNull());
				assertFalse(rs.next());
			}
		}
	}

	@Test
	void batchSendsEachRow() throws Exception {
		try (Connection con = connect()) {
			try (PreparedStatement ps = con.prepareStatement(descriptor("type=produce", "topics=batch", "columns=value",
					"columns.dataTypes=string", "binds=?"))) {
				for (String value : new String[] { "a", "b", "c" }) {
					ps.setString(1, value);
					ps.addBatch();
				}
				// One update count per batched row, and the rows read back in the order they were
				// added.
				assertArrayEquals(new int[] { 1, 1, 1 }, ps.executeBatch());
			}
			assertEquals(List.of("a", "b", "c"), read(con, consume("batch", "partitions=0")));
		}
	}

	@Test
	void consumerGroupAliasReadsOnFromWhereItStopped() throws Exception {
		try (Connection con = connect()) {
			produce(con, "alias", "a", "b");
			// With auto-commit off and the same consumer.group.alias, the second read of the same
			// query carries on after "a"; one record per poll makes each read return exactly one
			// value.
			con.setAutoCommit(false);
			String query = consume("alias", "partitions=0", "consumer.group.alias=reader", "_max.poll.records=1");
			assertEquals(List.of("a"), read(con, query));
			assertEquals(List.of("b"), read(con, query));
		}
	}

	@Test
	void commitAndRollbackDecideWhatIsRead() throws Exception {
		try (Connection writer = connect("transactional.id=tx"); Connection reader = connect()) {
			writer.setAutoCommit(false);
			String committed = consume("tx", "partitions=0", "_isolation.level=read_committed");
			produce(writer, "tx", "a");
			// read_committed hides the transactional write until the commit descriptor runs, and
			// the rolled-back "b" never becomes visible.
			assertEquals(List.of(), read(reader, committed));
			writer.prepareStatement(descriptor("type=commit")).execute();
			assertEquals(List.of("a"), read(reader, committed));
			produce(writer, "tx", "b");
			writer.prepareStatement(descriptor("type=rollback")).execute();
			assertEquals(List.of("a"), read(reader, committed));

			String group = consume("tx", "_group.id=tx", "_isolation.level=read_committed");
			// Here the group position is read through the writer's connection: a rollback after a
			// read lets the same record be read again, while a commit fixes the position, so after
			// commit and then rollback nothing is left to read.
			assertEquals(List.of("a"), read(writer, group));
			writer.rollback();
			assertEquals(List.of("a"), read(writer, group));
			writer.commit();
			writer.rollback();
			assertEquals(List.of(), read(writer, group));
		}
	}
}
