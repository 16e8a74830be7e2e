/*
 * Static helpers for byte arrays, Java object serialization (raw or Base64), stream copying,
 * folder clearing, number-to-byte conversion and list filtering. Most helpers build a new array,
 * but reverseByteArray works in place. The serialization helpers swallow I/O and class errors and
 * return null instead, so callers must check their results.
 */
package de.obvitix.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class MiscUtils
{
	public static final byte[] EMPTY_BYTES = {};
	
	public static void copy(InputStream in, OutputStream out) throws IOException
	{
		// Uses a 512 KiB buffer; the streams are neither flushed nor closed here, which stays with
		// the caller.
		byte[] buffer = new byte[524288];
		int count;
		while((count = in.read(buffer)) > 0)
			out.write(buffer, 0, count);
	}
	
	public static void emptyFolder(Path folder)
	{
		// Only direct entries are deleted. Files.delete fails on a non-empty subdirectory, the
		// error is ignored, and that entry stays. A path that is not a directory is left alone.
		if(Files.isDirectory(folder))
			try(DirectoryStream<Path> fileStream = Files.newDirectoryStream(folder))
			{
				fileStream.forEach(path ->
				{
					try { Files.delete(path); }
					catch(IOException ignored) {}
				});
			}
			catch(IOException ignored) {}
	}
	
	public static byte[] serialize(Object object)
	{
		try(ByteArrayOutputStream bos = new ByteArrayOutputStream())
		{
			try(ObjectOutputStream out = new ObjectOutputStream(bos))
			{
				// An object that does not implement Serializable raises NotSerializableException,
				// which is an IOException, so the method returns null.
				out.writeObject(object);
				return bos.toByteArray();
			}
		}
		catch(IOException ignored) {}
		return null;
	}
	
	public static String serializeToBase64(Object object)
	{
		// Uses the standard Base64 alphabet with padding; deserializeFromBase64 reverses it.
		return Base64.getEncoder().encodeToString(serialize(object));
	}
	
	public static Object deserialize(byte[] bytes)
	{
		try(ByteArrayInputStream bis = new ByteArrayInputStream(bytes))
		{
			try(ObjectInputStream in = new ObjectInputStream(bis))
			{
				// A corrupt stream or a class missing from the classpath ends in the ignored
				// catch, and the method returns null.
				return in.readObject();
			}
		}
		catch(IOException | ClassNotFoundException ignored) {}
		return null;
	}
	
	public static Object deserializeFromBase64(String base64EncodedBytes)
	{
		return deserialize(Base64.getDecoder().decode(base64EncodedBytes));
	}
	
	public static <T> T deserialize(byte[] bytes, Class<T> clazz)
	{
		// The cast is unchecked, so a wrong type only shows as a ClassCastException where the
		// caller assigns the result.
		return (T) deserialize(bytes);
	}
	
	public static String printThrowable(Throwable throwable)
	{
		if(throwable.getStackTrace() != null)
			try(StringWriter sw = new StringWriter())
			{
				try(PrintWriter pw = new PrintWriter(sw))
				{
					// Closing the PrintWriter also closes the StringWriter, but the text is read
					// before that happens; null is returned only when getStackTrace returns null.
					throwable.printStackTrace(pw);
					return sw.toString();
				}
			}
			catch(IOException ignored) {}
		return null;
	}
	
	public static byte[] flattenBytes(byte[]... bytes)
	{
		return flattenBytes(Arrays.asList(bytes));
	}
	
	public static byte[] flattenBytes(Collection<byte[]> bytesCollection)
	{
		// The total length is summed first so the three-argument overload allocates once; a null
		// array in the collection throws NullPointerException.
		return flattenBytes(bytesCollection,bytesCollection.stream().mapToInt(byteArray -> byteArray.length).sum());
	}
	
	public static byte[] flattenBytes(Collection<byte[]> byteCollection, int numAllBytes)
	{
		// numAllBytes must be at least the summed lengths, or arraycopy throws
		// IndexOutOfBoundsException; a larger value leaves zero bytes at the end.
		byte[] result = new byte[numAllBytes];
		// Kopiere alle Byte-Werte in ein Array.
		int size = 0;
		for(byte[] nextBytes : byteCollection)
		{
			System.arraycopy(nextBytes,0,result,size,nextBytes.length);
			size += nextBytes.length;
		}
		return result;
	}
	
	public static byte[] reverseByteArray(final byte[] byteArray)
	{
		int left = 0;
		// For length 5, end is 2, so indices 0↔4 and 1↔3 swap and the middle byte stays put. The
		// caller's array is changed and returned.
		int end = byteArray.length / 2;
		int right = byteArray.length - 1;
		for(; left < end; left++, right--)
		{
			// swap the values at the left and right indices
			byte tmpLeft = byteArray[left];
			byteArray[left] = byteArray[right];
			byteArray[right] = tmpLeft;
		}
		
		return byteArray;
	}
	
	public static byte[] addPrefix(byte[] byteArray, final byte... prefix)
	{
		return addPrefixSuffix(byteArray,prefix,EMPTY_BYTES);
	}
	
	public static byte[] addSuffix(byte[] byteArray, final byte... suffix)
	{
		return addPrefixSuffix(byteArray,EMPTY_BYTES,suffix);
	}
	
	public static byte[] addPrefixSuffix(byte[] byteArray, byte[] prefix, byte[] suffix)
	{
		// For prefix {1}, array {2,3} and suffix {}, the result is {1,2,3}; the suffix starts at
		// prefix.length + byteArray.length.
		byte[] result = new byte[prefix.length + byteArray.length + suffix.length];
		System.arraycopy(prefix,0,result,0,prefix.length);
		System.arraycopy(byteArray,0,result,prefix.length,byteArray.length);
		System.arraycopy(suffix,0,result,(prefix.length + byteArray.length),suffix.length);
		return result;
	}
	
	public static byte[] concatArrays(byte[]... byteArrays)
	{
		byte[] result = new byte[Arrays.stream(byteArrays).collect(Collectors.summingInt(bytes -> bytes.length))];
		int currentIdx = 0;
		for(int i = 0, end = byteArrays.length; i < end; i++)
		{
			byte[] array = byteArrays[i];
			System.arraycopy(array,0,result,currentIdx,array.length);
			currentIdx += array.length;
		}
		return result;
	}
	
	public static byte[] mapLong2ByteDigitsArray(long value)
	{
		// Produces the decimal text, one byte per character, since ISO-8859-1 covers the digits
		// and '-'; -42 becomes the three bytes of "-42".
		return (value + "").getBytes(StandardCharsets.ISO_8859_1);
	}
	
	public static int numberOfDigits(int number)
	{
		// Math.abs(Integer.MIN_VALUE) overflows to a negative number, hence the fixed 10. For
		// 1000, log10 is 3, so the result is 4; a minus sign is not counted.
		return number == 0 ? 1 : number == Integer.MIN_VALUE ? 10 : 1 + (int) Math.floor(Math.log10(Math.abs(number)));
	}
	
	/**
	 * Creates a mutable list containing the given elements.
	 */
	public static <T> List<T> listOf(T... elementArray)
	{
		ArrayList<T> result = new ArrayList<>();
		for(T element : elementArray)
			result.add(element);
		return result;
	}
	
	public static int mapBytesToInt(byte[] byteArray)
	{
		int result = 0;
		for(byte b : byteArray)
		{
			// Reads the bytes big-endian: {0x01, 0x02} gives 258. With more than four bytes the
			// leading ones are shifted out and only the last four count.
			result = result << 8;
			result = result | (b & 0xff);
		}
		return result;
	}
	
	/**
	 * Writes big-endian with no leading zero bytes: 300 gives {0x01, 0x2C}, and 70000 needs three
	 * bytes.
	 */
	public static byte[] mapIntToUnsignedBytes(int value)
	{
		// Schreibe die auf 8 Bit reichenden Werte byteweise in das Array.
		// Bestimme die minimale Anzahl an Bytes, um die Zahlen zu speichern.
		if(value <= 255) // kann auf einem Byte dargestellt werden
			return new byte[]{(byte) (value & 0xff)};
		else if(value <= 65_535) // kann auf zwei Bytes dargestellt werden
			return new byte[]{(byte) ((value >> 8) & 0xff), (byte) (value & 0xff)};
		else if(value <= 16_777_215) // kann auf drei Bytes dargestellt werden
			return new byte[]{(byte) ((value >> 16) & 0xff), (byte) ((value >> 8) & 0xff), (byte) (value & 0xff)};
		else // benötigt vier Bytes
			return new byte[]{(byte) ((value >> 24) & 0xff), (byte) ((value >> 16) & 0xff), (byte) ((value >> 8) & 0xff), (byte) (value & 0xff)};
	}
	
	@SuppressWarnings("unchecked")
	public static <C, R> List<R> reduceList(List<C> contents, Class<? extends R> type)
	{
		List<R> reduced = new ArrayList<>();
		// A null or empty input yields an empty, mutable list rather than null.
		if(contents == null || contents.isEmpty())
			return reduced;
		for(int i = 0; i < contents.size(); i++)
			if(type.isInstance(contents.get(i)))
				reduced.add((R) contents.get(i));
		return reduced;
	}
}
