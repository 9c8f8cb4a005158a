package com.galdaro.visor.resourcesmanager;

import android.content.Context;
import android.content.pm.PackageManager;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads, locates and deletes the app's files under its data folder:
 * <ul>
 * <li>recursos/: the global payload; recursos/&lt;tpupayloadPath&gt; and
 * recursos/&lt;issuepayloadPath&gt;: the payloads of the current kiosk and issue.</li>
 * <li>quioscos/: the downloaded editions (issue XML, pages, covers).</li>
 * </ul>
 * Network access goes through HTTPResourceLoader.
 */
public class ResourcesManager implements IResourcesManager {

	private static final String LOG_TAG = "ResourcesManager";

	private static final String RESOURCES_FOLDER = "recursos";
	private static final String QUIOSCOS_FOLDER = "quioscos";
	private static final String TEMP_FOLDER = "tmp";

	private static ResourcesManager _instance = null;

	public static synchronized ResourcesManager getInstance() {
		if (_instance == null) {
			_instance = new ResourcesManager();
		}
		return _instance;
	}

	private ResourcesManager() {
	}

	private Context getContext() {
		return VisorApp.getInstance();
	}

	private IResourceLoader createLoader() {
		return new HTTPResourceLoader();
	}

	/**
	 * @return the data folder of the application
	 */
	public String getApplicationDirectory() throws PackageManager.NameNotFoundException {
		Context context = getContext();
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.dataDir;
	}

	private File getAppDir() {
		try {
			return new File(getApplicationDirectory());
		} catch (PackageManager.NameNotFoundException e) {
			// No ocurre con el paquete propio
			LogUtils.wtf(LOG_TAG, e);
			return getContext().getFilesDir();
		}
	}

	/**
	 * @return the folder of the downloaded editions, ending in "/"
	 */
	public String getQuioscosLocalPath() {
		return new File(getAppDir(), QUIOSCOS_FOLDER).getAbsolutePath() + "/";
	}

	/********************************************************************************************
	 * DESCARGAS
	 ********************************************************************************************/

	@Override
	public void downloadFromURLAndUnzip(String strURL, String dstpath) throws Throwable {
		downloadFromURLAndUnzip(strURL, dstpath, true);
	}

	/**
	 * Downloads the zip into a temporary folder and unzips it into the folder dstpath (relative to
	 * the data folder).
	 */
	@Override
	public void downloadFromURLAndUnzip(String strURL, String dstpath, boolean eraseTempDir) throws Throwable {
		File tempDir = new File(getAppDir(), TEMP_FOLDER + "/" + System.currentTimeMillis());
		try {
			File zip = createLoader().getFileFromPathAndSave(strURL, tempDir);
			IOUtils.unzip(zip, new File(getAppDir(), dstpath));
		} finally {
			if (eraseTempDir) {
				IOUtils.deleteRecursive(tempDir);
			}
		}
	}

	@Override
	public long getSize(String url) {
		return createLoader().getSize(url);
	}

	/**
	 * Downloads url into the folder dir (relative to the data folder), under the URL's file name.
	 */
	@Override
	public File getResourceFromURL(String url, String dir) throws Throwable {
		return createLoader().getFileFromPathAndSave(url, new File(getAppDir(), dir));
	}

	/**
	 * Downloads url into the data folder as the file name.
	 */
	@Override
	public File getResourceFromURL(String url, String encoding, String name) throws Throwable {
		File file = new File(getAppDir(), name);
		InputStream is = createLoader().getInputStreamFromPath(url);
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			IOUtils.copyStream(is, os);
		} finally {
			IOUtils.silentClose(is);
			IOUtils.silentClose(os);
		}
		return file;
	}

	@Override
	public InputStream getResourceFromURL(String url) throws IllegalStateException, IOException {
		return createLoader().getInputStreamFromPath(url);
	}

	/********************************************************************************************
	 * ASSETS Y PAYLOADS
	 ********************************************************************************************/

	/**
	 * @return the asset, or null if there is none
	 */
	@Override
	public InputStream getFileInAssets(String fileName) {
		try {
			return getContext().getAssets().open(fileName);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * @return the file of the global payload, or null if there is none
	 */
	@Override
	public InputStream getFileInAssetsFromGlobalpaylod(String fileName) {
		File file = getPathOfGlobalpayload(fileName, false);
		try {
			return file == null ? null : new FileInputStream(file);
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	/**
	 * The payload lookups return the payload's own file (copy is not used), or null if the payload
	 * has no such file.
	 */
	@Override
	public File getPathOfGlobalpayload(String fileName, boolean copy) {
		return existing(new File(getAppDir(), RESOURCES_FOLDER + "/" + fileName));
	}

	@Override
	public File getPathOfTpupayload(String fileName, boolean copy) {
		FlowContext context = currentContext();
		return context == null ? null : existing(new File(getAppDir(), RESOURCES_FOLDER + "/"
				+ context.getTpupayloadPath() + "/" + fileName));
	}

	@Override
	public File getPathOfIssuepayload(String fileName, boolean copy) {
		FlowContext context = currentContext();
		return context == null ? null : existing(new File(getAppDir(), RESOURCES_FOLDER + "/"
				+ context.getIssuepayloadPath() + "/" + fileName));
	}

	private FlowContext currentContext() {
		VisorApp app = VisorApp.getInstance();
		return app == null || app.manager == null ? null : app.manager.getCurrentContext();
	}

	private static File existing(File file) {
		return file.isFile() ? file : null;
	}

	/********************************************************************************************
	 * BORRADO
	 ********************************************************************************************/

	/**
	 * Deletes the files of the global payload; the folders of the kiosk and issue payloads stay.
	 */
	@Override
	public void deleteGlobalpayload() {
		File[] files = new File(getAppDir(), RESOURCES_FOLDER).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	@Override
	public void deleteTPUpayload(String tpuPath) {
		IOUtils.deleteRecursive(new File(getAppDir(), RESOURCES_FOLDER + "/" + tpuPath));
	}

	public void deleteIssuepayload(String issuePath) {
		IOUtils.deleteRecursive(new File(getAppDir(), RESOURCES_FOLDER + "/" + issuePath));
	}

	/**
	 * Deletes a downloaded edition: the folder that holds its issue XML.
	 * @param issuePath path of the issue XML relative to the quioscos folder
	 */
	public void deleteDummy(String issuePath) {
		String folder = IOUtils.getParentFolderOfPath(issuePath);
		// Sin carpeta propia no se borra nada (sería la carpeta de todas las ediciones)
		if (folder.length() > 0) {
			IOUtils.deleteRecursive(new File(getQuioscosLocalPath() + folder));
		}
	}

	@Override
	public void deleteFile(String fileName) {
		IOUtils.deleteRecursive(new File(getAppDir(), fileName));
	}
}
