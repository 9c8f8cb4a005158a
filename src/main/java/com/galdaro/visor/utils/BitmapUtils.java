package com.galdaro.visor.utils;

import android.graphics.BitmapFactory;

/**
 * Dimensiones de un fichero de imagen sin decodificar el bitmap (-1 si no se puede leer).
 */
public class BitmapUtils {

	public static int getBitmapFileHeight(String path) {
		return decodeBounds(path).outHeight;
	}

	public static int getBitmapFileWidth(String path) {
		return decodeBounds(path).outWidth;
	}

	private static BitmapFactory.Options decodeBounds(String path) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		return opt;
	}
}
