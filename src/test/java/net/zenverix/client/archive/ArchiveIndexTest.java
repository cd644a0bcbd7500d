/*
 * Builds archive bytes in the layout ArchiveIndex reads and checks that files come back by name.
 * An archive is a header of two 24-bit big-endian sizes, unpacked then stored. The header is
 * followed either by the bzip2-packed entry table or, with both sizes equal, by the raw table with
 * each entry packed alone.
 */
package net.zenverix.client.archive;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.jupiter.api.Test;

public class ArchiveIndexTest {

	private static final byte[] TITLE = "title screen data".getBytes(StandardCharsets.ISO_8859_1);

	private static final byte[] FONT = "glyphs, glyphs and more glyphs".getBytes(StandardCharsets.ISO_8859_1);

	/** bzip2 with a 100k block, its four-byte "BZh1" header dropped as the reader expects. */
	private static byte[] bzip2(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (BZip2CompressorOutputStream bzip = new BZip2CompressorOutputStream(out, 1)) {
			bzip.write(data);
		}
		byte[] packed = out.toByteArray();
		return Arrays.copyOfRange(packed, 4, packed.length);
	}

	/**
	 * This is a case-folded name hash that wraps in int: "A" gives 33 and "AB" gives 33 * 61 + 34
	 * = 2047, so "FONT.DAT" and "font.dat" share a hash.
	 */
	private static int hash(String name) {
		int hash = 0;
		for (char c : name.toUpperCase().toCharArray()) {
			hash = hash * 61 + c - 32;
		}
		return hash;
	}

	/**
	 * Writes the low 24 bits big-endian, since write keeps only each int's low byte; larger values
	 * lose their top bits.
	 */
	private static void medium(ByteArrayOutputStream out, int value) {
		out.write(value >> 16);
		out.write(value >> 8);
		out.write(value);
	}

	/** The entry table (count, then hash, size and packed size of each) followed by the entries. */
	private static byte[] table(String[] names, byte[][] files, byte[][] stored) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The entry count takes two bytes, so at most 65535 names fit.
		out.write(names.length >> 8);
		out.write(names.length);
		for (int i = 0; i < names.length; i++) {
			int hash = hash(names[i]);
			out.write(hash >>> 24);
			out.write(hash >> 16);
			out.write(hash >> 8);
			out.write(hash);
			// The unpacked size comes from files and the stored size from stored, which lets the
			// second test store packed entries.
			medium(out, files[i].length);
			medium(out, stored[i].length);
		}
		for (byte[] data : stored) {
			out.writeBytes(data);
		}
		return out.toByteArray();
	}

	private static byte[] archive(int size, byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		medium(out, size);
		medium(out, body.length);
		out.writeBytes(body);
		return out.toByteArray();
	}

	/** The bytes of an archive compressed whole that holds the files under the names. */
	public static byte[] archiveBytes(String[] names, byte[]... files) throws IOException {
		// Entries inside a wholly packed archive are stored raw, so files doubles as the stored
		// bytes.
		byte[] table = table(names, files, files);
		return archive(table.length, bzip2(table));
	}

	public static ArchiveIndex archive(String[] names, byte[]... files) throws IOException {
		return new ArchiveIndex(archiveBytes(names, files));
	}

	@Test
	void readsNamedFilesFromAWhollyCompressedArchive() throws IOException {
		ArchiveIndex index = archive(new String[] { "title.dat", "font.dat" }, TITLE, FONT);

		assertArrayEquals(TITLE, index.readFile("title.dat"));
		assertArrayEquals(FONT, index.readFile("FONT.DAT"));
		// A name with no entry gives null rather than throwing.
		assertNull(index.readFile("missing.dat"));
	}

	@Test
	void readsNamedFilesCompressedOneByOne() throws IOException {
		String[] names = { "title.dat", "font.dat" };
		byte[][] files = { TITLE, FONT };
		byte[] table = table(names, files, new byte[][] { bzip2(TITLE), bzip2(FONT) });
		// Passing the raw table with its own length as both header sizes leaves the table
		// unpacked.
		ArchiveIndex index = new ArchiveIndex(archive(table.length, table));

		assertArrayEquals(FONT, index.readFile("font.dat"));
		assertArrayEquals(TITLE, index.readFile("title.dat"));
	}
}
