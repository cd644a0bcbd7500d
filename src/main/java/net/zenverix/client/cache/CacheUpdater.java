/*
 * Updates one cache from a remote zip archive. fetchCache compares the version stored in a small
 * file under cacheDir with the requested version. When the stored one is lower, or the target
 * directory is missing, it downloads the archive into that directory, unpacks it, deletes the
 * archive and only then records the new version. A failure at any step lands in the catch in
 * fetchCache, which stops the loading state and shows an error, so the old version stays recorded
 * and the next load tries again.
 */
package net.zenverix.client.cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.zenverix.client.CacheDirectory;
import net.zenverix.client.CacheRequest;
import net.zenverix.client.Client;
import net.zenverix.client.DataFileNames;
import net.zenverix.client.TextDecoder;

public class CacheUpdater {

	public static void fetchCache(Client client, CacheRequest request) {
		try {
			File f = new File(request.getDirectory());
			int version = readVersion(request);
			if (!f.exists()) {
				downloadFile(client, request, getFileName(request));
				extractArchive(request);
				deleteExisting(getFileName(request), request);
				writeVersion(request);
			} else if (version < request.getVersion()) {
				downloadFile(client, request, getFileName(request));
				extractArchive(request);
				deleteExisting(getFileName(request), request);
				writeVersion(request);
			} else {
				return;
			}
		} catch (Exception e) {
			client.loadingCache = false;
			e.printStackTrace();
			client.setLoadingText(0, TextDecoder.decode(""));
			Client.showError(new String[] { DataFileNames.decode(""),
					TextDecoder.decode("") });
		}
	}

	/**
	 * Walks the archive entries in order. It recreates each directory entry and copies each file
	 * entry to its resolved path, and it skips any entry that resolves outside the cache directory
	 * without a message.
	 */
	private static void extractArchive(CacheRequest request) throws IOException {
		String archivePath = request.getDirectory() + File.separator + getFileName(request);
		try (ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(archivePath)))) {
			ZipEntry entry;
			while ((entry = zipStream.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					if (!entry.getName().equals(archivePath)) {
						File target = resolveEntry(request.getDirectory(), entry.getName());
						if (target == null) {
							continue;
						}
						extractEntry(zipStream, target.getPath());
					} else {
						extractEntry(zipStream, archivePath);
						break;
					}
				} else {
					File f = resolveEntry(request.getDirectory(), entry.getName());
					if (f != null) {
						f.mkdir();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// the caller must not delete the archive and record the version of a cache left half unpacked
			throw ex;
		}
	}

	/**
	 * Canonicalizing both paths resolves ".." segments and symbolic links before the check.
	 * Path.startsWith compares whole name elements, so with base /c/cache1 the entry "../x"
	 * becomes /c/x and gives null, and /c/cache10 does not count as inside /c/cache1.
	 */
	private static File resolveEntry(String directory, String name) throws IOException {
		File base = new File(directory).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!target.toPath().startsWith(base.toPath())) {
			return null;
		}
		return target;
	}

	/**
	 * Stores the version as four big-endian bytes. A write error is only printed, which leaves the
	 * previous value, or none, in place, so the next load fetches the cache again.
	 */
	private static void writeVersion(CacheRequest request) {
		try (DataOutputStream file = new DataOutputStream(new FileOutputStream(new File(cacheDir, request.toString() + TextDecoder.decode(""))))) {
			file.writeInt(request.getVersion());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// -1 when no version has been stored yet
	public static int readVersion(CacheRequest request) {
		// A file shorter than four bytes makes readInt throw EOFException, so it also gives -1.
		try (DataInputStream file = new DataInputStream(new FileInputStream(new File(cacheDir, request.toString() + DataFileNames.decode(""))))) {
			return file.readInt();
		} catch (IOException e) {
			return -1;
		}
	}

	/**
	 * Streams the archive body to disk and reports progress after every buffer. The connection is
	 * made by getInputStream inside the inner try, so the inner catch handles every network or
	 * file failure and rethrows it. The outer catch only sees errors from building the URL or from
	 * openConnection.
	 */
	private static void downloadFile(Client client, CacheRequest request, String file) {
		try {
			URL url = new URL(request.getUrl());
			URLConnection connection = url.openConnection();
			try (OutputStream out = new BufferedOutputStream(new FileOutputStream(request.getDirectory() + DataFileNames.decode("") + file)); InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[bufferSize];
				int read = -1;
				long start = System.nanoTime();
				double nanosPerSecond = 1000000000;
				double multiplier = 1024;
				int contentLength = connection.getContentLength();
				long total = 0L;

				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					total += read;
					long elapsed = (System.nanoTime() - start + 1);
					// Speed in kilobytes per second: 2,048,000 bytes after 2,000,000,000 ns gives
					// 1e9 / 1024 * 2,048,000 / 2e9 = 1000. The extra nanosecond above keeps the
					// divisor above zero.
					double speed = Math.round(nanosPerSecond / multiplier * total / elapsed);
					// Percent of the advertised length, e.g. 512,000 of 1,024,000 bytes gives 50.
					int progress = (int) ((double) total / contentLength * 100);
					int totalKb = (int) (contentLength / multiplier);
					int progressKb = (int) (total / (long) multiplier);
					client.setLoadingProgress(progress, new String[] { TextDecoder.decode("") + request.toString() + DataFileNames.decode("") + Math.round(speed) + TextDecoder.decode("") + DataFileNames.decode("") + progressKb + TextDecoder.decode("") + (totalKb) + DataFileNames.decode("") });
				}
				// a connection closed before the length it gave ends the stream early, without an error
				if (total < contentLength) {
					// When the server sends no length, getContentLength returns -1, so this check
					// never fires.
					throw new EOFException();
				}
				client.setLoadingProgress(100, new String[] { TextDecoder.decode("") + request.toString() + DataFileNames.decode("") });
			} catch (Exception ex) {
				client.loadingCache = false;
				ex.printStackTrace();
				client.setLoadingProgress(0, new String[] { TextDecoder.decode("") });
				Client.showError(new String[] { DataFileNames.decode(""),
						TextDecoder.decode("") });
				// unchecked, past the catch below, so that fetchCache does not unpack and record a partial download
				throw new IllegalStateException(ex);
			}
		} catch (IOException e) {
			e.printStackTrace();
			client.loadingCache = false;
			client.setLoadingProgress(0, new String[] { DataFileNames.decode("") });
			Client.showError(new String[] { TextDecoder.decode(""),
					DataFileNames.decode("") });
		}
	}

	/**
	 * ZipInputStream.read returns -1 at the end of the current entry, not of the whole archive.
	 * This loop therefore copies exactly one entry and leaves the stream ready for getNextEntry.
	 */
	private static void extractEntry(ZipInputStream in, String path) throws IOException {
		try (FileOutputStream fout = new FileOutputStream(path)) {
			byte[] buffer = new byte[bufferSize];
			int read = 0;
			while ((read = in.read(buffer)) != -1) {
				fout.write(buffer, 0, read);
			}
		}
	}

	/**
	 * Takes the text after the last slash, so a URL ending in /files/c1.zip gives c1.zip. A URL
	 * with no slash, or with a slash as its last character, gives an empty string.
	 */
	private static String getFileName(CacheRequest request) {
		int index = request.getUrl().lastIndexOf('/');
		if (index >= 0 && index < request.getUrl().length() - 1) {
			return request.getUrl().substring(index + 1);

		}
		return "";
	}

	/**
	 * Removes the downloaded archive after unpacking. The file is refused if it is missing, not
	 * writable, a non-empty directory, or fails to delete. Each refusal throws an unchecked
	 * exception that fetchCache catches, so the version is not recorded.
	 */
	private static void deleteExisting(String file, CacheRequest request) {
		File f = new File(request.getDirectory(), file);
		if (!f.exists()) {
			throw new IllegalArgumentException(DataFileNames.decode("") + file);
		}
		if (!f.canWrite()) {
			throw new IllegalArgumentException(TextDecoder.decode("") + file);
		}
		if (f.isDirectory()) {
			String[] files = f.list();
			if (files.length > 0) {
				throw new IllegalArgumentException(DataFileNames.decode("") + file);
			}
		}
		if (!f.delete()) {
			throw new IllegalArgumentException(TextDecoder.decode(""));
		}
	}

	private static final int bufferSize = 1024;

	/**
	 * The static block below creates this directory when the class first loads, before any version
	 * is read or written.
	 */
	private static final File cacheDir = new File(CacheDirectory.getCacheDirectory().getAbsolutePath());

	static {
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}
	}
}
