/*
 * Static helpers with no state of their own: parsing that returns a default instead of throwing,
 * turning a string into a usable file name, and reading or writing a whole file through a 64 KB
 * buffer. readString decodes the bytes from readBytes, and toInt trims the text before passing it
 * to parseInt.
 */
package lorrevel.core;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Parses numbers from text with a fallback, and reads and writes whole files.
 */
public final class NumberParser {

	private static final int BUFFER_SIZE = 64 * 1024;

	private NumberParser() {
	}

	/**
	 * Every character other than a letter, digit, '.', '-' or '_' becomes '_':
	 * "content://media/1" gives "content___media_1".
	 */
	public static String toFileName(String name) {
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	public static byte[] readBytes(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// Sizing the stream to the file's length up front means a steady file needs no growing
			// while it is read.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			byte[] buff = new byte[BUFFER_SIZE];
			int read;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((read = in.read(buff)) > 0) {
				out.write(buff, 0, read);
			}
			return out.toByteArray();
		} finally {
			// Closing in finally means a failed read still releases the file.
			in.close();
		}
	}

	public static String readString(File file, String encoding) throws IOException {
		return new String(readBytes(file), encoding);
	}

	/**
	 * Replaces any earlier content of the file.
	 */
	public static void writeBytes(File file, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	/**
	 * 0 when the text is null or not a whole number.
	 */
	public static int parseInt(String value) {
		return parseInt(value, 0);
	}

	public static int parseInt(String value, int defaultValue) {
		try {
			// Integer.parseInt throws NumberFormatException for null and for surrounding
			// whitespace, so both give defaultValue: " 12" gives the default here.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Like parseInt, but surrounding whitespace (as in element text) is ignored: " 12\n" gives 12.
	 */
	public static int toInt(String value, int defaultValue) {
		return value == null ? defaultValue : parseInt(value.trim(), defaultValue);
	}

	public static float parseFloat(String value, float defaultValue) {
		// Float.parseFloat throws NullPointerException on null, which the catch below does not
		// take, so null is checked first.
		if (value == null) {
			return defaultValue;
		}
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
