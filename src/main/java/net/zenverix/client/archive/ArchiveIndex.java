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

    private int hashName(String s) {
        int i = 0;
        s = s.toUpperCase();
        for (int j = 0; j < s.length(); j++) {
            i = i * 61 + s.charAt(j) - 32;

        }

        return i;
    }

    public byte[] readFile(String s) {

        byte[] fileData = null;
        int i = hashName(s);

        for (int j = 0; j < entryCount; j++) {

            if (hashes[j] == i) {
                if (fileData == null) {
                    fileData = new byte[sizes[j]];
                }


                // When the archive as a whole is not compressed, each entry is compressed on its own
                if (!compressed) {
                    Bzip2Decompressor.decompress(fileData, sizes[j], data, packedSizes[j], offsets[j]);

                } else {
                    System.arraycopy(data, offsets[j], fileData, 0, sizes[j]);

                }
                return fileData;
            }
        }

        return null;
    }

    public ArchiveIndex(byte[] archiveData) {
        Buffer stream = new Buffer(archiveData);
        int i = stream.readUnsignedMedium();
        int j = stream.readUnsignedMedium();
        compressed = i != j;
        if (compressed) {

            byte[] decompressed = new byte[i];
            Bzip2Decompressor.decompress(decompressed, i, archiveData, j, 6);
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
        int k = stream.position + entryCount * 10;

        for (int l = 0; l < entryCount; l++) {

            hashes[l] = stream.readInt();
            sizes[l] = stream.readUnsignedMedium();
            packedSizes[l] = stream.readUnsignedMedium();
            offsets[l] = k;
            k += packedSizes[l];

        }
    }
}
