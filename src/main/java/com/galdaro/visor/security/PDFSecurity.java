/*
 * Contract for opening a protected PDF as a PDFDoc and for protecting a PDF file in place at a
 * path.
 */
package com.galdaro.visor.security;

import java.io.IOException;

import pdftron.Common.PDFNetException;
import pdftron.PDF.PDFDoc;

public interface PDFSecurity {

	public abstract PDFDoc unlock(String path) throws PDFNetException, IOException;

	public abstract void lock(String path) throws IOException, PDFNetException;

}
