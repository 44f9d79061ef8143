/*
 * Converts SQL dates to and from the eight big-endian bytes of their epoch milliseconds through
 * Kafka's long serde, passing null as the topic.
 */
package com.torrimex.jdbc.kafka.serdes;

import java.sql.Date;

import org.apache.kafka.common.serialization.Serdes;

/**
 * A date as its epoch milliseconds, written as Kafka's LongSerializer writes them.
 */
public class DateSerdes {

	public static byte[] serialize(Date value) {
		return Serdes.Long().serializer().serialize(null, value.getTime());
	}

	public static Date deserialize(byte[] data) {
		return new Date(Serdes.Long().deserializer().deserialize(null, data));
	}
}
