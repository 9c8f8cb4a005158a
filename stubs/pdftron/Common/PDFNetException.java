package pdftron.Common;

/**
 * Stand-in for the PDFNet SDK's checked exception (the SDK is not served). Thrown by the pdftron
 * stand-ins, which hand on to Apache PDFBox, when a file cannot be read, opened or saved.
 */
public class PDFNetException extends Exception {

	public PDFNetException(String message) {
		super(message);
	}

	public PDFNetException(String message, Throwable cause) {
		super(message, cause);
	}
}
