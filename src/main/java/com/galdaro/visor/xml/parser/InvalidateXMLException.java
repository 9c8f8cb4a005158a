/*
 * Unchecked exception with message, cause, or message-and-cause constructors; since it is a
 * RuntimeException, it can be thrown without callers catching it.
 */
package com.galdaro.visor.xml.parser;

public class InvalidateXMLException extends RuntimeException {

	private static final long serialVersionUID = -8772268891053057257L;
	
	public InvalidateXMLException(String message) {
		super(message);
	}
	
	public InvalidateXMLException(Throwable cause) {
		super(cause);
	}
	
	public InvalidateXMLException(String message, Throwable cause) {
		super(message, cause);
	}

}
