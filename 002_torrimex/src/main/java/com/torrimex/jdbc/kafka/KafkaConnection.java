/*
 * Holds every Kafka producer and consumer made for this connection's statements, so they can be
 * committed, rolled back and closed together. createProducer builds a producer from the given
 * properties and keeps it with its flags. getConsumer builds a consumer from the connection
 * properties merged with a read's own, or reuses one by alias. commit commits open producer
 * transactions and then consumer offsets, while rollback aborts the transactions and drops the
 * consumers; both rethrow Kafka runtime failures as SQLException. close commits first only in
 * auto-commit mode, then closes everything.
 */
package com.torrimex.jdbc.kafka;

import com.torrimex.jdbc.kafka.KafkaPreparedStatement.ConsumeDescriptor;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.common.errors.InvalidGroupIdException;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;

/**
 * A connection to a Kafka cluster. It keeps the producers and consumers its statements use, and
 * commits or rolls back their transactions and offsets together.
 */
public class KafkaConnection implements Connection {

	/** The driver's own key: each send waits for the broker's answer when true. */
	static final String SYNCHRONOUS_SENDING = "synchronous.sending";

	/**
	 * Per-producer state. transactional is fixed at creation from transactional.id, and
	 * openedTransaction is the flag that commit and rollback test and clear, so only producers
	 * with a transaction open are committed or aborted.
	 */
	static class ProducerWrapper {
		KafkaProducer<byte[], byte[]> producer;
		boolean transactional;
		boolean openedTransaction;
		boolean synchronousSending;
	}

	/**
	 * Kept as passed, not copied; every new consumer starts from these entries.
	 */
	private final Properties properties;
	private final List<ProducerWrapper> producers = new ArrayList<ProducerWrapper>();
	/**
	 * Every consumer made here, with or without an alias; commit and closeConsumers go over this
	 * list.
	 */
	private final List<KafkaConsumer<byte[], byte[]>> consumers = new ArrayList<KafkaConsumer<byte[], byte[]>>();
	/**
	 * Holds only consumers with a non-null alias, so reads sharing an alias reuse one consumer and
	 * continue from its position.
	 */
	private final Map<String, KafkaConsumer<byte[], byte[]>> consumersByAlias = new HashMap<String, KafkaConsumer<byte[], byte[]>>();
	/**
	 * Starts true. Only clearConsumersAndProducers reads it here, to decide whether to commit
	 * before closing.
	 */
	private boolean autoCommit = true;
	private boolean closed;

	public KafkaConnection(KafkaDriver driver, Properties properties) {
		this.properties = properties;
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Boolean.parseBoolean gives false when the key is absent or holds anything other than true,
	 * ignoring case. The producer is built from prop alone, so the serializer classes must be in
	 * prop. initTransactions must run once before a transactional producer begins a transaction.
	 * Adding the wrapper to producers lets commit, rollback and clear reach it.
	 */
	ProducerWrapper createProducer(Properties prop) {
		ProducerWrapper wrapper = new ProducerWrapper();
		wrapper.transactional = prop.containsKey("transactional.id");
		wrapper.synchronousSending = Boolean.parseBoolean(prop.getProperty(SYNCHRONOUS_SENDING));
		wrapper.producer = new KafkaProducer<byte[], byte[]>(prop);
		if (wrapper.transactional) {
			wrapper.producer.initTransactions();
		}
		producers.add(wrapper);
		return wrapper;
	}

	/**
	 * The consumer of a read: the one kept under the descriptor's consumer.group.alias, or a new
	 * one on the connection properties and the descriptor's own. Offsets are committed by commit.
	 */
	KafkaConsumer<byte[], byte[]> getConsumer(ConsumeDescriptor descriptor) {
		// A null alias is never stored, so get(null) always misses and a read without an alias
		// gets a new consumer each time.
		KafkaConsumer<byte[], byte[]> consumer = consumersByAlias.get(descriptor.consumerGroupAlias);
		if (consumer == null) {
			Properties prop = new Properties();
			prop.putAll(properties);
			// The descriptor's entries override connection entries with the same key, e.g. a
			// group.id given by the read wins.
			prop.putAll(descriptor.prop);
			// Put last so that neither property set can turn auto commit on; offsets move only
			// through commit.
			prop.put("enable.auto.commit", "false"); //$NON-NLS-1$
			// Deserializer instances are passed, so no key or value deserializer properties are
			// needed.
			consumer = new KafkaConsumer<byte[], byte[]>(prop, new ByteArrayDeserializer(), new ByteArrayDeserializer());
			consumers.add(consumer);
			if (descriptor.consumerGroupAlias != null) {
				consumersByAlias.put(descriptor.consumerGroupAlias, consumer);
			}
		}
		return consumer;
	}

	@Override
	public Statement createStatement() throws SQLException {
		return new KafkaPreparedStatement(this);
	}

	@Override
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return new KafkaPreparedStatement(this, sql);
	}

	@Override
	public boolean getAutoCommit() throws SQLException {
		return autoCommit;
	}

	@Override
	public void setAutoCommit(boolean autoCommit) throws SQLException {
		// Only records the flag; turning it on commits nothing at once.
		this.autoCommit = autoCommit;
	}

	@Override
	public void commit() throws SQLException {
		try {
			// Producers commit before any offset. If a producer commit throws, the loop stops and
			// no consumer offsets are committed.
			for (ProducerWrapper wrapper : producers) {
				if (wrapper.openedTransaction) {
					wrapper.producer.commitTransaction();
					// Cleared so that a second commit doesn't commit the same producer again.
					wrapper.openedTransaction = false;
				}
			}
			for (KafkaConsumer<byte[], byte[]> consumer : consumers) {
				try {
					// commitSync commits the positions the consumer's polls reached on its
					// assigned partitions.
					consumer.commitSync();
				} catch (InvalidGroupIdException e) {
					// a consumer without group.id has no offsets to commit
				}
			}
		} catch (RuntimeException e) {
			// Any Kafka runtime failure reaches JDBC callers as an SQLException, with the original
			// as its cause.
			throw new SQLException(e);
		}
	}

	/** Aborts the open transactions and forgets the consumers, whose next read starts again at the committed offsets. */
	@Override
	public void rollback() throws SQLException {
		try {
			for (ProducerWrapper wrapper : producers) {
				if (wrapper.openedTransaction) {
					// If one abort throws, later producers keep their transactions open and the
					// consumers are not closed.
					wrapper.producer.abortTransaction();
					wrapper.openedTransaction = false;
				}
			}
			closeConsumers();
		} catch (RuntimeException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * Both the list and the alias map are cleared, so no alias can hand out a closed consumer.
	 */
	private void closeConsumers() {
		for (KafkaConsumer<byte[], byte[]> consumer : consumers) {
			consumer.close();
		}
		consumers.clear();
		consumersByAlias.clear();
	}

	/** Commits first in auto-commit mode, then closes and forgets every producer and consumer. */
	public void clearConsumersAndProducers() throws SQLException {
		// In manual mode nothing is committed here, so pending transactions and offsets stay
		// uncommitted when the close happens.
		if (autoCommit) {
			commit();
		}
		for (ProducerWrapper wrapper : producers) {
			// If a close throws, later producers stay open and the lists are not cleared.
			wrapper.producer.close();
		}
		producers.clear();
		closeConsumers();
	}

	@Override
	public void close() throws SQLException {
		clearConsumersAndProducers();
		// Set only after clearing succeeds, so a failing commit leaves isClosed false.
		closed = true;
	}

	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}

	/**
	 * A new exception per call, each with its own stack trace.
	 */
	private static SQLFeatureNotSupportedException unsupported() {
		return new SQLFeatureNotSupportedException();
	}

	/**
	 * Everything below has no Kafka meaning here and throws.
	 */
	public void setReadOnly(boolean a) throws SQLException { throw unsupported(); }
	public boolean isReadOnly() throws SQLException { throw unsupported(); }
	public boolean isValid(int a) throws SQLException { throw unsupported(); }
	public void abort(Executor a) throws SQLException { throw unsupported(); }
	public Statement createStatement(int a, int b, int c) throws SQLException { throw unsupported(); }
	public Statement createStatement(int a, int b) throws SQLException { throw unsupported(); }
	public PreparedStatement prepareStatement(String a, String[] b) throws SQLException { throw unsupported(); }
	public PreparedStatement prepareStatement(String a, int b) throws SQLException { throw unsupported(); }
	public PreparedStatement prepareStatement(String a, int b, int c) throws SQLException { throw unsupported(); }
	public PreparedStatement prepareStatement(String a, int[] b) throws SQLException { throw unsupported(); }
	public PreparedStatement prepareStatement(String a, int b, int c, int d) throws SQLException { throw unsupported(); }
	public CallableStatement prepareCall(String a, int b, int c) throws SQLException { throw unsupported(); }
	public CallableStatement prepareCall(String a) throws SQLException { throw unsupported(); }
	public CallableStatement prepareCall(String a, int b, int c, int d) throws SQLException { throw unsupported(); }
	public String nativeSQL(String a) throws SQLException { throw unsupported(); }
	/**
	 * There are no savepoints; only the whole rollback of all producers and consumers exists.
	 */
	public void rollback(Savepoint a) throws SQLException { throw unsupported(); }
	public DatabaseMetaData getMetaData() throws SQLException { throw unsupported(); }
	public void setCatalog(String a) throws SQLException { throw unsupported(); }
	public String getCatalog() throws SQLException { throw unsupported(); }
	public void setTransactionIsolation(int a) throws SQLException { throw unsupported(); }
	public int getTransactionIsolation() throws SQLException { throw unsupported(); }
	public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
	public void clearWarnings() throws SQLException { throw unsupported(); }
	public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsupported(); }
	public void setTypeMap(Map<String, Class<?>> a) throws SQLException { throw unsupported(); }
	public void setHoldability(int a) throws SQLException { throw unsupported(); }
	public int getHoldability() throws SQLException { throw unsupported(); }
	public Savepoint setSavepoint() throws SQLException { throw unsupported(); }
	public Savepoint setSavepoint(String a) throws SQLException { throw unsupported(); }
	public void releaseSavepoint(Savepoint a) throws SQLException { throw unsupported(); }
	public Clob createClob() throws SQLException { throw unsupported(); }
	public Blob createBlob() throws SQLException { throw unsupported(); }
	public NClob createNClob() throws SQLException { throw unsupported(); }
	public SQLXML createSQLXML() throws SQLException { throw unsupported(); }
	/**
	 * Its interface signature lets setClientInfo throw only SQLClientInfoException, so it can't
	 * use unsupported.
	 */
	public void setClientInfo(Properties a) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	public void setClientInfo(String a, String b) throws SQLClientInfoException { throw new SQLClientInfoException(); }
	public Properties getClientInfo() throws SQLException { throw unsupported(); }
	public String getClientInfo(String a) throws SQLException { throw unsupported(); }
	public Array createArrayOf(String a, Object[] b) throws SQLException { throw unsupported(); }
	public Struct createStruct(String a, Object[] b) throws SQLException { throw unsupported(); }
	public void setSchema(String a) throws SQLException { throw unsupported(); }
	public String getSchema() throws SQLException { throw unsupported(); }
	public void setNetworkTimeout(Executor a, int b) throws SQLException { throw unsupported(); }
	public int getNetworkTimeout() throws SQLException { throw unsupported(); }
	/**
	 * unwrap and isWrapperFor throw too, so the connection can't be unwrapped to its Kafka
	 * clients.
	 */
	public <T> T unwrap(Class<T> a) throws SQLException { throw unsupported(); }
	public boolean isWrapperFor(Class<?> a) throws SQLException { throw unsupported(); }
}
