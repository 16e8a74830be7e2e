/*
 * Exercises the serialization, byte, number, stream, folder and list helpers of MiscUtils through
 * round trips and worked values.
 */
package de.obvitix.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MiscUtilsTest {

	@Test
	void serializesAndDeserializes() {
		// The null element checks that a null inside the list survives the round trip.
		List<Object> value = MiscUtils.listOf("a", 1, null);
		assertEquals(value, MiscUtils.deserialize(MiscUtils.serialize(value)));
		assertEquals(value, MiscUtils.deserializeFromBase64(MiscUtils.serializeToBase64(value)));
		assertEquals(value, MiscUtils.deserialize(MiscUtils.serialize(value), List.class));
		// serialize returns null instead of throwing for an object that is not Serializable, and
		// deserialize returns null for bytes that do not form a serialized stream.
		assertNull(MiscUtils.serialize(new Object())); // not serializable
		assertNull(MiscUtils.deserialize(new byte[] {1, 2, 3}));
	}

	@Test
	void joinsReversesAndFramesBytes() {
		byte[] a = {1, 2}, b = {3, 4, 5};
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, MiscUtils.flattenBytes(a, new byte[0], b));
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5}, MiscUtils.concatArrays(a, b));
		// The requested length of 6 exceeds the five input bytes, so the last byte stays zero.
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 0}, MiscUtils.flattenBytes(List.of(a, b), 6));
		byte[] odd = {1, 2, 3, 4, 5};
		// The reversal happens in place and returns the same array; with an odd length the middle
		// byte stays put, and the next case checks an even length.
		assertSame(odd, MiscUtils.reverseByteArray(odd));
		assertArrayEquals(new byte[] {5, 4, 3, 2, 1}, odd);
		assertArrayEquals(new byte[] {4, 3, 2, 1}, MiscUtils.reverseByteArray(new byte[] {1, 2, 3, 4}));
		assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 9}, MiscUtils.addPrefixSuffix(b, new byte[] {0, 1, 2}, new byte[] {9}));
		assertArrayEquals(new byte[] {9, 1, 2}, MiscUtils.addPrefix(a, (byte) 9));
		assertArrayEquals(new byte[] {1, 2, 9}, MiscUtils.addSuffix(a, (byte) 9));
	}

	@Test
	void mapsNumbersToBytesAndDigits() {
		// Each pair of values straddles a byte boundary: 255 fits in one byte and 256 needs two,
		// 65,535 and 65,536 likewise need two and three, up to four bytes for Integer.MAX_VALUE;
		// every array must read back to its value.
		int[] values = {0, 255, 256, 65_535, 65_536, 16_777_215, 16_777_216, Integer.MAX_VALUE};
		int[] lengths = {1, 1, 2, 2, 3, 3, 4, 4};
		for (int i = 0; i < values.length; i++) {
			byte[] bytes = MiscUtils.mapIntToUnsignedBytes(values[i]);
			assertEquals(lengths[i], bytes.length, "length of " + values[i]);
			assertEquals(values[i], MiscUtils.mapBytesToInt(bytes));
		}
		assertEquals(0x01020304, MiscUtils.mapBytesToInt(new byte[] {9, 1, 2, 3, 4})); // last four bytes
		assertArrayEquals(new byte[] {'-', '1', '2'}, MiscUtils.mapLong2ByteDigitsArray(-12));
		// The minus sign is not counted, so -999 has three digits, and Integer.MIN_VALUE, whose
		// absolute value does not fit in an int, still gives ten.
		int[] numbers = {0, 9, 10, 999, 1000, -999, Integer.MAX_VALUE, Integer.MIN_VALUE};
		int[] digits = {1, 1, 2, 3, 4, 3, 10, 10};
		for (int i = 0; i < numbers.length; i++)
			assertEquals(digits[i], MiscUtils.numberOfDigits(numbers[i]), "digits of " + numbers[i]);
	}

	@Test
	void copiesStreamsEmptiesFoldersAndFiltersLists(@TempDir Path dir) throws Exception {
		byte[] data = new byte[600_000]; // more than one 512 KiB chunk
		new Random(1).nextBytes(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MiscUtils.copy(new ByteArrayInputStream(data), out);
		assertArrayEquals(data, out.toByteArray());

		Files.writeString(dir.resolve("file"), "x");
		Files.createDirectory(dir.resolve("empty"));
		Files.writeString(Files.createDirectory(dir.resolve("full")).resolve("inner"), "x");
		// Afterwards the loose file and the empty subfolder are gone, but the subfolder that has
		// content is still there.
		MiscUtils.emptyFolder(dir);
		try (var left = Files.list(dir)) {
			assertEquals(List.of(dir.resolve("full")), left.toList());
		}

		// Only elements of the given class are kept, so the string and the null are dropped; a
		// null list gives an empty list.
		assertEquals(List.of(1, 2), MiscUtils.reduceList(MiscUtils.listOf(1, "a", null, 2), Integer.class));
		assertTrue(MiscUtils.reduceList(null, Integer.class).isEmpty());
		// The text begins like the first line of a stack trace, with the class name and then the
		// message.
		assertTrue(MiscUtils.printThrowable(new IllegalStateException("boom")).startsWith("java.lang.IllegalStateException: boom"));
	}
}
