/*
 * Loads ChatFilter from a one-file archive and reads its private static tables back by reflection.
 * It checks that all four tables are parsed from one file and that a missing file makes load
 * throw.
 */
package net.zenverix.client.font;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.jupiter.api.Test;

import net.zenverix.client.archive.ArchiveIndex;

class ChatFilterTest {

	/** Read alike as the word hashes, the patterns, the exception words and the suffixes. */
	private static final byte[] TABLES = { 0, 2, 1, 3, 0, 2, 4, 5, 1, 7, 8 };

	/** An archive, bzip2-packed as a whole, holding one file under the given name hash. */
	private static ArchiveIndex archive(int hash, byte[] file) throws IOException {
		ByteArrayOutputStream table = new ByteArrayOutputStream();
		// The table holds an entry count of 1, the four-byte name hash, then the unpacked and
		// stored sizes with only their low byte set, so the file must stay under 256 bytes.
		table.writeBytes(new byte[] { 0, 1, (byte) (hash >>> 24), (byte) (hash >> 16), (byte) (hash >> 8), (byte) hash,
				0, 0, (byte) file.length, 0, 0, (byte) file.length });
		table.writeBytes(file);
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (BZip2CompressorOutputStream bzip = new BZip2CompressorOutputStream(packed, 1)) {
			bzip.write(table.toByteArray());
		}
		// The stored length drops bzip2's four-byte header, which the write below skips by
		// starting at offset 4.
		int size = table.size(), length = packed.size() - 4;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) (size >> 16), (byte) (size >> 8), (byte) size, (byte) (length >> 16),
				(byte) (length >> 8), (byte) length });
		out.write(packed.toByteArray(), 4, length);
		return new ArchiveIndex(out.toByteArray());
	}

	/**
	 * Reads a static field, hence get(null); the name must match the declared field exactly.
	 */
	private static Object field(String name) throws ReflectiveOperationException {
		java.lang.reflect.Field field = ChatFilter.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** All four names are emptied, so each read gets the file named "" (hash 0). */
	@Test
	void loadReadsItsFourTablesFromTheFileNamedByTheEmptiedNames() throws Exception {
		ChatFilter.load(archive(0, TABLES));

		assertArrayEquals(new int[] { 0x01030002, 0x04050107 }, (int[]) field("knownHashes"));
		assertArrayEquals(new char[][] { { 3 }, { 4, 5 } }, (char[][]) field("patternChars"));
		assertArrayEquals(new byte[][][] { null, { { 7, 8 } } }, (byte[][][]) field("patternPairs"));
		assertArrayEquals(new char[][] { { 3 }, {} }, (char[][]) field("exceptionWords"));
		assertArrayEquals(new char[][] { { 0, 2, 4 }, { 7 } }, (char[][]) field("suffixPatterns"));
		assertArrayEquals(new int[] { 1, 5 }, (int[]) field("suffixCounts"));
	}

	@Test
	void loadFailsOnAnArchiveWithoutAFileNamedEmpty() {
		// 'X' - 32 is the hash of "X" under the archive's name hash, so no file named "" exists,
		// readFile gives null and load throws.
		assertThrows(NullPointerException.class, () -> ChatFilter.load(archive('X' - 32, TABLES)));
	}
}
