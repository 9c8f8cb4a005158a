/*
 * Initializes the PDFNet library from a Context, using the bundled raw pdfnet resource, and logs
 * any PDFNetException instead of rethrowing it.
 */
package com.galdaro.visor.utils;

import android.content.Context;

import com.galdaro.R;

import pdftron.Common.PDFNetException;
import pdftron.PDF.PDFNet;

/**
 * Helper class for PDFNet
 */

public class PDFNetHelper {

	private static final String TAG = LogUtils.makeTagName(PDFNetHelper.class);

    /**
     * Intializes PDFTron.
     */
    public static void initialize(Context context) {
		try {
            PDFNet.initialize(context, R.raw.pdfnet, "YOUR_PDFNET_LICENSE_KEY");
		} catch (PDFNetException e1) {
			// Callers receive no signal that initialization failed.
			LogUtils.wtf(TAG, e1.getMessage());
		}
	}

}
