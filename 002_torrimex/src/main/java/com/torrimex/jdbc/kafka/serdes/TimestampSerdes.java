/*
 * Converts timestamps to and from eight big-endian bytes of epoch milliseconds through Kafka's
 * long serde; nanoseconds finer than a millisecond do not survive the round trip.
 */
package com.torrimex.jdbc.kafka.serdes;

import java.sql.Timestamp;

import org.apache.kafka.common.serialization.Serdes;

/**
 * A timestamp as its epoch milliseconds, written as Kafka's LongSerializer writes them.
 */
public class TimestampSerdes {

	public static byte[] serialize(Timestamp value) {
		return Serdes.Long().serializer().serialize(null, value.getTime());
	}

	public static Timestamp deserialize(byte[] data) {
		return new Timestamp(Serdes.Long().deserializer().deserialize(null, data));
	}
}
