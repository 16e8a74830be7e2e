/*
 * Turns byte arrays into readable forms for debugging: unsigned ints, Latin-1 chars or strings,
 * and spaced uppercase hex.
 */
package de.obvitix.common;

import java.nio.charset.StandardCharsets;

public class StaticDebugMethods
{
	public static int[] mapBytesToUnsignedInt(byte[] bytes2Map)
	{
		int[] result = new int[bytes2Map.length];
		for(int i = 0, end = bytes2Map.length; i < end; i++)
			result[i] = bytes2Map[i] & 0xFF;
		return result;
	}
	
	public static char[] mapBytesToChar(byte[] bytes2Map)
	{
		char[] result = new char[bytes2Map.length];
		for(int i = 0, end = bytes2Map.length; i < end; i++)
			result[i] = (char) (bytes2Map[i] & 0xFF);
		return result;
	}
	
	public static String mapBytesToString(byte[] bytes)
	{
		return new String(bytes,StandardCharsets.ISO_8859_1);
	}
	
	public static String mapBytesToHEXString(byte[] bytes)
	{
		String result = "";
		for(byte b : bytes) // For every byte
		{
			if(!result.isEmpty())
				result += " ";
			// Parse to hex-string and print in uppercase
			String hexString = Integer.toHexString(b & 255);
			// A single hex digit gets a leading zero, so {10, -1} prints as "0A FF".
			hexString = (hexString.length() < 2 ? "0" : "") + hexString;
			result += hexString.toUpperCase();
		}
		return result;
	}
}
