package com.galdaro.visor.utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

/**
 * Class UrlHelper to manage the URLs.
 */
public class UrlHelper {
	/**
	 * Append the page to the base URL if necessary.
	 * @param baseURL Base URL to see if we need to add the page.
	 * @param relativeUrlfile urlfile Page of the URL we want to see if we need to add.
	 * @return string to create the URL with page.
	 * @throws MalformedURLException when baseURL is not appendable
	 */
	public static String appendPath(final String baseURL, final String relativeUrlfile) throws MalformedURLException {
		final URL url = new URL(baseURL);
		final URL urlAbsolute = new URL(url, relativeUrlfile);
		return urlAbsolute.toString();
	}

	/**
	 * Get the base URL.
	 * @param urlfullpath URL full path without removing the page.
	 * @return URL with kept of her base.
	 * @throws MalformedURLException when urlfullpath is null or malformed
	 */
	public static URL basePath(String urlfullpath) throws MalformedURLException {
		URL url = new URL(urlfullpath);
		File f = new File(url.getPath());
		String parentPath = f.getParent();
		if (parentPath == null) {
			parentPath = url.getPath();
		}
		URL finalUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), parentPath);
		return finalUrl;
	}

	/**
	 * Get the name of the file of the complete URL passed by parameter.
	 * @param urlStr URL from which to get the file name.
	 * @return name of the file.
	 */
	public static String fileNameOfURL(String urlStr) throws MalformedURLException {
		return IOUtils.getName(urlStr);
	}

	public static String stringByAddingPercentEscapesUsingEncoding(final String str, final String encoding) throws UnsupportedEncodingException {
		byte[] bytes = str.getBytes(encoding);

		StringBuilder sb = new StringBuilder(bytes.length);
		for (int i = 0; i < bytes.length; i++) {
			// Converts the signed byte to 0..255, e.g. -61 becomes 195, so bytes of multibyte
			// characters are escaped.
			int cp = (bytes[i] < 0 ? bytes[i] + 256 : bytes[i]);
			// Printable ASCII is kept except space and " % < > [ \ ] ^ ` { | }. Every other byte
			// becomes uppercase %XX: "a b/é" gives "a%20b/%C3%A9".
			if (cp > 32 && cp < 127 && cp != 34 && cp != 37 && cp != 60 && cp != 62 && cp != 32 && cp != 91 && cp != 92 && cp != 93 && cp != 94 && cp != 96 && cp != 123 && cp != 124 && cp != 125)
				sb.append((char)cp);
			else
				sb.append(String.format("%%%02X", cp));
		}
		return sb.toString();
	}

	public static String stringByAddingPercentEscapesUsingEncoding(final String str) throws UnsupportedEncodingException {
		return UrlHelper.stringByAddingPercentEscapesUsingEncoding(str,  "UTF-8");
	}

	public static String stringByReplacingPercentEscapesUsingDecode(final String string) {
		try {
			// URLDecoder also turns '+' into a space, while the encoder above leaves '+'
			// unescaped. So "a+b" decodes to "a b".
			return URLDecoder.decode(string, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String decodeURL(String url) {
		String result = null;
		try {
			result = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}
}
