/*
 * Builds Typeface objects from font files. The font comes either from the app's assets under
 * fonts/ or from the global, publication-type or issue payload folder resolved by the
 * ResourcesManager singleton. Each method returns null when no font file is located.
 */
package com.galdaro.visor.resourcesmanager;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

@SuppressWarnings("unused")
public class FontResolver {
	/********************************************************************************************
	 ********************************************************************************************
	 * METODOS PARA TYPEFACE
	 ********************************************************************************************
	 ********************************************************************************************/

	public static Typeface getFontInApplicationResourceByName(Context context,
			String fontname) {
		Typeface font = null;
		// createFromAsset throws at runtime for a missing or unreadable asset; any exception
		// becomes null, so callers cannot tell the causes apart.
		try {
			Typeface typeFace = Typeface.createFromAsset(context.getAssets(),
					"fonts/" + fontname);
			font = typeFace;
		} catch (Exception e) {
			return null;
		}

		return font;
	}

	public static Typeface getFontInGlobalPayloadByName(Context context,
			String fontname) {
		ResourcesManager resMng = ResourcesManager.getInstance();
		File fileFont = resMng.getPathOfGlobalpayload(fontname, false);
		if (fileFont != null) {
			// Unlike the asset variant, exceptions from createFromFile are not caught here and
			// reach the caller.
			Typeface fontImage = Typeface.createFromFile(fileFont);
			return fontImage;
		}
		return null;
	}

	public static Typeface getFontInPublicationTypeByName(Context context,
			String fontname) {
		ResourcesManager resMng = ResourcesManager.getInstance();
		File fileFont = resMng.getPathOfTpupayload(fontname, false);
		if (fileFont != null) {
			Typeface fontImage = Typeface.createFromFile(fileFont);
			return fontImage;
		}
		return null;
	}

	public static Typeface getFontInIssueByName(Context context, String fontname) {
		ResourcesManager resMng = ResourcesManager.getInstance();
		File fileFont = resMng.getPathOfIssuepayload(fontname, false);
		if (fileFont != null) {
			Typeface fontImage = Typeface.createFromFile(fileFont);
			return fontImage;
		}
		return null;
	}
}
