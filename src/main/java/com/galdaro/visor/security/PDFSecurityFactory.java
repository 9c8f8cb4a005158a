/*
 * Maps a PDFSecurityType to a new PDFSecurity implementation, and names PDF_PASSWORD as the type
 * used by default.
 */
package com.galdaro.visor.security;

import com.galdaro.visor.security.types.PDFEncryptSecurity;
import com.galdaro.visor.security.types.PDFPasswordSecurity;

public class PDFSecurityFactory {
	
	public enum PDFSecurityType{
		
		ENCRYPT_BYTES, PDF_PASSWORD;

		/**
		 * Uses the ordinal: 0 gives ENCRYPT_BYTES, 1 gives PDF_PASSWORD, and anything else throws
		 * ArrayIndexOutOfBoundsException, so reordering the constants changes the mapping.
		 */
		public static PDFSecurityType fromInteger(int x) {
			return PDFSecurityType.values()[x];
		}
		
	}
	
	public static final PDFSecurityType CURRENT_PDF_SECURITY_VERSION = PDFSecurityType.PDF_PASSWORD;
	
	public static PDFSecurity createInstance(PDFSecurityType type){
		
		PDFSecurity pdfSecurity = null;
		
		switch(type){
		
		case ENCRYPT_BYTES:
			pdfSecurity = new PDFEncryptSecurity();
			break;
		case PDF_PASSWORD:
			pdfSecurity = new PDFPasswordSecurity();
			break;
		
		}
		
		return pdfSecurity;
		
	}//createInstance
	
	public static PDFSecurity createDefaultSecurity(){
		return createInstance(CURRENT_PDF_SECURITY_VERSION);
	}

}
