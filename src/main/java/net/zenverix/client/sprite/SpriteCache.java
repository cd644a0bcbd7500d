/*
 * Holds the metadata for each sprite (name, index, offsets and raw image bytes) along with static
 * tables filled by load. In archive mode, load reads two gzip-compressed files from the cache
 * directory. The ident stream gives the entry count, then for each entry its slot and the length
 * of its image data, while the entry stream holds opcode-tagged attributes. Each parsed entry
 * becomes a SpriteEntry in the sprites array, and Client.sprites shares that same array. The
 * static getters read entries by id, so load must have filled that slot first.
 */
package net.zenverix.client.sprite;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

import net.zenverix.client.CacheDirectory;
import net.zenverix.client.Client;
import net.zenverix.client.Drawable;
import net.zenverix.client.action.ObfuscatedStrings;
import net.zenverix.client.crypto.Buffer;
import net.zenverix.client.cache.FileUtil;

public class SpriteCache {

	public static int count;

	public String name = "name";
	public int index = -1;
	public int offsetX = 0;
	public int offsetY = 0;
	public byte[] data;

	private static final LoadMode mode = LoadMode.ARCHIVE;
	private static final String cacheDir = CacheDirectory.getCacheDirectory() + File.separator;
	private static final String SPRITE_DIR = "sprites";

	public static SpriteCache[] entries;
	public static SpriteEntry[] sprites = null;

	public static int getOffsetX(int id) {
		return entries[id].offsetX;
	}

	public static int getOffsetY(int id) {
		return entries[id].offsetY;
	}

	public static String getName(int id) {
		// The name stays "name" until opcode 2 is read. A null name is returned as the string
		// "null".
		return entries[id].name != null ? entries[id].name : "null";
	}

	/**
	 * Needs sprites to be allocated and entry.index to be inside it. The SpriteEntry is placed by
	 * the index read from opcode 1, not by the slot chosen in load.
	 */
	public static void storeEntry(SpriteCache entry) {
		sprites[entry.index] = new SpriteEntry(entry.data);
		sprites[entry.index].offsetX = entry.offsetX;
		sprites[entry.index].offsetY = entry.offsetY;
	}

	public static void load() {
		if (mode == LoadMode.ARCHIVE) {
			DataInputStream istream = null;
			DataInputStream estream = null;
			try {
				String identPath = cacheDir + Drawable.decryptString("");
				String entryPath = cacheDir + ObfuscatedStrings.decode("");
				Buffer ident = new Buffer(FileUtil.readFileMapped(identPath));
				Buffer entry = new Buffer(FileUtil.readFileMapped(entryPath));
				istream = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(ident.payload)));
				estream = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(entry.payload)));
				int size = istream.readInt();
				// The arrays are allocated only on the first call. On a later call, existing
				// entries are reused and readEntry overwrites only the fields present in the
				// stream.
				if (entries == null) {
					entries = new SpriteCache[size];
					sprites = Client.sprites = new SpriteEntry[size];
				}
				for (int i = 0; i < size; i++) {
					int index = istream.readInt();
					if (entries[index] == null) {
						entries[index] = new SpriteCache();
					}
					// The two streams have to stay in step. Between the index reads, opcode 5
					// takes its data length from istream, so the entries must be parsed in the
					// same order as the ident stream lists them.
					entries[index].readEntry(estream, istream);
					storeEntry(entries[index]);
				}
				istream.close();
				estream.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This also closes the streams when an exception skipped the earlier close calls.
				// Any error while closing is ignored.
				try {
					if (istream != null) {
						istream.close();
					}
					if (estream != null) {
						estream.close();
					}
				} catch (Exception e) {

				}
			}
		} else if (mode == LoadMode.DIRECTORY) {
			// The directory is created if it is missing. One sprite is loaded per file present,
			// named "0", "1" and so on up to count minus 1.
			File dir = new File(cacheDir, SPRITE_DIR);
			if (!dir.exists()) {
				dir.mkdir();
			}

			File[] files = dir.listFiles();
			sprites = Client.sprites = new SpriteEntry[files.length];
			for (int i = 0; i < sprites.length; i++) {
				sprites[i] = SpriteEntry.load(cacheDir + SPRITE_DIR, i + "");
			}
			System.out.println(Drawable.decryptString("") + sprites.length + ObfuscatedStrings.decode(""));
		}
	}

	/**
	 * Reads opcode-tagged attributes from {@code stream} until opcode 0; the length of
	 * the image data (opcode 5) comes from {@code identStream}.
	 */
	public void readEntry(DataInputStream stream, DataInputStream identStream) throws IOException {
		while (true) {
			byte opcode = stream.readByte();
			// Opcode 0 ends the record. An unknown opcode reads nothing further and the loop goes
			// on to the next byte.
			if (opcode == 0)
				break;
			else if (opcode == 1) {
				index = stream.readShort();
			} else if (opcode == 2) {
				name = stream.readUTF();
			} else if (opcode == 3) {
				offsetX = stream.readShort();
			} else if (opcode == 4) {
				offsetY = stream.readShort();
			} else if (opcode == 5) {
				// For example, if identStream gives 1200, exactly 1200 bytes are taken from
				// stream. readFully throws EOFException if fewer bytes remain.
				int dataLength = identStream.readInt();
				byte[] data = new byte[dataLength];
				stream.readFully(data);
				this.data = data;
			}
		}
	}
}
