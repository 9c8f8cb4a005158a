/*
 * Builds a one-page PDF with PDFBox in a temporary folder and opens it through PDFDoc to check its
 * size. It then doubles the scale and rasterizes two 100-pixel tiles of the first column,
 * expecting red in the bottom one and white in the top one. Last, it saves the document under a
 * user password, reopens it, and checks which security-handler calls succeed.
 */
package pdftron.PDF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import java.io.File;

import pdftron.Common.Matrix2D;
import pdftron.SDF.SecurityHandler;

/**
 * The reader's PDF path through the pdftron stand-in: page size, a tile rasterized as RenderTask
 * does, and the password lock that PDFPasswordSecurity sets and opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PDFRasterizerTest {

	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/** A 200 x 100 page, red in its bottom-left quarter. */
	private File makePdf() throws Exception {
		File file = mFolder.newFile("page.pdf");
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(new PDRectangle(200, 100));
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.setNonStrokingColor(1f, 0f, 0f);
				cs.addRect(0, 0, 100, 50);
				cs.fill();
			}
			doc.save(file);
		}
		return file;
	}

	@Test
	public void rasterizesTilesOfTheScaledPage() throws Exception {
		// Pages are numbered from 1.
		Page page = new PDFDoc(makePdf().getAbsolutePath()).getPage(1);
		assertEquals(200, page.getPageWidth(), 0.01);
		assertEquals(100, page.getPageHeight(), 0.01);

		// At scale 2 the 200 x 100 page becomes 400 x 200, so 100 x 100 tiles give two rows; row 1
		// is the bottom half and lies inside the red area.
		page.scale(2);
		int[] red = rasterizeTile(page, 1);
		int[] white = rasterizeTile(page, 0);
		// Index 50 * 100 + 50 is row 50, column 50 of the 100-wide buffer, the middle of the tile.
		assertEquals(0xFFFF0000, red[50 * 100 + 50]);
		assertEquals(0xFFFFFFFF, white[50 * 100 + 50]);
	}

	/** The 100 x 100 tile of column 0 and the given row, as RenderTask and Tile ask for it. */
	private int[] rasterizeTile(Page page, int row) throws Exception {
		int[] pixels = new int[100 * 100];
		Matrix2D mtx = page.getDefaultMatrix(true, 0, 0);
		// Shifts the page by whole tile heights so the chosen row falls inside the 100-pixel
		// buffer.
		mtx.translate(0, -row * 100);
		// The clip counts y from the bottom: with height 200, row 1 spans y 0..100 and row 0 spans
		// y 100..200.
		Rect clip = new Rect(0, page.getPageHeight() - (row + 1) * 100, 100, page.getPageHeight() - row * 100);
		PDFRasterizer rasterizer = new PDFRasterizer();
		rasterizer.setCaching(true);
		rasterizer.rasterize(page, pixels, 100, 100, true, mtx, clip);
		return pixels;
	}

	@Test
	public void savesWithUserPasswordAndOpensOnlyWithIt() throws Exception {
		PDFDoc doc = new PDFDoc(makePdf().getAbsolutePath());
		SecurityHandler handler = new SecurityHandler();
		handler.changeUserPassword("secret");
		handler.setPermission(6, false);
		doc.setSecurityHandler(handler);
		String locked = new File(mFolder.getRoot(), "locked.pdf").getAbsolutePath();
		doc.save(locked, 32L, null);
		// The document is closed before the locked file is opened again.
		doc.close();

		PDFDoc reopened = new PDFDoc(locked);
		// Without a password the locked file does not open, and a wrong password fails too.
		assertFalse(reopened.initSecurityHandler());
		assertFalse(reopened.initStdSecurityHandler("wrong"));
		assertTrue(reopened.initStdSecurityHandler("secret"));
		assertEquals(200, reopened.getPage(1).getPageWidth(), 0.01);
		try (PDDocument check = Loader.loadPDF(new File(locked), "secret")) {
			// PDFBox, opening the file with the user password, reports content extraction as not
			// allowed.
			assertFalse(check.getCurrentAccessPermission().canExtractContent());
		}
	}
}
