/*
 * Converts SQL times to and from the eight big-endian bytes of their epoch milliseconds through
 * Kafka's long serde; the date part inside those milliseconds travels too.
 */
package com.torrimex.jdbc.kafka.serdes;

import java.sql.Time;

import org.apache.kafka.common.serialization.Serdes;

/**
 * A time as its epoch milliseconds, written as Kafka's LongSerializer writes them.
 */
public class TimeSerdes {

	public static byte[] serialize(Time value) {
		return Serdes.Long().serializer().serialize(null, value.getTime());
	}

	public static Time deserialize(byte[] data) {
		return new Time(Serdes.Long().deserializer().deserialize(null, data));
	}
}
