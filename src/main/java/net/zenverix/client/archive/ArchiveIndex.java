/*
 * Parses an archive blob into a table of entries keyed by name hash and extracts one entry by
 * name. The constructor reads a header of two 24-bit lengths. When they differ, the whole blob is
 * bzip2-decompressed first and the table is read from the decompressed bytes. Each table row holds
 * a name hash, an unpacked size and a packed size, and the entry bytes follow the table back to
 * back. readFile hashes the requested name the same way, then either copies the entry out or
 * bzip2-decompresses it on its own, depending on whether the whole archive was compressed.
 */
package net.zenverix.client.archive;

import net.zenverix.client.compression.Bzip2Decompressor;
import net.zenverix.client.crypto.Buffer;

public final class ArchiveIndex {

    private final int[] packedSizes;
    private final int entryCount;
    private final byte[] data;
    private final int[] offsets;
    private final int[] sizes;
    private final boolean compressed;
    private final int[] hashes;

    /**
     * The hash ignores case: it upper-cases the name, then folds each char as hash*61 + char - 32
     * with int wraparound. For "AB" that gives (65-32)*61 + (66-32) = 2047.
     */
    private int hashName(String name) {
        int hash = 0;
        name = name.toUpperCase();
        for (int i = 0; i < name.length(); i++) {
            hash = hash * 61 + name.charAt(i) - 32;

        }

        return hash;
    }

    public byte[] readFile(String name) {

        byte[] fileData = null;
        int hash = hashName(name);

        // Linear scan. The first entry whose hash matches is returned, and a name matching no
        // entry gives null.
        for (int i = 0; i < entryCount; i++) {

            if (hashes[i] == hash) {
                if (fileData == null) {
                    fileData = new byte[sizes[i]];
                }


                // When the archive as a whole is not compressed, each entry is compressed on its own
                if (!compressed) {
                    Bzip2Decompressor.decompress(fileData, sizes[i], data, packedSizes[i], offsets[i]);

                } else {
                    // Entries of a wholly compressed archive are stored raw, so the unpacked size
                    // is copied straight from the entry's offset.
                    System.arraycopy(data, offsets[i], fileData, 0, sizes[i]);

                }
                return fileData;
            }
        }

        return null;
    }

    public ArchiveIndex(byte[] archiveData) {
        Buffer stream = new Buffer(archiveData);
        int size = stream.readUnsignedMedium();
        int packedSize = stream.readUnsignedMedium();
        compressed = size != packedSize;
        if (compressed) {

            byte[] decompressed = new byte[size];
            // The compressed body starts after the two 3-byte lengths, hence offset 6.
            Bzip2Decompressor.decompress(decompressed, size, archiveData, packedSize, 6);
            data = decompressed;
            stream = new Buffer(data);

        } else {
            data = archiveData;


        }
        entryCount = stream.readUnsignedShort();

        hashes = new int[entryCount];
        sizes = new int[entryCount];
        packedSizes = new int[entryCount];
        offsets = new int[entryCount];
        // Entry data starts right after the 10-byte header of each entry
        int offset = stream.position + entryCount * 10;

        for (int i = 0; i < entryCount; i++) {

            hashes[i] = stream.readInt();
            sizes[i] = stream.readUnsignedMedium();
            packedSizes[i] = stream.readUnsignedMedium();
            offsets[i] = offset;
            offset += packedSizes[i];

        }
    }
}
