/*
 * Decoding looks only at the first byte, so any nonzero value reads as true.
 */
package com.torrimex.jdbc.kafka.serdes;

/**
 * A boolean as one byte, 1 or 0.
 */
public class BooleanSerdes {

	public static byte[] serialize(boolean value) {
		return new byte[] { (byte) (value ? 1 : 0) };
	}

	public static boolean deserialize(byte[] data) {
		return data[0] != 0;
	}
}
