/*
 * Static helpers that read and write whole files as byte arrays and count successful reads and
 * writes in public counters. The read and write methods report failure by returning null or
 * printing, never by throwing.
 */
package net.zenverix.client.cache;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import net.zenverix.client.DataFileNames;
import net.zenverix.client.text.LogMessages;

public class FileUtil {
	/**
	 * Creates missing parent directories first. A path with no parent makes new File(null) throw,
	 * and like any other Throwable this is caught and logged with the path. The counters rise only
	 * after the whole array is written.
	 */
	public final static void writeFile(String file, byte data[]) {
		try {
			File f = new File(file);
			File parent = new File(f.getParent());
			parent.mkdirs();

			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(data, 0, data.length);
			}
			FileUtil.writeCount++;
			FileUtil.writeTotal++;

		} catch (Throwable e) {
			System.out.println(LogMessages.decode("") + file);
		}
	}

	public static boolean fileExists(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		return false;
	}

	public final static byte[] readFile(String path) {
		try {
			File f = new File(path);
			// Sized from the length at this moment. If the file is shorter by the time it is read,
			// readFully throws EOFException and the method returns null.
			byte[] b = new byte[(int) f.length()];
			try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
				dis.readFully(b, 0, b.length);
			}
			FileUtil.readCount++;
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A mapped buffer is normally direct, with no backing array, so the bytes are copied out.
	 * readCount is not incremented here.
	 */
	public static byte[] readFileMapped(String file) {
		try {
			RandomAccessFile f = new RandomAccessFile(file, DataFileNames.decode(""));
			ByteBuffer buf = f.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, f.length());
			try {
				if (buf.hasArray()) {
					return buf.array();
				}

				byte[] b = new byte[buf.remaining()];
				buf.get(b);
				return b;
			} finally {
				f.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public final static byte[] readFileBytes(File f) {
		try {
			byte[] b = new byte[(int) f.length()];
			try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(f)))) {
				dis.readFully(b, 0, b.length);
			}
			FileUtil.readCount++;
			return b;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * readCount counts successful readFile and readFileBytes calls, and writeCount and writeTotal
	 * both rise on each successful write.
	 */
	public static int readCount = 0;
	public static int writeCount = 0;
	public static int writeTotal = 0;

}
