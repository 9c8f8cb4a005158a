package com.galdaro.visor.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File and stream helpers.
 */
public class IOUtils {

	private static final String LOG_TAG = "IOUtils";

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Copies the assets folder dir (with its subfolders) into <filesDir>/dir.
	 */
	public static void copyAssets(String dir, Context context) {
		AssetManager assets = context.getAssets();
		try {
			String[] names = assets.list(dir);
			File outDir = new File(context.getFilesDir(), dir);
			outDir.mkdirs();
			for (String name : names) {
				String assetPath = dir + "/" + name;
				String[] children = assets.list(assetPath);
				if (children != null && children.length > 0) {
					copyAssets(assetPath, context);
				} else {
					InputStream in = null;
					OutputStream out = null;
					try {
						in = assets.open(assetPath);
						out = new FileOutputStream(new File(outDir, name));
						copyStream(in, out);
					} finally {
						silentClose(in);
						silentClose(out);
					}
				}
			}
		} catch (IOException e) {
			LogUtils.errorLog(LOG_TAG, "No se pudo copiar assets/" + dir, e);
		}
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		out.flush();
	}

	public static boolean existFile(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * @return the last segment of a path or URL: "http://a/b/c.zip" gives "c.zip"
	 */
	public static String getName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * @return the path before the last '/', without it: "a/b/c.xml" gives "a/b"; "" without '/'
	 */
	public static String getParentFolderOfPath(String path) {
		int index = path.lastIndexOf('/');
		return index < 0 ? "" : path.substring(0, index);
	}

	public static String getStringFromFile(String path) throws IOException {
		return readString(new FileInputStream(path));
	}

	/**
	 * Reads the stream as UTF-8 and closes it; null if it cannot be read.
	 */
	public static String streamToString(InputStream is) {
		try {
			return readString(is);
		} catch (IOException e) {
			LogUtils.errorLog(LOG_TAG, "streamToString", e);
			return null;
		}
	}

	private static String readString(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copyStream(is, out);
			return out.toString("UTF-8");
		} finally {
			silentClose(is);
		}
	}

	/**
	 * @return the name without its last extension: "a/b.png" gives "a/b"
	 */
	public static String removeExtension(String name) {
		int dot = name.lastIndexOf('.');
		return dot > name.lastIndexOf('/') ? name.substring(0, dot) : name;
	}

	public static void silentClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nada que hacer
			}
		}
	}

	/**
	 * Unzips the file into the folder dstDir (created if missing), keeping the folders of the zip.
	 * @return the files written
	 */
	public static List<File> unzip(File zip, File dstDir) throws IOException {
		List<File> files = new ArrayList<File>();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(dstDir, entry.getName());
				String outPath = out.getCanonicalPath();
				String dstPath = dstDir.getCanonicalPath();
				if (!outPath.equals(dstPath) && !outPath.startsWith(dstPath + File.separator)) {
					throw new IOException("Entrada fuera de la carpeta destino: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					OutputStream os = new FileOutputStream(out);
					try {
						copyStream(zis, os);
					} finally {
						silentClose(os);
					}
					files.add(out);
				}
			}
		} finally {
			silentClose(zis);
		}
		return files;
	}

	/**
	 * Deletes a file or a folder with all its content.
	 */
	public static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		file.delete();
	}
}
