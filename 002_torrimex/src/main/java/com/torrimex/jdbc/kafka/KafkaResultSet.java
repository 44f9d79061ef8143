/*
 * Turns the records of one consume into a forward-only, read-only JDBC result. setQueryResult
 * polls through the connection's consumer and keeps every record in memory, and next moves a row
 * cursor over them. cell picks a record's raw bytes by the column's name, getObject decodes them
 * by the matching descriptor column's data type, and the typed getters convert getObject's result.
 * Label getters find the index through findColumn and the metadata. Columns and metadata must be
 * set before reading, and entry i of columns must match descriptor column i, since getObject reads
 * both lists at the same index.
 */
package com.torrimex.jdbc.kafka;

import com.torrimex.jdbc.kafka.KafkaPreparedStatement.Column;
import com.torrimex.jdbc.kafka.KafkaPreparedStatement.ConsumeDescriptor;
import com.torrimex.jdbc.kafka.serdes.BigDecimalSerdes;
import com.torrimex.jdbc.kafka.serdes.BooleanSerdes;
import com.torrimex.jdbc.kafka.serdes.DateSerdes;
import com.torrimex.jdbc.kafka.serdes.TimeSerdes;
import com.torrimex.jdbc.kafka.serdes.TimestampSerdes;
import com.torrimex.udriver.jdbc.ResultSetMetaDataImpl;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.serialization.Serdes;

/**
 * The records of a consume, a row a record. Columns key, value, p_topic, p_partition and h_NAME
 * (the last header NAME) come from the record, decoded by the column's data type as produce
 * encodes them; a column without a data type gives the bytes.
 */
public class KafkaResultSet implements ResultSet {

	/**
	 * Column names in select order. Entry i belongs to JDBC column i + 1, and only these names
	 * decide which part of a record is read.
	 */
	private final List<String> columns = new ArrayList<String>();
	/**
	 * Every polled record, in poll order, held in memory for the life of the result set.
	 */
	private final List<ConsumerRecord<byte[], byte[]>> records = new ArrayList<ConsumerRecord<byte[], byte[]>>();
	/**
	 * Set by setQueryResult; getObject reads its columns for data types and scales.
	 */
	private ConsumeDescriptor descriptor;
	private ResultSetMetaDataImpl metadata;
	/**
	 * -1 puts the cursor before the first row, so next must be called before any getter.
	 */
	private int row = -1;
	/**
	 * Set by every cell call, so it reports on the last column read.
	 */
	private boolean wasNull;
	private boolean closed;

	public void addColumn(String name) {
		columns.add(name);
	}

	/**
	 * Used by findColumn and getMetaData; nothing in this class fills it.
	 */
	public void setMetadata(ResultSetMetaDataImpl metadata) {
		this.metadata = metadata;
	}

	/**
	 * Polls read.timeout ms at a time until a poll brings nothing, or read.max.poll.calls polls
	 * were made when that is not -1.
	 */
	public void setQueryResult(KafkaConnection connection, ConsumeDescriptor descriptor) throws SQLException {
		this.descriptor = descriptor;
		try {
			// An aliased consumer may be reused, so a read can continue where an earlier read with
			// the same alias stopped.
			KafkaConsumer<byte[], byte[]> consumer = connection.getConsumer(descriptor);
			// Explicit partitions win over topics. assign reads exactly those partitions with no
			// group rebalancing, while subscribe lets the consumer's group hand out the topics'
			// partitions.
			if (!descriptor.partitions.isEmpty()) {
				consumer.assign(descriptor.partitions);
			} else {
				consumer.subscribe(descriptor.topics);
			}
			// With readMaxPollCalls 3, calls runs 0, 1, 2, so at most three polls are made. With
			// -1 only an empty poll ends the loop. With 0 no poll is made and the result has no
			// rows.
			for (long calls = 0; descriptor.readMaxPollCalls == -1 || calls < descriptor.readMaxPollCalls; calls++) {
				ConsumerRecords<byte[], byte[]> polled = consumer.poll(Duration.ofMillis(descriptor.readTimeout));
				// An empty poll ends the read, so data that takes longer than readTimeout ms to
				// arrive is not read.
				if (polled.isEmpty()) {
					break;
				}
				// The records of all partitions in the poll are appended in the order
				// ConsumerRecords iterates them.
				polled.forEach(records::add);
			}
		} catch (RuntimeException e) {
			// Kafka failures during subscribe, assign or poll surface as SQLException; records
			// polled before the failure stay in the list.
			throw new SQLException(e);
		}
	}

	/**
	 * The cursor check throws before the first next and after the last row. The column index is
	 * 1-based, so 0 or one past the last column fails in List.get with IndexOutOfBoundsException
	 * rather than SQLException.
	 */
	private byte[] cell(int columnIndex) throws SQLException {
		if (row < 0 || row >= records.size()) {
			throw new SQLException("No current row"); //$NON-NLS-1$
		}
		ConsumerRecord<byte[], byte[]> record = records.get(row);
		String name = columns.get(columnIndex - 1);
		byte[] data = null;
		if (name.equals("key")) { //$NON-NLS-1$
			data = record.key();
		} else if (name.equals("value")) { //$NON-NLS-1$
			data = record.value();
		} else if (name.equals("p_topic")) { //$NON-NLS-1$
			// The topic is encoded as String bytes, so a column typed string decodes it back to
			// the topic name.
			data = Serdes.String().serializer().serialize(null, record.topic());
		} else if (name.equals("p_partition")) { //$NON-NLS-1$
			// The partition becomes four big-endian bytes, e.g. 3 gives 00 00 00 03, which an
			// integer column decodes back to 3.
			data = Serdes.Integer().serializer().serialize(null, record.partition());
		} else if (name.startsWith("h_")) { //$NON-NLS-1$
			// For h_color the header color is read. When a record holds it more than once the last
			// one wins, and when it is absent the cell is null.
			Header header = record.headers().lastHeader(name.substring(2));
			data = header == null ? null : header.value();
		}
		// Null is judged on the raw bytes, before any decoding.
		wasNull = data == null;
		return data;
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException {
		byte[] data = cell(columnIndex);
		// Taken at the same index as columns, so both lists must stay aligned.
		Column column = descriptor.columns.get(columnIndex - 1);
		// Null stays null whatever the type, and a column with no data type gives its bytes
		// unchanged.
		if (data == null || column.dataType == null) {
			return data;
		}
		// Lower-cased, so INTEGER and integer decode alike; any type not listed falls to the
		// default and gives the bytes.
		switch (column.dataType.toLowerCase()) {
		case "string": //$NON-NLS-1$
			return Serdes.String().deserializer().deserialize(null, data);
		case "integer": //$NON-NLS-1$
			return Serdes.Integer().deserializer().deserialize(null, data);
		case "float": //$NON-NLS-1$
			return Serdes.Float().deserializer().deserialize(null, data);
		case "double": //$NON-NLS-1$
			return Serdes.Double().deserializer().deserialize(null, data);
		case "long": //$NON-NLS-1$
			return Serdes.Long().deserializer().deserialize(null, data);
		case "short": //$NON-NLS-1$
			return Serdes.Short().deserializer().deserialize(null, data);
		case "boolean": //$NON-NLS-1$
			return BooleanSerdes.deserialize(data);
		case "date": //$NON-NLS-1$
			return DateSerdes.deserialize(data);
		case "time": //$NON-NLS-1$
			return TimeSerdes.deserialize(data);
		case "timestamp": //$NON-NLS-1$
			return TimestampSerdes.deserialize(data);
		case "decimal": //$NON-NLS-1$
		// decimal and numeric share one decoding, which uses the column's scale.
		case "numeric": //$NON-NLS-1$
			return BigDecimalSerdes.deserialize(data, column.scale);
		default:
			return data;
		}
	}

	private Number getNumber(int columnIndex) throws SQLException {
		Object value = getObject(columnIndex);
		// SQL NULL becomes 0, so getInt on a null cell returns 0 with wasNull true. A value that
		// isn't a Number, such as a string column or raw bytes, fails the cast with
		// ClassCastException.
		return value == null ? 0 : (Number) value;
	}

	@Override
	public boolean next() throws SQLException {
		// Pre-increment: with two records, next returns true at rows 0 and 1 and false at 2. Each
		// further call moves row on, and cell then refuses every read.
		return ++row < records.size();
	}

	@Override
	public boolean wasNull() throws SQLException {
		return wasNull;
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException {
		// Checks columns 1 to size against both the label and the name in the metadata, ignoring
		// case, and returns the first match. With duplicate names the first wins, and no match
		// throws with the label as its message.
		for (int i = 1; i <= columns.size(); i++) {
			if (columnLabel.equalsIgnoreCase(metadata.getColumnLabel(i)) || columnLabel.equalsIgnoreCase(metadata.getColumnName(i))) {
				return i;
			}
		}
		throw new SQLException(columnLabel);
	}

	@Override
	public String getString(int columnIndex) throws SQLException {
		Object value = getObject(columnIndex);
		// Raw bytes are read as UTF-8, and decoded values use toString, e.g. an Integer 7 gives
		// "7".
		return value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value == null ? null : value.toString();
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		// Narrowed through Number, so a long column read with getInt keeps only the low 32 bits.
		return getNumber(columnIndex).intValue();
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		return getNumber(columnIndex).longValue();
	}

	@Override
	public short getShort(int columnIndex) throws SQLException {
		return getNumber(columnIndex).shortValue();
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		return getNumber(columnIndex).floatValue();
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		return getNumber(columnIndex).doubleValue();
	}

	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		// True only for a Boolean.TRUE value; null, false and non-Boolean values all give false.
		return Boolean.TRUE.equals(getObject(columnIndex));
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		Object value = getObject(columnIndex);
		// Other values go through their text, e.g. a Double 1.5 becomes the BigDecimal 1.5.
		return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
	}

	@Override
	public Date getDate(int columnIndex) throws SQLException {
		// A plain cast that works only when the column's data type decodes to a Date, and throws
		// ClassCastException otherwise.
		return (Date) getObject(columnIndex);
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException {
		return (Time) getObject(columnIndex);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return (Timestamp) getObject(columnIndex);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		// Bypasses the data type: an integer column gives its four bytes, not a decoded number.
		return cell(columnIndex);
	}

	@Override
	public Object getObject(String columnLabel) throws SQLException {
		// Label getters all resolve the index through findColumn, so the metadata must be set
		// before calling them.
		return getObject(findColumn(columnLabel));
	}

	@Override
	public String getString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	@Override
	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	@Override
	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	@Override
	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	@Override
	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	@Override
	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	@Override
	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		// Returns the metadata as given, or null if setMetadata was never called.
		return metadata;
	}

	@Override
	public void close() throws SQLException {
		// Only sets the flag; the records stay, and the getters don't check it.
		closed = true;
	}

	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}

	/**
	 * A new exception per call.
	 */
	private static SQLFeatureNotSupportedException unsupported() {
		return new SQLFeatureNotSupportedException();
	}

	/**
	 * Everything below throws. The result is read-only and forward-only, so updates, other cursor
	 * moves and the rest of the ResultSet API are not served.
	 */
	public void updateBytes(int a, byte[] b) throws SQLException { throw unsupported(); }
	public void updateBytes(String a, byte[] b) throws SQLException { throw unsupported(); }
	public byte getByte(String a) throws SQLException { throw unsupported(); }
	public byte getByte(int a) throws SQLException { throw unsupported(); }
	/**
	 * The cursor moves only through next; first, last, previous, absolute and relative can't
	 * reposition or rewind it.
	 */
	public boolean last() throws SQLException { throw unsupported(); }
	public boolean first() throws SQLException { throw unsupported(); }
	public int getType() throws SQLException { throw unsupported(); }
	public Object getObject(String a, Map<String, Class<?>> b) throws SQLException { throw unsupported(); }
	public <T> T getObject(String a, Class<T> b) throws SQLException { throw unsupported(); }
	public Object getObject(int a, Map<String, Class<?>> b) throws SQLException { throw unsupported(); }
	public <T> T getObject(int a, Class<T> b) throws SQLException { throw unsupported(); }
	public Ref getRef(String a) throws SQLException { throw unsupported(); }
	public Ref getRef(int a) throws SQLException { throw unsupported(); }
	public boolean previous() throws SQLException { throw unsupported(); }
	public Array getArray(int a) throws SQLException { throw unsupported(); }
	public Array getArray(String a) throws SQLException { throw unsupported(); }
	public boolean absolute(int a) throws SQLException { throw unsupported(); }
	/**
	 * The Calendar variants throw, so dates and times come only as DateSerdes, TimeSerdes and
	 * TimestampSerdes decode them.
	 */
	public Timestamp getTimestamp(String a, Calendar b) throws SQLException { throw unsupported(); }
	public Timestamp getTimestamp(int a, Calendar b) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(int a, int b) throws SQLException { throw unsupported(); }
	public BigDecimal getBigDecimal(String a, int b) throws SQLException { throw unsupported(); }
	public Time getTime(String a, Calendar b) throws SQLException { throw unsupported(); }
	public Time getTime(int a, Calendar b) throws SQLException { throw unsupported(); }
	public void updateTime(int a, Time b) throws SQLException { throw unsupported(); }
	public void updateTime(String a, Time b) throws SQLException { throw unsupported(); }
	public Date getDate(String a, Calendar b) throws SQLException { throw unsupported(); }
	public Date getDate(int a, Calendar b) throws SQLException { throw unsupported(); }
	public URL getURL(int a) throws SQLException { throw unsupported(); }
	public URL getURL(String a) throws SQLException { throw unsupported(); }
	public boolean relative(int a) throws SQLException { throw unsupported(); }
	/**
	 * Stream and reader getters throw; a cell's content is reachable through getBytes or
	 * getString.
	 */
	public InputStream getAsciiStream(String a) throws SQLException { throw unsupported(); }
	public InputStream getAsciiStream(int a) throws SQLException { throw unsupported(); }
	public InputStream getUnicodeStream(int a) throws SQLException { throw unsupported(); }
	public InputStream getUnicodeStream(String a) throws SQLException { throw unsupported(); }
	public InputStream getBinaryStream(String a) throws SQLException { throw unsupported(); }
	public InputStream getBinaryStream(int a) throws SQLException { throw unsupported(); }
	public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
	public void clearWarnings() throws SQLException { throw unsupported(); }
	public String getCursorName() throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(int a) throws SQLException { throw unsupported(); }
	public Reader getCharacterStream(String a) throws SQLException { throw unsupported(); }
	public boolean isBeforeFirst() throws SQLException { throw unsupported(); }
	public boolean isAfterLast() throws SQLException { throw unsupported(); }
	public boolean isFirst() throws SQLException { throw unsupported(); }
	public boolean isLast() throws SQLException { throw unsupported(); }
	public void beforeFirst() throws SQLException { throw unsupported(); }
	public void afterLast() throws SQLException { throw unsupported(); }
	public int getRow() throws SQLException { throw unsupported(); }
	public void setFetchDirection(int a) throws SQLException { throw unsupported(); }
	public int getFetchDirection() throws SQLException { throw unsupported(); }
	public void setFetchSize(int a) throws SQLException { throw unsupported(); }
	public int getFetchSize() throws SQLException { throw unsupported(); }
	public int getConcurrency() throws SQLException { throw unsupported(); }
	public boolean rowUpdated() throws SQLException { throw unsupported(); }
	public boolean rowInserted() throws SQLException { throw unsupported(); }
	public boolean rowDeleted() throws SQLException { throw unsupported(); }
	public void updateNull(int a) throws SQLException { throw unsupported(); }
	public void updateNull(String a) throws SQLException { throw unsupported(); }
	public void updateBoolean(int a, boolean b) throws SQLException { throw unsupported(); }
	public void updateBoolean(String a, boolean b) throws SQLException { throw unsupported(); }
	public void updateByte(int a, byte b) throws SQLException { throw unsupported(); }
	public void updateByte(String a, byte b) throws SQLException { throw unsupported(); }
	public void updateShort(int a, short b) throws SQLException { throw unsupported(); }
	public void updateShort(String a, short b) throws SQLException { throw unsupported(); }
	public void updateInt(int a, int b) throws SQLException { throw unsupported(); }
	public void updateInt(String a, int b) throws SQLException { throw unsupported(); }
	public void updateLong(String a, long b) throws SQLException { throw unsupported(); }
	public void updateLong(int a, long b) throws SQLException { throw unsupported(); }
	public void updateFloat(int a, float b) throws SQLException { throw unsupported(); }
	public void updateFloat(String a, float b) throws SQLException { throw unsupported(); }
	public void updateDouble(int a, double b) throws SQLException { throw unsupported(); }
	public void updateDouble(String a, double b) throws SQLException { throw unsupported(); }
	public void updateBigDecimal(String a, BigDecimal b) throws SQLException { throw unsupported(); }
	public void updateBigDecimal(int a, BigDecimal b) throws SQLException { throw unsupported(); }
	public void updateString(String a, String b) throws SQLException { throw unsupported(); }
	public void updateString(int a, String b) throws SQLException { throw unsupported(); }
	public void updateDate(String a, Date b) throws SQLException { throw unsupported(); }
	public void updateDate(int a, Date b) throws SQLException { throw unsupported(); }
	public void updateTimestamp(String a, Timestamp b) throws SQLException { throw unsupported(); }
	public void updateTimestamp(int a, Timestamp b) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateAsciiStream(String a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a, InputStream b, int c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateBinaryStream(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a, Reader b) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(String a, Reader b, int c) throws SQLException { throw unsupported(); }
	public void updateCharacterStream(int a, Reader b, int c) throws SQLException { throw unsupported(); }
	public void updateObject(String a, Object b, int c) throws SQLException { throw unsupported(); }
	public void updateObject(int a, Object b) throws SQLException { throw unsupported(); }
	public void updateObject(int a, Object b, int c) throws SQLException { throw unsupported(); }
	public void updateObject(String a, Object b) throws SQLException { throw unsupported(); }
	public void insertRow() throws SQLException { throw unsupported(); }
	public void updateRow() throws SQLException { throw unsupported(); }
	public void deleteRow() throws SQLException { throw unsupported(); }
	public void refreshRow() throws SQLException { throw unsupported(); }
	public void cancelRowUpdates() throws SQLException { throw unsupported(); }
	public void moveToInsertRow() throws SQLException { throw unsupported(); }
	public void moveToCurrentRow() throws SQLException { throw unsupported(); }
	/**
	 * The result set keeps no statement, so getStatement throws.
	 */
	public Statement getStatement() throws SQLException { throw unsupported(); }
	public Blob getBlob(String a) throws SQLException { throw unsupported(); }
	public Blob getBlob(int a) throws SQLException { throw unsupported(); }
	public Clob getClob(int a) throws SQLException { throw unsupported(); }
	public Clob getClob(String a) throws SQLException { throw unsupported(); }
	public void updateRef(int a, Ref b) throws SQLException { throw unsupported(); }
	public void updateRef(String a, Ref b) throws SQLException { throw unsupported(); }
	public void updateBlob(String a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateBlob(String a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateBlob(int a, InputStream b) throws SQLException { throw unsupported(); }
	public void updateBlob(int a, InputStream b, long c) throws SQLException { throw unsupported(); }
	public void updateBlob(String a, Blob b) throws SQLException { throw unsupported(); }
	public void updateBlob(int a, Blob b) throws SQLException { throw unsupported(); }
	public void updateClob(String a, Clob b) throws SQLException { throw unsupported(); }
	public void updateClob(int a, Clob b) throws SQLException { throw unsupported(); }
	public void updateClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateClob(int a, Reader b) throws SQLException { throw unsupported(); }
	public void updateClob(String a, Reader b) throws SQLException { throw unsupported(); }
	public void updateClob(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateArray(int a, Array b) throws SQLException { throw unsupported(); }
	public void updateArray(String a, Array b) throws SQLException { throw unsupported(); }
	public RowId getRowId(String a) throws SQLException { throw unsupported(); }
	public RowId getRowId(int a) throws SQLException { throw unsupported(); }
	public void updateRowId(int a, RowId b) throws SQLException { throw unsupported(); }
	public void updateRowId(String a, RowId b) throws SQLException { throw unsupported(); }
	public int getHoldability() throws SQLException { throw unsupported(); }
	public void updateNString(String a, String b) throws SQLException { throw unsupported(); }
	public void updateNString(int a, String b) throws SQLException { throw unsupported(); }
	public void updateNClob(String a, Reader b) throws SQLException { throw unsupported(); }
	public void updateNClob(int a, Reader b) throws SQLException { throw unsupported(); }
	public void updateNClob(int a, NClob b) throws SQLException { throw unsupported(); }
	public void updateNClob(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateNClob(String a, NClob b) throws SQLException { throw unsupported(); }
	public void updateNClob(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	public NClob getNClob(int a) throws SQLException { throw unsupported(); }
	public NClob getNClob(String a) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(String a) throws SQLException { throw unsupported(); }
	public SQLXML getSQLXML(int a) throws SQLException { throw unsupported(); }
	public void updateSQLXML(String a, SQLXML b) throws SQLException { throw unsupported(); }
	public void updateSQLXML(int a, SQLXML b) throws SQLException { throw unsupported(); }
	public String getNString(String a) throws SQLException { throw unsupported(); }
	public String getNString(int a) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(int a) throws SQLException { throw unsupported(); }
	public Reader getNCharacterStream(String a) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(int a, Reader b) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(String a, Reader b) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(String a, Reader b, long c) throws SQLException { throw unsupported(); }
	public void updateNCharacterStream(int a, Reader b, long c) throws SQLException { throw unsupported(); }
	/**
	 * unwrap and isWrapperFor throw as well, so the records and consumer can't be reached by
	 * unwrapping.
	 */
	public <T> T unwrap(Class<T> a) throws SQLException { throw unsupported(); }
	public boolean isWrapperFor(Class<?> a) throws SQLException { throw unsupported(); }
}
