/*
 * Opens raw byte streams for named files, either from the global payload folder resolved by the
 * ResourcesManager singleton or from the app's res/raw resources. Both methods return null when
 * the file cannot be located. The caller owns any stream that is returned and must close it.
 */
package com.galdaro.visor.resourcesmanager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileResolver {
	/********************************************************************************************
	 ********************************************************************************************
	 * METODOS PARA FILE
	 ********************************************************************************************
	 ********************************************************************************************/

	public static InputStream getFilePathInGlobalPayloadByName(Context context, String imageName) throws FileNotFoundException {
		ResourcesManager resMng = ResourcesManager.getInstance();
		File fileImage = resMng.getPathOfGlobalpayload(imageName, false);
		if (fileImage != null) {


			// A File that the manager returns but that cannot be opened raises
			// FileNotFoundException to the caller rather than giving null.
			return new FileInputStream(fileImage);

		}
		return null;
	}

	public static InputStream getFileInputInRawResourceByName(Context context, String imageName) throws IOException {
		// getIdentifier returns 0 when no raw resource has this name; 0 is the not-found signal
		// tested below.
		int resource = context.getResources().getIdentifier(imageName, "raw", context.getPackageName());
		if (resource != 0) {
			return context.getResources().openRawResource(resource);
		}
		return null;
	}
}
