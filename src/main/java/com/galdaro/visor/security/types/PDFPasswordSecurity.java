/*
 * Protects PDFs with a standard PDF user password that is a random UUID created once and kept in
 * SecurePreferences. lock moves the file aside, saves a password-protected copy under the original
 * path and deletes the moved file, restoring it if saving fails. unlock supplies the stored UUID
 * when default security handler setup fails. The constructor must run first, since it creates the
 * shared preferences object that getUniqueID reads.
 */
package com.galdaro.visor.security.types;

import android.text.TextUtils;

import com.galdaro.mas.android.library.utils.SecurePreferences;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.security.PDFSecurity;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import pdftron.Common.PDFNetException;
import pdftron.PDF.PDFDoc;
import pdftron.SDF.SecurityHandler;

public class PDFPasswordSecurity implements PDFSecurity {
	
	private static final String UNIQUE_ID_KEY = "unique_id";
	private static final String PREFERENCE_NAME = "pdf_sec";
	private static final String PREFERENCE_ENCRYPT_KEY = "PREFERENCE_ENCRYPT_KEY_PLACEHOLDER";
	
	private static SecurePreferences securePreferences;
	
	public PDFPasswordSecurity(){
		if( securePreferences == null ){
			securePreferences = new SecurePreferences(VisorApp.getInstance(), PREFERENCE_NAME, PREFERENCE_ENCRYPT_KEY, true);
		}
	}
	
	@Override
	public PDFDoc unlock(String path) throws PDFNetException, IOException {
        PDFDoc doc = new PDFDoc(path);
        if (!doc.initSecurityHandler()) {
            doc.initStdSecurityHandler(getUniqueID());
        }
        return doc;
	}

	/**
	 * Synchronized so two first-time callers cannot each store a different UUID; if the stored
	 * value is lost, a new one is made and files locked with the old one no longer open with it.
	 */
	private static synchronized String getUniqueID(){
		String uniqueID = securePreferences.getString(UNIQUE_ID_KEY);
		if( TextUtils.isEmpty(uniqueID) ){
			uniqueID = generateUniqueID();
			securePreferences.put(UNIQUE_ID_KEY, uniqueID);
		}
		return uniqueID;
	}
	
	private static String generateUniqueID(){
		UUID id = UUID.randomUUID();
		return id.toString();
	}
	
    private SecurityHandler getSecurityHandler() {

        SecurityHandler securityHandler = new SecurityHandler();
        String user_password = getUniqueID();
        securityHandler.changeUserPassword(user_password);
        securityHandler.setPermission(6, false);
        return securityHandler;
    }

	@Override
	public synchronized void lock(String path) throws IOException, PDFNetException {
		// The file is renamed to <parent>/<current millis>.pdf, so /docs/a.pdf becomes
		// /docs/<millis>.pdf, and the protected copy is then saved under the freed original path.
		String pdfPath = renamePDF(path);
		File f1 = new File(pdfPath);
		PDFDoc doc = null;
		boolean saved = false;
		try {
	        doc = new PDFDoc(pdfPath);
	        
	        SecurityHandler securityHandler = getSecurityHandler();
	        doc.setSecurityHandler(securityHandler);
	        
	        File f = new File(path);
	        // After a successful rename nothing is at path, so the save runs; an existing file
	        // there is never overwritten.
	        if( !f.exists() ){
				doc.save(path, 32L, null);
	        }
	        saved = true;
		} finally {
			try {
				if( doc != null ){
					doc.close();
				}
			} finally {
				// On failure, any output at path is deleted and the moved original is renamed
				// back.
				if( !saved && f1.exists() ){
					File original = new File(path);
					original.delete();
					f1.renameTo(original);
				}
			}
		}
		
		// Reached only when no exception escaped, so the unprotected moved copy is removed last.
		f1.delete();
	}

	private String renamePDF(String pdfPath) {
		File oldPdf = new File(pdfPath);
		File newPdf = new File(oldPdf.getParent()+"/"+System.currentTimeMillis()+".pdf");
		oldPdf.renameTo(newPdf);
		
		String newPdfPath = newPdf.getAbsolutePath();
		return newPdfPath;
	}

}
