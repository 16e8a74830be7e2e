/*
 * Maps one byte array four ways: upper-case hex pairs separated by single spaces, unsigned ints
 * (0xE4 gives 228, not -28), and a string or chars in which each byte becomes the character with
 * that unsigned value.
 */
package de.obvitix.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class StaticDebugMethodsTest {

	@Test
	void mapsBytesForDebugOutput() {
		byte[] bytes = {0x0A, (byte) 0xE4, (byte) 0xFF, 'A'};
		assertEquals("0A E4 FF 41", StaticDebugMethods.mapBytesToHEXString(bytes));
		assertEquals("", StaticDebugMethods.mapBytesToHEXString(new byte[0]));
		assertArrayEquals(new int[] {10, 228, 255, 65}, StaticDebugMethods.mapBytesToUnsignedInt(bytes));
		assertEquals("\n\u00e4\u00ffA", StaticDebugMethods.mapBytesToString(bytes));
		assertArrayEquals("\n\u00e4\u00ffA".toCharArray(), StaticDebugMethods.mapBytesToChar(bytes));
	}
}
