package com.galdaro.visor.resourcesmanager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.ResourceUtils;
import com.longevitysoft.android.xml.plist.domain.PList;

import java.io.IOException;
import java.io.InputStream;

/**
 * Looks resources up by level: a lookup at one level tries that level's payload first and then
 * each lower level down to the application's own resources (ISSUE, PUBLICATION_TYPE,
 * GLOBAL_PAYLOAD, APPLICATION_RESOURCE).
 */
public class ResourceResolver {

	private static final String LOG_TAG = "ResourceResolver";

	/**
	 * Levels from the lowest (the application) to the highest (the issue).
	 */
	public enum Level {
		APPLICATION_RESOURCE, GLOBAL_PAYLOAD, PUBLICATION_TYPE, ISSUE
	}

	/**
	 * @return the string resource named key, or the key itself if the app has none
	 */
	public static String getTextByLevel(String key) {
		int id = ResourceUtils.getIdStringByName(key);
		return id != 0 ? VisorApp.getInstance().getString(id) : key;
	}

	/**
	 * @return the image (file name with extension) from the level or a lower one; null if none has it
	 */
	public static Bitmap getImageByLevel(Context context, String file, Level level) {
		Bitmap image = null;
		switch (level) {
			case ISSUE:
				image = ImageResolver.getImageInIssueByName(context, file);
				if (image != null) break;
			case PUBLICATION_TYPE:
				image = ImageResolver.getImageInPublicationTypeByName(context, file);
				if (image != null) break;
			case GLOBAL_PAYLOAD:
				image = ImageResolver.getImageInGlobalPayloadByName(context, file);
				if (image != null) break;
			default:
				image = ImageResolver.getImageInApplicationResourceByName(context, file);
				break;
		}
		return image;
	}

	/**
	 * @return a NinePatchDrawable for a compiled nine-patch, else a BitmapDrawable; null if not found
	 */
	public static Drawable getDrawableByLevel(Context context, String file, Level level) {
		Bitmap image = getImageByLevel(context, file, level);
		if (image == null) {
			return null;
		}
		Resources res = context.getResources();
		byte[] chunk = image.getNinePatchChunk();
		if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
			return new NinePatchDrawable(res, image, chunk, new Rect(), null);
		}
		return new BitmapDrawable(res, image);
	}

	public static void setImageBitmapByLevel(ImageView view, String file, Level level) {
		view.setImageBitmap(getImageByLevel(view.getContext(), file, level));
	}

	public static void setStyleToTextViewByLevel(TextView view, String fontId, Level level) {
		setStyleToTextViewByLevel(view, fontId, level, true);
	}

	/**
	 * Applies the font fontId of the configuration (fontName, size in sp, color) to the view; an
	 * attribute the configuration lacks leaves the view's own.
	 * @param useDefault take the default font when fontId is not defined
	 */
	public static void setStyleToTextViewByLevel(TextView view, String fontId, Level level, boolean useDefault) {
		AppConfig config = AppConfig.getInstance();
		String fontName = config.getFontValueById(fontId, AppConfig.NAME_FONT_ID, level, useDefault);
		if (fontName != null) {
			Typeface font = getFontByLevel(view.getContext(), fontName, level);
			if (font != null) {
				view.setTypeface(font);
			}
		}
		String size = config.getFontValueById(fontId, AppConfig.SIZE_FONT_ID, level, useDefault);
		if (size != null) {
			try {
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(size));
			} catch (NumberFormatException e) {
				LogUtils.errorLog(LOG_TAG, "Tamaño de fuente no válido en " + fontId + ": " + size);
			}
		}
		String color = config.getFontValueById(fontId, AppConfig.COLOR_FONT_ID, level, useDefault);
		if (color != null) {
			view.setTextColor(Color.parseColor(color));
		}
	}

	private static Typeface getFontByLevel(Context context, String fontName, Level level) {
		Typeface font = null;
		switch (level) {
			case ISSUE:
				font = FontResolver.getFontInIssueByName(context, fontName);
				if (font != null) break;
			case PUBLICATION_TYPE:
				font = FontResolver.getFontInPublicationTypeByName(context, fontName);
				if (font != null) break;
			case GLOBAL_PAYLOAD:
				font = FontResolver.getFontInGlobalPayloadByName(context, fontName);
				if (font != null) break;
			default:
				font = FontResolver.getFontInApplicationResourceByName(context, fontName);
				break;
		}
		return font;
	}

	/**
	 * @return the file name+extension of the global payload, else the raw resource name; null if
	 * neither exists. The caller closes it.
	 */
	public static InputStream getFileByLevel(Context context, String name, String extension)
			throws IOException, PackageManager.NameNotFoundException {
		InputStream is = FileResolver.getFilePathInGlobalPayloadByName(context, name + extension);
		if (is == null) {
			is = FileResolver.getFileInputInRawResourceByName(context, name);
		}
		return is;
	}

	/**
	 * @return the IPVconfig.plist of exactly that level, null if the level has none
	 */
	public static PList getConfigFileByLevel(Context context, Level level) {
		switch (level) {
			case ISSUE:
				return ConfigResolver.getConfigInIssueByName(context);
			case PUBLICATION_TYPE:
				return ConfigResolver.getConfigInPublicationTypeByName(context);
			case GLOBAL_PAYLOAD:
				return ConfigResolver.getConfigInGlobalPayloadByName(context);
			default:
				return ConfigResolver.getConfigInApplicationResourceByName(context);
		}
	}
}
