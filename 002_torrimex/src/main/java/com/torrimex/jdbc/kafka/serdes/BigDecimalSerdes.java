/*
 * Round-trips decimals through bytes without storing the scale, so the writer and the reader must
 * pass the same one.
 */
package com.torrimex.jdbc.kafka.serdes;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A decimal as the two's-complement bytes of its unscaled value at the column's scale, as Kafka
 * Connect's Decimal lays it out.
 */
public class BigDecimalSerdes {

	public static byte[] serialize(BigDecimal value, int scale, int precision) {
		// setScale without a rounding mode throws ArithmeticException when digits would be lost;
		// 12.50 at scale 2 gives unscaled 1250, written as the two bytes 0x04 0xE2.
		return value.setScale(scale).unscaledValue().toByteArray();
	}

	public static BigDecimal deserialize(byte[] data, int scale) {
		// Reads the bytes as a signed integer and reapplies the scale: 0x04 0xE2 at scale 2 is
		// 12.50 again, but at scale 3 it would read 1.250.
		return new BigDecimal(new BigInteger(data), scale);
	}
}
