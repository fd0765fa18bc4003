/*
 * Builds and parses the 48-byte SNTP packet used to ask a time server for the time. The
 * no-argument constructor makes a client request stamped with the current time. toByteArray packs
 * the version, mode and two timestamps into big-endian fields, and the byte-array constructor
 * reads the server's reference and transmit timestamps back. timestampToString then turns a
 * timestamp into the controller's date text.
 */
package com.quadefen.configcenter.informationData.wizarddata;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * SNTP 消息(RFC 2030)：48 字节，时间戳为 1900-01-01 起的秒数(带小数)
 */
public class NtpMessage {
	/** 1900 年到 1970 年的秒数 */
	private static final double OFFSET_1900 = 2208988800.0;

	public byte version = 3;
	/** 3 = client, 4 = server */
	public byte mode = 0;
	public double referenceTimestamp = 0;
	public double transmitTimestamp = 0;

	/** 客户端请求，发送时间为当前时间 */
	public NtpMessage() {
		this.mode = 3;
		this.transmitTimestamp = System.currentTimeMillis() / 1000.0 + OFFSET_1900;
	}

	/** 解析服务器返回的数据 */
	public NtpMessage(byte[] array) {
		referenceTimestamp = readTimestamp(array, 16);
		transmitTimestamp = readTimestamp(array, 40);
	}

	public byte[] toByteArray() {
		byte[] p = new byte[48];
		// In the first byte the leap-indicator bits stay 0, the version goes in bits 3-5 and the
		// mode in bits 0-2, so version 3 with mode 3 gives 0x1B.
		p[0] = (byte) (version << 3 | mode);
		writeTimestamp(p, 16, referenceTimestamp);
		writeTimestamp(p, 40, transmitTimestamp);
		return p;
	}

	private static long readUnsigned(byte[] array, int pointer) {
		long value = 0;
		for (int i = 0; i < 4; i++) {
			// Masking with 0xff undoes Java's signed bytes, so the four bytes form an unsigned
			// 32-bit value in a long; bytes 80 00 00 00 give 2147483648, not a negative number.
			value = (value << 8) | (array[pointer + i] & 0xff);
		}
		return value;
	}

	private static void writeUnsigned(byte[] array, int pointer, long value) {
		for (int i = 3; i >= 0; i--) {
			array[pointer + i] = (byte) value;
			value >>= 8;
		}
	}

	private static double readTimestamp(byte[] array, int pointer) {
		// The second word counts units of 2^-32 second, so a fraction word of 0x80000000 adds 0.5.
		return readUnsigned(array, pointer) + readUnsigned(array, pointer + 4) / 4294967296.0;
	}

	private static void writeTimestamp(byte[] array, int pointer, double timestamp) {
		long seconds = (long) timestamp;
		writeUnsigned(array, pointer, seconds);
		writeUnsigned(array, pointer + 4, (long) ((timestamp - seconds) * 4294967296.0));
	}

	/**
	 * 时间戳转成控制器 "set controller date" 的格式：yyyyMMdd HHmmss gmt=+0 (UTC)
	 */
	public static String timestampToString(double timestamp) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Subtracting OFFSET_1900 turns NTP seconds into Unix seconds before they are scaled to
		// milliseconds, so 2208988800.0 prints as "19700101 000000 gmt=+0".
		return format.format(new Date((long) ((timestamp - OFFSET_1900) * 1000))) + " gmt=+0";
	}
}
