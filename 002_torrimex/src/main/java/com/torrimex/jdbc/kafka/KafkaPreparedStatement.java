package com.torrimex.jdbc.kafka;

import com.torrimex.jdbc.kafka.KafkaConnection.ProducerWrapper;
import com.torrimex.jdbc.kafka.serdes.BigDecimalSerdes;
import com.torrimex.jdbc.kafka.serdes.BooleanSerdes;
import com.torrimex.jdbc.kafka.serdes.DateSerdes;
import com.torrimex.jdbc.kafka.serdes.TimeSerdes;
import com.torrimex.jdbc.kafka.serdes.TimestampSerdes;
import com.torrimex.udriver.jdbc.ParameterMetaDataImpl;
import com.torrimex.udriver.jdbc.ParameterMetaDataImpl.Parameter;
import com.torrimex.udriver.jdbc.PreparedStatementImpl;
import com.torrimex.udriver.jdbc.ResultSetMetaDataImpl;
import com.torrimex.udriver.jdbc.ResultSetMetaDataImpl.ColumnMetadata;
import com.torrimex.udriver.jdbc.tools.QueryDescriptorParser;
import com.torrimex.udriver.jdbc.tools.QueryDescriptorParser.ColumnDesc;
import com.torrimex.udriver.jdbc.tools.QueryDescriptorParser.QueryDescriptorParserConfig;
import com.torrimex.udriver.jdbc.tools.QueryDescriptorParser.TableDesc;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import javax.xml.bind.DatatypeConverter;

import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.Serdes;

/**
 * A JDBC statement whose query is a properties descriptor. consume yields a result set, produce
 * sends records through Writer, and commit and rollback go to the connection.
 */
public class KafkaPreparedStatement extends PreparedStatementImpl {

	KafkaConnection connection;
	KafkaResultSet rs;
	private boolean prepared;
	private ConsumeDescriptor consumeDescriptor;
	private ProduceDescriptor produceDescriptor;
	QueryType type;
	Writer writer;

	KafkaPreparedStatement(KafkaConnection connection) {
		this.connection = connection;
	}

	public KafkaPreparedStatement(KafkaConnection kafkaConnection, String query) throws SQLException {
		this.connection = kafkaConnection;
		prepareStatement(query);
	}

	@Override
	public void addBatch() throws SQLException {
		writer.addBatch();
	}

	@Override
	public boolean execute() throws SQLException {
		rs = null;
		if (!prepared) {
			throw new SQLException(Messages.getString("KafkaPreparedStatement.0")); //$NON-NLS-1$
		}
		_execute();
		return rs != null;
	}

	/** A produce sends one record and counts 1, as executeBatch counts a row; the other types count 0. */
	@Override
	public int executeUpdate() throws SQLException {
		execute();
		return type == QueryType.produce ? 1 : 0;
	}

	private void _execute() throws SQLException {
		if (type == QueryType.consume) {
			_executeResultSet();
		} else if (type == QueryType.produce) {
			writer._executeProduce();
		} else if (type == QueryType.commit) {
			connection.commit();
		} else if (type == QueryType.rollback) {
			connection.rollback();
		}
	}

	private void _executeResultSet() throws SQLException {
		rs = new KafkaResultSet();
		List<ColumnMetadata> list = new ArrayList<ColumnMetadata>();
		for (int i = 0; i < consumeDescriptor.columns.size(); i++) {
			Column col = consumeDescriptor.columns.get(i);
			rs.addColumn(col.name);
			ColumnMetadata cm = new ColumnMetadata();
			cm.columnName = col.name;
			cm.columnLabel = col.alias != null ? col.alias : col.name;
			// Columns without a data type are exposed as raw bytes, and an unknown type name fails
			// the execution.
			if (col.dataType != null) {
				if (col.dataType.equalsIgnoreCase("string")) { //$NON-NLS-1$
					cm.columnTypeName = "LONGVARCHAR";
					cm.columnType = Types.LONGVARCHAR;
				} else if (col.dataType.equalsIgnoreCase("integer")) { //$NON-NLS-1$
					cm.columnTypeName = "INTEGER";
					cm.columnType = Types.INTEGER;
				} else if (col.dataType.equalsIgnoreCase("float")) { //$NON-NLS-1$
					cm.columnTypeName = "FLOAT";
					cm.columnType = Types.FLOAT;
				} else if (col.dataType.equalsIgnoreCase("double")) { //$NON-NLS-1$
					cm.columnTypeName = "DOUBLE";
					cm.columnType = Types.DOUBLE;
				} else if (col.dataType.equalsIgnoreCase("long")) { //$NON-NLS-1$
					cm.columnTypeName = "LONG";
					cm.columnType = Types.BIGINT;
				} else if (col.dataType.equalsIgnoreCase("short")) { //$NON-NLS-1$
					cm.columnTypeName = "SHORT";
					cm.columnType = Types.SMALLINT;
				} else if (col.dataType.equalsIgnoreCase("boolean")) { //$NON-NLS-1$
					cm.columnTypeName = "BOOLEAN";
					cm.columnType = Types.BOOLEAN;
				} else if (col.dataType.equalsIgnoreCase("date")) { //$NON-NLS-1$
					cm.columnTypeName = "DATE";
					cm.columnType = Types.DATE;
				} else if (col.dataType.equalsIgnoreCase("time")) { //$NON-NLS-1$
					cm.columnTypeName = "TIME";
					cm.columnType = Types.TIME;
				} else if (col.dataType.equalsIgnoreCase("timestamp")) { //$NON-NLS-1$
					cm.columnTypeName = "TIMESTAMP";
					cm.columnType = Types.TIMESTAMP;
				} else if (col.dataType.equalsIgnoreCase("bytes")) { //$NON-NLS-1$
					cm.columnTypeName = "LONGVARBINARY";
					cm.columnType = Types.LONGVARBINARY;
				} else if (col.dataType.equalsIgnoreCase("decimal")) { //$NON-NLS-1$
					cm.columnTypeName = "DECIMAL";
					cm.columnType = Types.DECIMAL;
					cm.scale = col.scale;
					cm.precision = col.precision;
				} else if (col.dataType.equalsIgnoreCase("numeric")) { //$NON-NLS-1$
					cm.columnTypeName = "NUMERIC";
					cm.columnType = Types.NUMERIC;
					cm.scale = col.scale;
					cm.precision = col.precision;
				} else {
					throw new SQLException(Messages.getString("KafkaPreparedStatement.1")); //$NON-NLS-1$
				}
			} else {
				cm.columnTypeName = "LONGVARBINARY";
				cm.columnType = Types.LONGVARBINARY;
			}
			list.add(cm);
		}
		rs.setQueryResult(connection, consumeDescriptor);
		ResultSetMetaDataImpl rsmi = new ResultSetMetaDataImpl(list);
		rs.setMetadata(rsmi);
	}

	/**
	 * Returns null for any type other than consume.
	 */
	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		rs = null;
		prepareStatement(sql);
		_execute();
		return rs;
	}

	@Override
	public void addBatch(String sql) throws SQLException {
		super.addBatch(sql);
	}

	@Override
	public boolean execute(String _query) throws SQLException {
		prepareStatement(_query);
		_execute();
		return rs != null;
	}

	@Override
	public int[] executeBatch() throws SQLException {
		return writer._executeBatch();
	}

	/**
	 * A null query leaves the previous preparation in place. The trimmed text must start with
	 * descriptor:properties, matched case-sensitively.
	 */
	public void prepareStatement(String _query) throws SQLException {
		rs = null;
		if (_query != null) {
			prepared = true;
			String trimmed = _query.trim();
			if (trimmed.startsWith("descriptor:properties")) {
				prepareWithDescriptor(trimmed);
			} else {
				throw new SQLException(Messages.getString("KafkaPreparedStatement.2") + _query); //$NON-NLS-1$
			}
		}
	}

	private void prepareWithDescriptor(String statement) throws SQLException {
		try {
			Properties prop = new Properties();
			// The whole query is read as properties text. Its first line, descriptor:properties,
			// is just one more key, and every other line is key=value.
			prop.load(new StringReader(statement));
			Properties prop2 = new Properties();
			for (Entry<?, ?> entry : prop.entrySet()) {
				// Underscore keys are kept without the underscore, so _acks=all becomes acks=all
				// in descriptor.prop.
				if (entry.getKey().toString().startsWith("_")) {
					prop2.put(entry.getKey().toString().substring(1), entry.getValue());
				}
			}
			// Only descriptor version 1 is accepted, and a missing version gets its own error.
			String version = (String) prop.get("descriptor.version"); //$NON-NLS-1$
			if (version != null) {
				if (!version.equals("1")) {
					throw new SQLException(Messages.getString("KafkaPreparedStatement.4") + version); //$NON-NLS-1$
				}
			} else {
				throw new SQLException(Messages.getString("KafkaPreparedStatement.3")); //$NON-NLS-1$
			}
			prop.remove("descriptor.version"); //$NON-NLS-1$
			String type = (String) prop.get("type"); //$NON-NLS-1$
			if (type == null) {
				throw new SQLException(Messages.getString("KafkaPreparedStatement.5")); //$NON-NLS-1$
			}
			// valueOf is case-sensitive. An unknown type throws IllegalArgumentException, which
			// the catch wraps.
			this.type = QueryType.valueOf(type);
			prop.remove("type"); //$NON-NLS-1$

			CommonDescriptor descriptor = null;
			if (this.type == QueryType.consume) {
				consumeDescriptor = new ConsumeDescriptor();
				descriptor = consumeDescriptor;
			} else if (this.type == QueryType.produce) {
				produceDescriptor = new ProduceDescriptor();
				descriptor = produceDescriptor;
			}

			// commit and rollback have no descriptor, so topics, columns and binds are not read
			// for them.
			if (descriptor != null) {
				String topics = (String) prop.get("topics"); //$NON-NLS-1$
				String consumerGroupAlias = (String) prop.get("consumer.group.alias"); //$NON-NLS-1$
				String columns = (String) prop.get("columns"); //$NON-NLS-1$
				String dataTypes = (String) prop.get("columns.dataTypes"); //$NON-NLS-1$
				String scales = (String) prop.get("columns.scales"); //$NON-NLS-1$
				String precisions = (String) prop.get("columns.precisions"); //$NON-NLS-1$

				descriptor.prop = prop2;
				QueryDescriptorParserConfig qdpConfig = new QueryDescriptorParser.QueryDescriptorParserConfig();
				qdpConfig.tableSchemaSeparator = null;
				QueryDescriptorParser qdp = new QueryDescriptorParser(version, qdpConfig);
				qdp.parse(topics, columns, dataTypes, consumerGroupAlias, scales, precisions);

				for (TableDesc topic : qdp.tables.values()) {
					if (this.type == QueryType.produce) {
						TopicDescriptor td = new TopicDescriptor();
						td.topicName = topic.name;
						produceDescriptor.topicDescriptor = td;
						// only the last topic is kept for producing
					} else if (this.type == QueryType.consume) {
						consumeDescriptor.topics.add(topic.name);
						consumeDescriptor.consumerGroupAlias = consumerGroupAlias;
					}
				}

				int i = 0;
				for (ColumnDesc columnDesc : qdp.columnsList) {
					Column column = new Column();
					column.position = i++;
					column.alias = columnDesc.alias;
					column.name = columnDesc.name;
					column.dataType = columnDesc.datatype;
					// Columns named h_* are sent as record headers, not as key or value.
					if (columnDesc.name.startsWith("h_")) {
						column.type = ColumnType.header;
					} else {
						column.type = ColumnType.data;
					}
					if ("decimal".equals(columnDesc.datatype) || "numeric".equals(columnDesc.datatype)) {
						column.scale = columnDesc.scale;
						column.precision = columnDesc.precision;
					}
					descriptor.columns.add(column);
					// The map is keyed by alias, so column.data.<alias> constants are found by
					// alias. A repeated alias keeps the last column.
					descriptor.mapColumns.put(column.alias, column);
				}
			}
			if (this.type == QueryType.consume) {
				String readTimeout = prop.getProperty("read.timeout");
				// The defaults of 1000 and -1 stay when these keys are absent. A non-numeric value
				// is wrapped by the catch.
				if (readTimeout != null) consumeDescriptor.readTimeout = Long.valueOf(readTimeout);
				String readMaxPollCalls = prop.getProperty("read.max.poll.calls");
				if (readMaxPollCalls != null) consumeDescriptor.readMaxPollCalls = Long.valueOf(readMaxPollCalls);
				String partitions = prop.getProperty("partitions");
				int i = 0;
				if (partitions != null && !partitions.isEmpty()) {
					// Comma-separated groups match topics by index, and the numbers within a group
					// are space-separated. Topics A,B with partitions=0 1,2 give and B-2.
					// More groups than topics ends in an index error that the catch wraps.
					for (String partition : partitions.trim().split(",")) {
						String topic = consumeDescriptor.topics.get(i++);
						for (String _par : partition.trim().split(" ")) {
							consumeDescriptor.partitions.add(new TopicPartition(topic, Integer.valueOf(_par.trim())));
						}
					}
				}
			} else if (this.type == QueryType.produce) {
				String binds = prop.getProperty("binds");
				if (binds != null) {
					// Entries line up with the columns in order, and each "?" records its column's
					// 1-based position. For binds=?,x,? the list is [1, 3], so JDBC parameter 2
					// writes column 3.
					String[] bindsArray = binds.split(",");
					for (int i = 0; i < bindsArray.length; i++) {
						String string = bindsArray[i];
						if (string.contentEquals("?")) {
							// bind positions are 1-based
							produceDescriptor.bindPositions.add(i + 1);
						}
					}
				}

				List<Parameter> parameters = new ArrayList<Parameter>();
				// Parameter metadata lists every column, constant or bound, in column order.
				for (Column column : produceDescriptor.columns) {
					parameters.add(column.toParameter());
					TopicDescriptor td = produceDescriptor.topicDescriptor;
					// The role comes from the exact column name. Other names without h_ have no
					// part in the record.
					if (column.name.equals("value")) {
						td.valueColumn = column;
					} else if (column.name.equals("key")) {
						td.keyColumn = column;
					} else if (column.name.equals("p_partition")) {
						td.partitionColumn = column;
					} else if (column.name.equals("p_topic")) {
						td.topicColumn = column;
					} else if (column.name.startsWith("h_")) {

					}
				}
				setMetadata(new ParameterMetaDataImpl(parameters));

				// Only the value column is mandatory; key, p_partition and p_topic are optional.
				if (produceDescriptor.topicDescriptor.valueColumn == null) {
					throw new SQLException(Messages.getString("KafkaPreparedStatement.6")); //$NON-NLS-1$
				}

				writer = new Writer();
				writer.produceDescriptor = produceDescriptor;

				int i = 0;
				for (Entry<?, ?> entry : prop.entrySet()) {
					if (entry.getKey().toString().startsWith("column.data.")) {
						String alias = entry.getKey().toString().substring("column.data.".length());
						// The alias must be a declared column alias. Otherwise col is null, and
						// the resulting exception is wrapped by the catch below.
						Column col = descriptor.mapColumns.get(alias);
						byte[] b = writer.parse(null, (String) entry.getValue(), col.scale, col.precision);
						writer._setValue(col.position + 1, b);
						i++;
					}
				}

				// Every column needs exactly one source, either a constant or a "?" bind. With 3
				// columns, 1 constant plus 2 binds passes, 1 plus 1 fails here, and 2 plus 2 fails
				// at the next check.
				if (i + produceDescriptor.bindPositions.size() < produceDescriptor.columns.size()) {
					throw new SQLException(Messages.getString("KafkaPreparedStatement.7")); //$NON-NLS-1$
				}

				if (i + produceDescriptor.bindPositions.size() > produceDescriptor.columns.size()) {
					throw new SQLException(Messages.getString("KafkaPreparedStatement.8")); //$NON-NLS-1$
				}

				writer.copyDefaultValues();
			}
		} catch (Exception e) {
			// SQLExceptions raised above pass through unchanged, and any other exception is
			// wrapped with its cause.
			if (e instanceof SQLException) {
				throw (SQLException) e;
			} else {
				throw new SQLException(Messages.getString("KafkaPreparedStatement.9"), e); //$NON-NLS-1$
			}
		}
	}

	enum QueryType {
		consume, produce, commit, rollback;
	}

	static class CommonDescriptor {
		Properties prop;
		List<Column> columns = new ArrayList<Column>();
		Map<String, Column> mapColumns = new HashMap<String, Column>();
	}

	static class ConsumeDescriptor extends CommonDescriptor {
		public String consumerGroupAlias;
		public long readMaxPollCalls = -1;
		public long readTimeout = 1000L;

		List<TopicPartition> partitions = new ArrayList<TopicPartition>();
		List<String> topics = new ArrayList<String>();

	}

	static class ProduceDescriptor extends CommonDescriptor {
		TopicDescriptor topicDescriptor;
		List<Integer> bindPositions = new ArrayList<Integer>();
	}

	static class TopicDescriptor extends CommonDescriptor {
		public Column topicColumn;
		String topicName;
		Column valueColumn;
		Column keyColumn;
		Column partitionColumn;
	}

	enum ColumnType {
		header, data
	}

	static class Column {

		public int position;
		String name;
		String alias;
		String dataType;
		int scale, precision;
		ColumnType type;

		/**
		 * An unrecognised data type leaves typeName and type unset by this method.
		 */
		Parameter toParameter() {
			Parameter param = new Parameter();
			param.scale = scale;
			param.precision = precision;
			if (dataType.equalsIgnoreCase("string")) { //$NON-NLS-1$
				param.typeName = "LONGVARCHAR";
				param.type = Types.LONGVARCHAR;
			} else if (dataType.equalsIgnoreCase("integer")) { //$NON-NLS-1$
				param.typeName = "INTEGER";
				param.type = Types.INTEGER;
			} else if (dataType.equalsIgnoreCase("float")) { //$NON-NLS-1$
				param.typeName = "FLOAT";
				param.type = Types.FLOAT;
			} else if (dataType.equalsIgnoreCase("double")) { //$NON-NLS-1$
				param.typeName = "DOUBLE";
				param.type = Types.DOUBLE;
			} else if (dataType.equalsIgnoreCase("long")) { //$NON-NLS-1$
				param.typeName = "LONG";
				param.type = Types.BIGINT;
			} else if (dataType.equalsIgnoreCase("short")) { //$NON-NLS-1$
				param.typeName = "SHORT";
				param.type = Types.SMALLINT;
			} else if (dataType.equalsIgnoreCase("boolean")) { //$NON-NLS-1$
				param.typeName = "BOOLEAN";
				param.type = Types.BOOLEAN;
			} else if (dataType.equalsIgnoreCase("date")) { //$NON-NLS-1$
				param.typeName = "DATE";
				param.type = Types.DATE;
			} else if (dataType.equalsIgnoreCase("time")) { //$NON-NLS-1$
				param.typeName = "TIME";
				param.type = Types.TIME;
			} else if (dataType.equalsIgnoreCase("timestamp")) { //$NON-NLS-1$
				param.typeName = "TIMESTAMP";
				param.type = Types.TIMESTAMP;
			} else if (dataType.equalsIgnoreCase("bytes")) { //$NON-NLS-1$
				param.typeName = "LONGVARBINARY";
				param.type = Types.LONGVARBINARY;
			} else if (dataType.equalsIgnoreCase("decimal")) { //$NON-NLS-1$
				param.typeName = "DECIMAL";
				param.type = Types.DECIMAL;
			} else if (dataType.equalsIgnoreCase("numeric")) { //$NON-NLS-1$
				param.typeName = "NUMERIC";
				param.type = Types.NUMERIC;
			}
			return param;
		}
	}

	@Override
	public void setString(int parameterIndex, String x) throws SQLException {
		TopicDescriptor td = produceDescriptor.topicDescriptor;
		// parameterIndex is the 1-based JDBC index among the "?" entries, mapped through
		// bindPositions to a column position. An index past the number of binds throws
		// IndexOutOfBoundsException.
		writer._setValue(produceDescriptor.bindPositions.get(parameterIndex - 1),
				Serdes.String().serializer().serialize(td.topicName, x));
	}

	@Override
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// The null slot makes getValue fall back to the column's constant, if there is one.
		writer._setValue(produceDescriptor.bindPositions.get(parameterIndex - 1), null);
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		TopicDescriptor td = produceDescriptor.topicDescriptor;
		writer._setValue(produceDescriptor.bindPositions.get(parameterIndex - 1),
				Serdes.Integer().serializer().serialize(td.topicName, x));
	}

	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		writer._setValue(produceDescriptor.bindPositions.get(parameterIndex - 1), BooleanSerdes.serialize(x));
	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		TopicDescriptor td = produceDescriptor.topicDescriptor;
		// bind positions are 1-based column positions
		Column col = writer.produceDescriptor.columns.get(produceDescriptor.bindPositions.get(parameterIndex - 1) - 1);
		// An integer column accepts a BigDecimal only without fraction digits. 12.50 (scale 2) is
		// rejected, while 1E+3 (scale -3) is sent as 1000.
		if (col.dataType != null && col.dataType.equalsIgnoreCase("integer")) { //$NON-NLS-1$
			if (x.scale() > 0) {
				throw new SQLException(Messages.getString("KafkaPreparedStatement.10")); //$NON-NLS-1$
			}
			writer._setValue(produceDescriptor.bindPositions.get(parameterIndex - 1),
					Serdes.Integer().serializer().serialize(td.topicName, x.intValue()));
		} else {
			writer._setValue(produceDescriptor.bindPositions.get(parameterIndex - 1),
					BigDecimalSerdes.serialize(x, col.scale, col.precision));
		}
	}

	@Override
	public void setDate(int parameterIndex, Date x) throws SQLException {
		writer._setValue(produceDescriptor.bindPositions.get(parameterIndex - 1), DateSerdes.serialize(x));
	}

	@Override
	public void setTime(int parameterIndex, Time x) throws SQLException {
		writer._setValue(produceDescriptor.bindPositions.get(parameterIndex - 1), TimeSerdes.serialize(x));
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		writer._setValue(produceDescriptor.bindPositions.get(parameterIndex - 1), TimestampSerdes.serialize(x));
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		TopicDescriptor td = produceDescriptor.topicDescriptor;
		writer._setValue(produceDescriptor.bindPositions.get(parameterIndex - 1),
				Serdes.Short().serializer().serialize(td.topicName, x));
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		TopicDescriptor td = produceDescriptor.topicDescriptor;
		writer._setValue(produceDescriptor.bindPositions.get(parameterIndex - 1),
				Serdes.Long().serializer().serialize(td.topicName, x));
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		TopicDescriptor td = produceDescriptor.topicDescriptor;
		writer._setValue(produceDescriptor.bindPositions.get(parameterIndex - 1),
				Serdes.Float().serializer().serialize(td.topicName, x));
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		TopicDescriptor td = produceDescriptor.topicDescriptor;
		writer._setValue(produceDescriptor.bindPositions.get(parameterIndex - 1),
				Serdes.Double().serializer().serialize(td.topicName, x));
	}

	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		writer._setValue(produceDescriptor.bindPositions.get(parameterIndex - 1), x);
	}

	@Override
	public void clearParameters() throws SQLException {
		if (writer != null) {
			writer.clearParameters();
		}
	}

	class Writer {

		List<byte[][]> records = new ArrayList<byte[][]>();
		byte[][] parameters = new byte[0][];
		ProduceDescriptor produceDescriptor;
		byte[][] defaultValues = new byte[0][];
		ProducerWrapper producerWrapper;

		/**
		 * Positions here are 1-based, while Column.position and getValue are 0-based, so callers
		 * pass position + 1. The array grows on demand: at length 0, position 3 copies it to
		 * length 3 and fills index 2.
		 */
		private void _setValue(int position, byte[] value) {
			if (position > parameters.length) {
				parameters = Arrays.copyOf(parameters, position);
			}
			parameters[position - 1] = value;
		}

		public void copyDefaultValues() {
			// Constants from column.data.* become the defaults read by getValue. clearParameters
			// allocates a new array, so later binds never write into defaultValues.
			defaultValues = parameters;
			clearParameters();
		}

		public void addBatch() {
			// The row array is queued as it is, and clearParameters then swaps in a fresh one, so
			// later set calls cannot change a queued row.
			records.add(parameters);
			clearParameters();
		}

		public void clearParameters() {
			parameters = new byte[parameters.length][];
		}

		private void _executeProduce() throws SQLException {
			_executeProduce(parameters);
		}

		private int[] _executeBatch() throws SQLException {
			// Each row counts as 1 update. records is cleared only after every row was sent
			// without an exception.
			int[] ret = new int[records.size()];
			int i = 0;
			for (byte[][] parameters : records) {
				ret[i++] = 1;
				_executeProduce(parameters);
			}
			records.clear();
			return ret;
		}

		private void _executeProduce(byte[][] parameters) throws SQLException {
			if (producerWrapper == null) {
				Properties prop = new Properties();
				// Later putAll calls win, so descriptor properties override connection properties.
				// The serializers are forced to byte arrays because every slot already holds
				// serialized bytes.
				prop.putAll(connection.getProperties());
				prop.putAll(produceDescriptor.prop);
				prop.put("key.serializer", //$NON-NLS-1$
						"org.apache.kafka.common.serialization.ByteArraySerializer"); //$NON-NLS-1$
				prop.put("value.serializer", //$NON-NLS-1$
						"org.apache.kafka.common.serialization.ByteArraySerializer"); //$NON-NLS-1$
				// Kafka resolves configured class names through the thread context class loader,
				// so that loader is set to the driver's while the producer is built.
				ClassLoader cl = Thread.currentThread().getContextClassLoader();
				Thread.currentThread().setContextClassLoader(connection.getClass().getClassLoader());
				try {
					producerWrapper = connection.createProducer(prop);
				} finally {
					Thread.currentThread().setContextClassLoader(cl);
				}
			}

			// A transactional producer begins one transaction on its first use, and the flag stops
			// later sends from beginning another.
			if (producerWrapper.transactional && !producerWrapper.openedTransaction) {
				producerWrapper.producer.beginTransaction();
				producerWrapper.openedTransaction = true;
			}

			TopicDescriptor ts = produceDescriptor.topicDescriptor;
			byte[] value = getValue(parameters, ts.valueColumn.position);
			byte[] key = null;
			if (ts.keyColumn != null) {
				key = getValue(parameters, ts.keyColumn.position);
			}
			if (value != null) {
				String topic = null;
				// A null p_topic slot falls back to the descriptor topic, so this column overrides
				// the topic row by row.
				if (ts.topicColumn != null) {
					byte[] _value = getValue(parameters, ts.topicColumn.position);
					if (_value != null) {
						topic = Serdes.String().deserializer().deserialize(null, _value);
					} else {
						topic = ts.topicName;
					}
				} else {
					topic = ts.topicName;
				}

				Integer partitionValue = null;
				if (ts.partitionColumn != null) {
					byte[] _value = getValue(parameters, ts.partitionColumn.position);
					if (_value != null) {
						partitionValue = Serdes.Integer().deserializer().deserialize(null, _value);
					}
				}
				// A null partition leaves the choice to the producer's partitioner, and the null
				// timestamp lets the producer set the time.
				ProducerRecord<byte[], byte[]> producerecord = new ProducerRecord<byte[], byte[]>(topic, partitionValue,
						null, key, value);

				// set header
				for (Column column : produceDescriptor.columns) {
					if (column.type == ColumnType.header) {
						byte[] val = getValue(parameters, column.position);
						if (val != null) {
							// The header name drops the h_ prefix, so h_source becomes source.
							// Headers with neither a bound nor a default value are skipped.
							producerecord.headers().add(column.name.substring(2), val);
						}
					}
				}
				Future<RecordMetadata> future = producerWrapper.producer.send(producerecord);
				// The broker's result is awaited only in synchronous mode, where a failed send
				// surfaces as an SQLException from this call.
				if (producerWrapper.synchronousSending) {
					try {
						future.get();
					} catch (ExecutionException e) {
						throw new SQLException(e);
					} catch (InterruptedException e) {
						throw new SQLException(e);
					}
				}
			} else {
				throw new SQLException();
			}
		}

		/**
		 * position is 0-based. A slot that is null, or past the end of the row, falls back to the
		 * constant in defaultValues, so a column with a column.data constant is still sent after
		 * setNull.
		 */
		private byte[] getValue(byte[][] parameters, int position) {
			byte[] _value = position < parameters.length ? parameters[position] : null;
			if (_value == null && position < defaultValues.length) {
				_value = defaultValues[position];
			}
			return _value;
		}

		/**
		 * SimpleDateFormat is not thread-safe, so each Writer keeps its own instances.
		 */
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS"); //$NON-NLS-1$

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$

		public byte[] parse(String topic, String value, int scale, int precision) throws SQLException {
			// Constants carry a type prefix, case-sensitive except for decimal, numeric and float.
			// timestamp takes epoch milliseconds, time uses HH:mm:ss.SSS and date uses yyyy-MM-dd.
			if (value.startsWith("base64Binary:")) {
				return DatatypeConverter.parseBase64Binary(value.substring("base64Binary:".length()));
			} else if (value.startsWith("string:")) {
				return Serdes.String().serializer().serialize(topic, value.substring("string:".length()));
			} else if (value.startsWith("integer:")) {
				return Serdes.Integer().serializer().serialize(topic, Integer.valueOf(value.substring("integer:".length())));
			} else if (value.startsWith("boolean:")) {
				return BooleanSerdes.serialize(Boolean.valueOf(value.substring("boolean:".length())));
			} else if (value.startsWith("double:")) {
				return Serdes.Double().serializer().serialize(topic, Double.valueOf(value.substring("double:".length())));
			} else if (value.startsWith("short:")) {
				return Serdes.Short().serializer().serialize(topic, Short.valueOf(value.substring("short:".length())));
			} else if (value.startsWith("time:")) {
				try {
					return TimeSerdes.serialize(new Time(timeFormat.parse(value.substring("time:".length())).getTime()));
				} catch (ParseException e) {
					throw new SQLException(Messages.getString("KafkaPreparedStatement.11")); //$NON-NLS-1$
				}
			} else if (value.startsWith("timestamp:")) {
				return TimestampSerdes.serialize(new Timestamp(Long.valueOf(value.substring("timestamp:".length()))));
			} else if (value.startsWith("date:")) {
				try {
					return DateSerdes.serialize(new Date(dateFormat.parse(value.substring("date:".length())).getTime()));
				} catch (ParseException e) {
					throw new SQLException(Messages.getString("KafkaPreparedStatement.12")); //$NON-NLS-1$
				}
			} else if (value.startsWith("long:")) {
				return Serdes.Long().serializer().serialize(topic, Long.valueOf(value.substring("long:".length())));
			} else if (value.toLowerCase().startsWith("decimal:") || value.toLowerCase().startsWith("numeric:")) {
				// "decimal:" and "numeric:" have the same length, so one substring serves both.
				BigDecimal bd = new BigDecimal(value.substring("decimal:".length()));
				return BigDecimalSerdes.serialize(bd, scale, precision);
			} else if (value.toLowerCase().startsWith("float:")) {
				return Serdes.Float().serializer().serialize(topic, Float.valueOf(value.substring("float:".length())));
			} else {
				// A value containing a colon has an unknown prefix and one without has no prefix,
				// and each case gets its own message.
				if (value.contains(":")) {
					throw new SQLException(Messages.getString("KafkaPreparedStatement.13") + value //$NON-NLS-1$
							+ Messages.getString("KafkaPreparedStatement.14")); //$NON-NLS-1$
					
				}
				throw new SQLException(Messages.getString("KafkaPreparedStatement.15") + value //$NON-NLS-1$
						+ Messages.getString("KafkaPreparedStatement.16")); //$NON-NLS-1$
			}
		}

	}

	@Override
	public void close() throws SQLException {
		synchronized (this) {
			if (rs != null) {
				rs.close();
				rs = null;
			}
			// The connection's consumers and producers are cleared only in auto-commit mode.
			if (connection.getAutoCommit()) {
				connection.clearConsumersAndProducers();
			}
			if (writer != null) {
				writer = null;
			}
			super.close();
		}
	}

	@Override
	public ResultSet getResultSet() throws SQLException {
		return rs;
	}

}
