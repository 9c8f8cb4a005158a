package pdftron.PDF;

import android.content.Context;

import pdftron.Common.PDFNetException;

/**
 * Stand-in for the PDFNet SDK's entry point (the SDK is not served). The pdftron stand-ins hand
 * on to Apache PDFBox, which needs no resources nor licence key, so initializing does nothing.
 */
public class PDFNet {

	public static void initialize(Context context, int resourceId, String licenseKey) throws PDFNetException {
	}
}
