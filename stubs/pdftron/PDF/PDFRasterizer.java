package pdftron.PDF;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

import pdftron.Common.Matrix2D;
import pdftron.Common.PDFNetException;

/**
 * Stand-in for the PDFNet SDK's rasterizer (the SDK is not served): draws a page with Apache
 * PDFBox (java.awt) on white paper into the caller's int[] buffer, width x height ARGB pixels
 * (not premultiplied) row by row, through the caller's page-to-device matrix and clipped to the
 * given rectangle of page space. With caching on, the drawing surface is kept between calls.
 */
public class PDFRasterizer {

	private boolean mCaching;
	private boolean mImageSmoothing;
	private BufferedImage mImage;

	public PDFRasterizer() throws PDFNetException {
	}

	public void setCaching(boolean caching) throws PDFNetException {
		mCaching = caching;
	}

	public void setImageSmoothing(boolean smoothing) throws PDFNetException {
		mImageSmoothing = smoothing;
	}

	public void destroy() throws PDFNetException {
		mImage = null;
	}

	public void rasterize(Page page, int[] buf, int width, int height, boolean demult, Matrix2D deviceMtx, Rect clip) throws PDFNetException {
		BufferedImage image = mImage;
		if (!mCaching || image == null || image.getWidth() != width || image.getHeight() != height) {
			image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			mImage = mCaching ? image : null;
		}
		Graphics2D g = image.createGraphics();
		try {
			g.setBackground(Color.WHITE);
			g.clearRect(0, 0, width, height);
			if (mImageSmoothing) {
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			}
			g.transform(deviceMtx.toAffineTransform());
			if (clip != null) {
				g.clip(new Rectangle2D.Double(Math.min(clip.getX1(), clip.getX2()), Math.min(clip.getY1(), clip.getY2()),
						Math.abs(clip.getX2() - clip.getX1()), Math.abs(clip.getY2() - clip.getY1())));
			}
			// PDFBox draws the page scaled, top-down from the top-left corner of its crop box: this
			// takes that drawing back to the (scaled) page space the caller's matrix starts from.
			double s = page.getScale();
			PDRectangle crop = page.getOriginalCropBox();
			g.transform(new AffineTransform(1, 0, 0, -1, crop.getLowerLeftX() * s, crop.getUpperRightY() * s));
			PDFDoc doc = page.getDoc();
			synchronized (doc) {
				doc.getRenderer().renderPageToGraphics(page.getIndex(), g, (float) s);
			}
		} catch (IOException e) {
			throw new PDFNetException("Cannot render the page: " + e.getMessage(), e);
		} finally {
			g.dispose();
		}
		int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
		System.arraycopy(pixels, 0, buf, 0, width * height);
	}
}
