package pdftron.PDF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import pdftron.Common.PDFNetException;
import pdftron.SDF.SecurityHandler;

/**
 * Stand-in for the PDFNet SDK's document (the SDK is not served), handing on to Apache PDFBox.
 * The file is read whole into memory. A document locked by a user password opens only after
 * initStdSecurityHandler gets that password; save writes the security handler set, if any, as
 * standard encryption. Only what the app calls.
 */
public class PDFDoc {

	private final byte[] mBytes;
	private PDDocument mDocument;
	private SecurityHandler mSecurityHandler;
	private PDFRenderer mRenderer;

	public PDFDoc(String path) throws PDFNetException {
		try {
			mBytes = Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			throw new PDFNetException("Cannot read " + path, e);
		}
		open("");
	}

	public PDFDoc(InputStream is) throws PDFNetException {
		try {
			mBytes = is.readAllBytes();
		} catch (IOException e) {
			throw new PDFNetException("Cannot read the stream", e);
		}
		open("");
	}

	private boolean open(String password) throws PDFNetException {
		try {
			mDocument = Loader.loadPDF(mBytes, password);
			return true;
		} catch (InvalidPasswordException e) {
			return false;
		} catch (IOException e) {
			throw new PDFNetException("Not a PDF file: " + e.getMessage(), e);
		}
	}

	/**
	 * @return false when the document needs a password (see initStdSecurityHandler).
	 */
	public boolean initSecurityHandler() throws PDFNetException {
		return mDocument != null;
	}

	/**
	 * @return whether the document is open, trying the given user password if it was not.
	 */
	public boolean initStdSecurityHandler(String password) throws PDFNetException {
		return mDocument != null || open(password);
	}

	/**
	 * @param number 1 for the first page.
	 */
	public Page getPage(int number) throws PDFNetException {
		if (mDocument == null) {
			throw new PDFNetException("The document is locked by a password");
		}
		if (number < 1 || number > mDocument.getNumberOfPages()) {
			throw new PDFNetException("No page " + number);
		}
		return new Page(this, number - 1, mDocument.getPage(number - 1));
	}

	public void setSecurityHandler(SecurityHandler handler) throws PDFNetException {
		mSecurityHandler = handler;
	}

	/**
	 * Writes the whole document to path (the SDK's save flags ask nothing else of this stand-in).
	 */
	public void save(String path, long flags, Object progress) throws PDFNetException {
		if (mDocument == null) {
			throw new PDFNetException("The document is locked by a password");
		}
		try {
			if (mSecurityHandler != null) {
				mDocument.protect(mSecurityHandler.toProtectionPolicy());
			}
			mDocument.save(new File(path));
		} catch (IOException e) {
			throw new PDFNetException("Cannot save " + path, e);
		}
	}

	public void close() throws PDFNetException {
		try {
			if (mDocument != null) {
				mDocument.close();
			}
		} catch (IOException e) {
			throw new PDFNetException("Cannot close", e);
		}
	}

	/**
	 * The renderer of this document. PDFBox documents are not thread-safe: hold the lock on this
	 * PDFDoc while rendering.
	 */
	PDFRenderer getRenderer() {
		if (mRenderer == null) {
			mRenderer = new PDFRenderer(mDocument);
		}
		return mRenderer;
	}
}
