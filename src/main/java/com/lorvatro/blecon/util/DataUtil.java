/*
 * Builds the fixed command frames sent to the box and decodes the message body of frames it sends
 * back. Each getWrite method is order with one code and returns a new array, so a caller may
 * change it without affecting later calls. decodeMessage expects a body with the head, the tail
 * and the escape bytes already removed.
 */
package com.lorvatro.blecon.util;

import java.util.Arrays;

/**
 * 饭盒通讯协议
 * <p>
 * App → 饭盒（写入特征 FFE1）：20字节指令帧，与 LSBleService 组的改名帧同一格式：
 * [0][1] = DA DA，[4] = 指令码，[11] = 0x14（帧长20），[18][19] = DE DE，其余字节为 00。
 * 指令码：00 改名（名字字节在 2-3、5-10、12-17，由 LSBleService 组帧），01 心跳，02 清零，
 * 03 标定，04 恢复出厂，1n 第n(1-4)格灯亮并震动，2n 第n格灯亮不震动。
 * <p>
 * 饭盒 → App（通知）：DA DA + 数据体 + DE DE，数据体中的 DA、DC、DE 前各加一个转义字节 DC。
 * 数据体11字节：第3字节为饭盒每帧随机取的 R；其余10字节依次为明文 P[j] 异或 ((R + j) & 0xFF)，j = 0..9：
 * P[0] = 消息长度 n，P[1..8] = 消息（不足补 00），P[9] = (R + P[0] + … + P[8]) & 0xFF 校验。
 * <ul>
 * <li>n = 8：称重，四格重量（克），各为无符号大端16位；</li>
 * <li>n = 1..7：应答，消息为下面某个 *_YES 常量的 ASCII 文本
 * （清零 ZERO_YES，标定 STANDARD_YES，恢复出厂 RESET_YES，改名 CHANGE_NAME_YES，第n格灯 LIGHT_n_YES）；</li>
 * <li>n = 0：饭盒关机，连接终止。</li>
 * </ul>
 * 饭盒对每个心跳回一帧称重。称重为8字节，应答最多7个ASCII字符，两者不会相同。
 */
public class DataUtil {

	public static final String ZERO_YES = "ZERO_OK";
	public static final String STANDARD_YES = "MARK_OK";
	public static final String RESET_YES = "RST_OK";
	public static final String CHANGE_NAME_YES = "NAME_OK";
	public static final String LIGHT_1_YES = "LED1_OK";
	public static final String LIGHT_2_YES = "LED2_OK";
	public static final String LIGHT_3_YES = "LED3_OK";
	public static final String LIGHT_4_YES = "LED4_OK";

	private static byte[] order(int code) {
		// Bytes not set below stay 00, because Java zero-fills new arrays.
		byte[] data = new byte[20];
		data[0] = (byte) 0xda;
		data[1] = (byte) 0xda;
		data[4] = (byte) code;
		data[11] = (byte) 20;
		data[18] = (byte) 0xde;
		data[19] = (byte) 0xde;
		return data;
	}

	public static byte[] getWriteBluetoothLight() {
		return order(0x01);
	}

	public static byte[] getWriteClear() {
		return order(0x02);
	}

	public static byte[] getWriteMark() {
		return order(0x03);
	}

	public static byte[] getWriteReset() {
		return order(0x04);
	}

	public static byte[] getWriteLight1() {
		return order(0x11);
	}

	public static byte[] getWriteLight2() {
		return order(0x12);
	}

	public static byte[] getWriteLight3() {
		return order(0x13);
	}

	public static byte[] getWriteLight4() {
		return order(0x14);
	}

	public static byte[] getWriteLight1NoShake() {
		return order(0x21);
	}

	public static byte[] getWriteLight2NoShake() {
		return order(0x22);
	}

	public static byte[] getWriteLight3NoShake() {
		return order(0x23);
	}

	public static byte[] getWriteLight4NoShake() {
		return order(0x24);
	}

	/**
	 * 解出11字节数据体中的消息
	 *
	 * @param data 去掉帧头帧尾和转义后的数据体
	 * @param pos  随机字节 R 所在位置
	 * @return 消息；长度或校验不对时为 null
	 * @throws Exception 饭盒关机帧，信息为 "abort"
	 */
	public static byte[] decodeMessage(byte[] data, int pos) throws Exception {
		if (data == null || data.length != 11)
			return null;
		// The & 0xff mask turns the signed byte into 0..255.
		int r = data[pos] & 0xff;
		byte[] plain = new byte[10];
		int sum = r;
		// i walks all 11 bytes while j counts only the non-R bytes, so j runs 0..9 wherever pos
		// is.
		for (int i = 0, j = 0; i < data.length; i++) {
			if (i == pos)
				continue;
			// The byte cast keeps the low eight bits, which matches the key (R + j) & 0xFF. With R
			// = 0x10, an encoded 0x18 at j = 0 decodes to length 8.
			plain[j] = (byte) (data[i] ^ (r + j));
			// The sum covers R and P[0] to P[8], padding included, because plain[9] holds the
			// checksum itself.
			if (j < 9)
				sum += plain[j] & 0xff;
			j++;
		}
		// plain[0] is a signed byte, so length bytes of 0x80 and above come out negative and are
		// rejected.
		int n = plain[0];
		if (n < 0 || n > 8 || (byte) sum != plain[9])
			return null;
		if (n == 0)
			throw new Exception("abort");
		// Copies only the n message bytes and drops the padding.
		return Arrays.copyOfRange(plain, 1, 1 + n);
	}

	/**
	 * 以十六进制显示，如 "DA DA 01"
	 */
	public static String toHexString(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			if (sb.length() > 0)
				sb.append(' ');
			// The mask keeps negative bytes as two digits, so 0xDA prints "DA" and not "FFFFFFDA".
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
