package pdftron.PDF;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import pdftron.Common.Matrix2D;
import pdftron.Common.PDFNetException;

/**
 * Stand-in for the PDFNet SDK's page (the SDK is not served), over a PDFBox page. scale() scales
 * the page's content and its crop and media boxes, as the SDK does, without touching the file:
 * the factor is applied when the page is rasterized. Rotated pages are not turned.
 */
public class Page {

	private final PDFDoc mDoc;
	private final int mIndex;
	private final PDRectangle mOriginalCrop;
	private double mScale = 1;
	private Rect mCropBox;
	private Rect mMediaBox;

	Page(PDFDoc doc, int index, PDPage page) {
		mDoc = doc;
		mIndex = index;
		mOriginalCrop = page.getCropBox();
		mCropBox = toRect(mOriginalCrop);
		mMediaBox = toRect(page.getMediaBox());
	}

	private static Rect toRect(PDRectangle r) {
		return new Rect(r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY());
	}

	public double getPageWidth() throws PDFNetException {
		return Math.abs(mCropBox.getX2() - mCropBox.getX1());
	}

	public double getPageHeight() throws PDFNetException {
		return Math.abs(mCropBox.getY2() - mCropBox.getY1());
	}

	public void scale(double factor) throws PDFNetException {
		mScale *= factor;
		mCropBox = new Rect(mCropBox.getX1() * factor, mCropBox.getY1() * factor, mCropBox.getX2() * factor, mCropBox.getY2() * factor);
		mMediaBox = new Rect(mMediaBox.getX1() * factor, mMediaBox.getY1() * factor, mMediaBox.getX2() * factor, mMediaBox.getY2() * factor);
	}

	public Rect getCropBox() throws PDFNetException {
		return new Rect(mCropBox.getX1(), mCropBox.getY1(), mCropBox.getX2(), mCropBox.getY2());
	}

	public void setCropBox(Rect box) throws PDFNetException {
		mCropBox = new Rect(box.getX1(), box.getY1(), box.getX2(), box.getY2());
	}

	public Rect getMediaBox() throws PDFNetException {
		return new Rect(mMediaBox.getX1(), mMediaBox.getY1(), mMediaBox.getX2(), mMediaBox.getY2());
	}

	public void setMediaBox(Rect box) throws PDFNetException {
		mMediaBox = new Rect(box.getX1(), box.getY1(), box.getX2(), box.getY2());
	}

	/**
	 * Maps page space to device space: from the box's top-left corner with y growing downward when
	 * flipY, else from its bottom-left corner. Box 0 is the media box, any other the crop box; the
	 * angle is not applied.
	 */
	public Matrix2D getDefaultMatrix(boolean flipY, int boxType, int angle) throws PDFNetException {
		Rect box = boxType == 0 ? mMediaBox : mCropBox;
		double x1 = Math.min(box.getX1(), box.getX2());
		if (flipY) {
			return new Matrix2D(1, 0, 0, -1, -x1, Math.max(box.getY1(), box.getY2()));
		}
		return new Matrix2D(1, 0, 0, 1, -x1, -Math.min(box.getY1(), box.getY2()));
	}

	PDFDoc getDoc() {
		return mDoc;
	}

	int getIndex() {
		return mIndex;
	}

	double getScale() {
		return mScale;
	}

	PDRectangle getOriginalCropBox() {
		return mOriginalCrop;
	}
}
