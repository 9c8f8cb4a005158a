/*
 * Contract of the resource manager: downloading and unzipping archives, fetching remote resources
 * into files or streams, opening asset files, resolving files in the global, publication-type and
 * issue payload folders, and deleting payloads or single files.
 */
package com.galdaro.visor.resourcesmanager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface IResourcesManager {
	
	public void downloadFromURLAndUnzip (String strURL, String dstpath) throws Throwable;
	public void downloadFromURLAndUnzip (String strURL, String dstpath, boolean eraseTempDir) throws Throwable;
	public long getSize(String url);
	public File getResourceFromURL (String urlBase, String name) throws Exception, Throwable;
	public File getResourceFromURL (String url, String encoding, String name) throws Throwable;
	public InputStream getResourceFromURL (String url) throws IllegalStateException, IOException;

	// ASSETS
	public InputStream getFileInAssets (String fileName);
	public InputStream getFileInAssetsFromGlobalpaylod (String fileName);

	/**
	 * The resolvers in this package treat a null result as not found; the image lookups pass copy
	 * true, while the config, font and raw-file lookups pass false.
	 */
	public File getPathOfGlobalpayload(String fileName, boolean copy);
	public File getPathOfTpupayload(String fileName, boolean copy);
	public File getPathOfIssuepayload(String fileName, boolean copy);
	
	public void deleteGlobalpayload();
	public void deleteTPUpayload(String tpuId);
	
	public void deleteFile(String fileName);
	
}
