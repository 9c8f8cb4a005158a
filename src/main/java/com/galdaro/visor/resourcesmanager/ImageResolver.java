/*
 * Decodes Bitmaps by name from the app's drawable resources or from the global, publication-type
 * or issue payload folder resolved by the ResourcesManager singleton. Each method returns null
 * when the image is not found, since BitmapFactory also returns null for data it cannot decode.
 */
package com.galdaro.visor.resourcesmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.ResourceUtils;

import java.io.File;

public class ImageResolver {
	
	/********************************************************************************************
	 ********************************************************************************************
	 * METODOS PARA IMAGENES
	 ********************************************************************************************
	 ********************************************************************************************/

	public static Bitmap getImageInApplicationResourceByName(Context context, String imagename) {
		Bitmap image = null;
		String resourceName = null;
		// Resource identifiers carry no extension, so the name is stripped first. For nine-patch
		// names the whole .9.png suffix is cut: button.9.png becomes button. Other names go
		// through IOUtils.removeExtension.
		if (ResourceUtils.isNinePatch(imagename)) {
			resourceName = imagename.substring(0, imagename.lastIndexOf(".9.png"));
		} else {
			resourceName = IOUtils.removeExtension(imagename);
		}
		// getIdentifier returns 0 when no drawable has this name, which leaves image null.
		int resource = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
		if (resource != 0) {
			image = BitmapFactory.decodeResource(context.getResources(), resource);
		}
		return image;
	}


	
	public static Bitmap getImageInGlobalPayloadByName(Context context, String imagename) {
		ResourcesManager resMng= ResourcesManager.getInstance(); 
		Bitmap image = null; 		
		
		// Payload image lookups pass copy true, unlike the config and font resolvers. decodeFile
		// uses default options, so the full-size image is decoded without downsampling.
		File fileImage = resMng.getPathOfGlobalpayload(imagename, true);
		if (fileImage != null) {
			image = BitmapFactory.decodeFile(fileImage.getAbsolutePath());
		}
		return image;
	}
	
	public static Bitmap getImageInPublicationTypeByName(Context context, String imagename) {
		ResourcesManager resMng= ResourcesManager.getInstance(); 
		Bitmap image = null; 		
		
		// Same lookup, resolved in the publication-type payload folder.
		File fileImage = resMng.getPathOfTpupayload(imagename, true);
		if (fileImage != null) {
			image = BitmapFactory.decodeFile(fileImage.getAbsolutePath());
		}
		return image;
	}
	
	public static Bitmap getImageInIssueByName(Context context, String imagename) {
		ResourcesManager resMng= ResourcesManager.getInstance(); 
		Bitmap image = null; 		
		
		// Same lookup, resolved in the issue payload folder.
		File fileImage = resMng.getPathOfIssuepayload(imagename, true);
		if (fileImage != null) {
			image = BitmapFactory.decodeFile(fileImage.getAbsolutePath());
		}
		return image;
	}
}
