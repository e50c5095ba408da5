/*
 * Static stream and file helpers: the Base64 of a content Uri, the UTF-8 text of a path, saving an
 * OkHttp ResponseBody, extracting a zip in place and deleting a file. All copying goes through
 * copy, 8192 bytes at a time, and copy leaves both streams open for whoever opened them to close.
 */
package br.com.bb.android.carteirabb.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

public class FileUtils {

	/**
	 * The content behind the Uri as Base64, or null when it cannot be read.
	 */
	public static String readUriBase64(Context context, Uri uri) {
		// Open failures such as FileNotFoundException or SecurityException land in the catch. A
		// null stream makes readAll throw NullPointerException, which also yields null.
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return Base64.encodeToString(readAll(in), Base64.NO_WRAP);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	public static String readFile(String path) throws IOException {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	public static void saveFile(ResponseBody body, String dir, String name) throws IOException {
		// The mkdirs result is ignored: it is false for a directory that already exists, and a
		// real failure surfaces as FileNotFoundException below.
		new File(dir).mkdirs();
		try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(new File(dir, name))) {
			copy(in, out);
		}
	}

	/**
	 * Extracts every entry of dir/zipName into dir.
	 */
	public static boolean unzip(String dir, String zipName) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File(dir, zipName).toPath()))) {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// Needed because a file entry may come before its directory's entry, or have no
				// directory entry at all.
				target.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(target)) {
					// getNextEntry limits reads to the current entry, so copy stops at the end of
					// that entry and zip stays open for the next one.
					copy(zip, out);
				}
			}
		}
		return true;
	}

	public static boolean deleteFile(String dir, String name) {
		return new File(dir, name).delete();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
			out.write(buffer, 0, read);
		}
	}
}
