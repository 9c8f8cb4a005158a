/*
 * Loads the IPVconfig.plist configuration from one of four places: the app's assets folder, or the
 * global, publication-type or issue payload folder that the ResourcesManager singleton resolves.
 * Each static method opens a stream on its source and passes it to PlistUtils.parsePlist. When the
 * file cannot be opened, the failure is logged and the method returns null instead of throwing.
 * Only the assets variant reads the Context; the payload variants get the file from the manager.
 */
package com.galdaro.visor.resourcesmanager;

import android.content.Context;

import com.longevitysoft.android.xml.plist.domain.PList;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.PlistUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

@SuppressWarnings("unused")
public class ConfigResolver {
	/********************************************************************************************
	 ********************************************************************************************
	 * METODOS PARA Plist
	 ********************************************************************************************
	 ********************************************************************************************/

	public static PList getConfigInApplicationResourceByName(Context context) {
		// Stays null on every path where the file is missing, so callers must null-check the
		// result.
		PList plist = null;
		InputStream isFile = null;
		try {
			// The asset name is a fixed literal; an IOException here returns null at once, so
			// parsePlist is never handed a null stream.
			isFile = context.getAssets().open("IPVconfig.plist");
		} catch (IOException e) {
			LogUtils.wtf(
					ConfigResolver.class.getCanonicalName(),
					"No se ha podido abrir el archivo IPVConfig.plist de la carpeta assets");
			return null;
		}
		plist = PlistUtils.parsePlist(isFile);
		return plist;
	}



	public static PList getConfigInGlobalPayloadByName(Context context) {
		PList plist = null;
		InputStream isFile = null;
		ResourcesManager resMng = ResourcesManager.getInstance();
		// A null File from the manager skips parsing entirely and the method returns null; the
		// same lookup-then-parse pattern repeats for the publication-type and issue folders below.
		File fileImage = resMng
				.getPathOfGlobalpayload(
						"IPVconfig.plist",
						false);
		if (fileImage != null) {
			try {
				isFile = new FileInputStream(fileImage);
				plist = PlistUtils.parsePlist(isFile);
			} catch (FileNotFoundException e) {
				LogUtils.wtf(
						ConfigResolver.class.getCanonicalName(),
						"No se ha podido abrir el archivo IPVConfig.plist de la carpeta globalpayload_appandroid");
			}
		}
		return plist;
	}

	public static PList getConfigInPublicationTypeByName(Context context) {
		PList plist = null;
		InputStream isFile = null;
		ResourcesManager resMng = ResourcesManager.getInstance();
		File fileImage = resMng
				.getPathOfTpupayload(
						"IPVconfig.plist",
						false);
		// Same flow as the global variant, but the file is resolved in the publication-type
		// payload folder.
		if (fileImage != null) {
			try {
				isFile = new FileInputStream(fileImage);
				plist = PlistUtils.parsePlist(isFile);
			} catch (FileNotFoundException e) {
				LogUtils.wtf(
						ConfigResolver.class.getCanonicalName(),
						"No se ha podido abrir el archivo IPVConfig.plist de la carpeta tpupayload_appandroid");
			}
		}
		return plist;
	}

	public static PList getConfigInIssueByName(Context context) {
		PList plist = null;
		InputStream isFile = null;
		ResourcesManager resMng = ResourcesManager.getInstance();
		File fileImage = resMng
				.getPathOfIssuepayload(
						"IPVconfig.plist",
						false);
		// Same flow again, resolved in the issue payload folder.
		if (fileImage != null) {
			try {
				isFile = new FileInputStream(fileImage);
				plist = PlistUtils.parsePlist(isFile);
			} catch (FileNotFoundException e) {
				LogUtils.wtf(
						ConfigResolver.class.getCanonicalName(),
						"No se ha podido abrir el archivo IPVConfig.plist de la carpeta issuepayload_appandroid");
			}
		}
		return plist;
	}

}
