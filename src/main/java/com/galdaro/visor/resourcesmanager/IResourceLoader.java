/*
 * Contract for fetching remote resources by URL: saving to a local directory, reading the body as
 * text, opening a stream, sending a form POST, or querying size. HTTPResourceLoader implements it
 * over HTTP.
 */
package com.galdaro.visor.resourcesmanager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.NameValuePair;

public interface IResourceLoader {
	
	public File getFileFromPathAndSave(String url, File outfile) throws Throwable;
	public StringBuffer getStringBufferFromURL(String url, String encoding) throws Throwable;
	public InputStream getInputStreamFromPath(String url) throws IllegalStateException, IOException;
	public String getStringBufferPOSTRequest(String url, List <NameValuePair> nameValuePairs) throws Throwable;
	public long getSize(String url);
	

}
