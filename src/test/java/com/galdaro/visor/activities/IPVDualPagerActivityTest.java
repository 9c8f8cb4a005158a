/*
 * Drives the PDF reader activity on an edition downloaded from the content server, with native
 * graphics. Rendering is checked by counting pixels of the first page's colour. The tests then
 * exercise taps, zoom, paging, an item-paged issue, rotation and reopening offline. A third test
 * serves a damaged copy of the sample data and checks that the failed download is left resumable.
 * Each wait uses idleUntil, which runs the main looper while worker threads download and render.
 */
package com.galdaro.visor.activities;

import static com.galdaro.visor.TestLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galdaro.visor.SampleEdition;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.flowmanager.FlowManager;
import com.galdaro.visor.flowmanager.IFlowManager;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.DownloadStates;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload.ObserverValue;
import com.galdaro.visor.services.PlayMediaService;
import com.galdaro.visor.views.ReaderJournal;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.adapters.PDFHorizontalPagerAdapter;
import com.galdaro.visor.views.adapters.PDFVerticalPagerAdapter;
import com.galdaro.visor.views.verticalviewpager.VerticalViewPager;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.parser.issue.IssueParserSax2;

import contentserver.ContentServer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Observable;
import java.util.Observer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IPVDualPagerActivityTest {

	/** Colour of the box that fills the sample's first page (p1.pdf). */
	private static final int PAGE1_BLUE = Color.rgb(0, 70, 140);

	/**
	 * Runs after each test: it drops any data override and restarts the server on its default
	 * port, since tests stop the server or point it elsewhere.
	 */
	@After
	public void restoreServer() throws Exception {
		System.clearProperty("contentserver.data");
		ContentServer.stop();
		ContentServer.start(ContentServer.DEFAULT_PORT);
	}

	/**
	 * Draws the view into a bitmap and looks at every second pixel on every second row, counting
	 * those whose red, green and blue differences from color sum below 24. For PAGE1_BLUE, rgb(10,
	 * 70, 140) counts (sum 10) while rgb(20, 80, 140) does not (sum 30). The view must have a
	 * non-zero size for the bitmap to be created.
	 */
	private static int countPixels(View view, int color) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int count = 0;
		for (int y = 0; y < bitmap.getHeight(); y += 2) {
			for (int x = 0; x < bitmap.getWidth(); x += 2) {
				int p = bitmap.getPixel(x, y);
				if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
						+ Math.abs(Color.blue(p) - Color.blue(color)) < 24) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * The horizontal pager holds one vertical pager per position; the page shown is the current
	 * page of the current vertical pager.
	 */
	private static ViewPagerPage visiblePage(ReaderJournal reader) {
		VerticalViewPager vp = ((PDFHorizontalPagerAdapter) reader.getPager().getAdapter()).getViewPagerAt(reader.getPager().getCurrentItem());
		return (ViewPagerPage) ((PDFVerticalPagerAdapter) vp.getAdapter()).getPageAt(vp.getCurrentItem());
	}

	/**
	 * Sends a down and an up at the same point, 20 ms apart, straight to the view.
	 */
	private static void tap(View view, long time, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void downloadedEditionOpensRendersPagesAndZooms() throws Exception {
		ObserverValue.Status[] end = new ObserverValue.Status[1];
		String key = SampleEdition.download(end, 20000);
		assertEquals(ObserverValue.Status.FINISHED_SUCCESS, end[0]);
		assertEquals(DownloadStates.READ, ProgressiveDownload.getInstance().getStateForId(key));
		// without the page thumbnail, the page's pixels can only come from the rendered PDF
		assertTrue(new File(VisorApp.getContext().getFullPathOutputFolder() + "t1.png").delete());

		// Robolectric binds services only to a binder given beforehand
		shadowOf(VisorApp.getInstance()).setComponentNameAndServiceForBindService(new ComponentName(VisorApp.getInstance(), PlayMediaService.class),
				Robolectric.setupService(PlayMediaService.class).onBind(null));
		Intent intent = new Intent(VisorApp.getInstance(), IPVDualPagerActivity.class);
		// The edition's security version, read from the database, goes into the intent the
		// activity reads.
		intent.putExtra("pdf_security_version", DBWrapper.getSecurityVersionFor(key));
		ActivityController<IPVDualPagerActivity> controller = Robolectric.buildActivity(IPVDualPagerActivity.class, intent).setup();
		final IPVDualPagerActivity activity = controller.get();
		final ReaderJournal reader = activity.reader;
		// More than 1000 sampled pixels, about a quarter of the matching ones, means the PDF page
		// has been drawn.
		idleUntil(10000, () -> countPixels(reader, PAGE1_BLUE) > 1000);
		int blue = countPixels(reader, PAGE1_BLUE);
		assertTrue("page 1 not rendered: " + blue, blue > 1000);
		assertEquals(1, visiblePage(reader).getPage().getId().intValue());

		// a tap on free space (below the button group, right of the article link) opens the page navigator
		final ViewPagerPage page = visiblePage(reader);
		// 740 and 1000 are page coordinates, scaled by the zoom and shifted by the page's offsets.
		// At zoom 0.5 with offsets 0, the tap lands at (370, 500).
		tap(page, SystemClock.uptimeMillis(), page.getLeftOffset() + 740 * page.getZoom(), page.getTopOffset() + 1000 * page.getZoom());
		// the tap is confirmed once the double-tap time has passed on the looper's clock
		idleUntil(5000, () -> {
			// Each check moves the looper clock on by 100 ms, so delayed single-tap work comes
			// due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return reader.isNavigatorOpen();
		});
		assertTrue(reader.isNavigatorOpen());
		// Closes the navigator again before the zoom steps.
		reader.toggleNavigator();

		// zoom: a double tap zooms in, the page grows and is rendered again at the new scale
		final float zoom = page.getZoom();
		int width = page.getWidth();
		long now = SystemClock.uptimeMillis();
		tap(page, now, 100, 300);
		// Two taps 100 ms apart at the same point form the double tap.
		tap(page, now + 100, 100, 300);
		idleUntil(5000, () -> page.getZoom() > zoom * 2);
		// The double tap goes straight to the maximum zoom.
		assertEquals(page.getZoomMax(), page.getZoom(), 0.01f);
		assertTrue(page.getWidth() > width * 2);
		idleUntil(10000, () -> countPixels(reader, PAGE1_BLUE) > 1000);
		assertTrue(countPixels(reader, PAGE1_BLUE) > 1000);

		// paging (the sample pages one page per position): next page, next item, a page link back
		reader.getPager().setCurrentItem(1, false);
		// A check that never holds simply runs the looper for the whole second.
		idleUntil(1000, () -> false);
		assertEquals(2, visiblePage(reader).getPage().getId().intValue());
		reader.getPager().setCurrentItem(2, false);
		idleUntil(1000, () -> false);
		assertEquals(3, visiblePage(reader).getPage().getId().intValue());
		// Page 3 belongs to item 2.
		assertEquals(2, visiblePage(reader).getPage().getItemId().intValue());
		reader.goToPage(1, 1);
		idleUntil(1000, () -> false);
		// The page link back to page 1 returns the pager to its first position.
		assertEquals(0, reader.getPager().getCurrentItem());

		// an issue paged by items: positions are items, an item's pages go vertically
		IssueItems issueItems = (IssueItems) new IssueParserSax2(new FileInputStream(VisorApp.getManager().getCurrentIssue())).parse().get(0);
		issueItems.setNextpagh(0);
		issueItems.setNextpagv(0);
		final ReaderJournal byItems = new ReaderJournal(activity, issueItems);
		activity.setContentView(byItems);
		idleUntil(1000, () -> false);
		// There is one position per item, three in all.
		assertEquals(3, byItems.getPager().getAdapter().getCount());
		byItems.goToPage(1, 2);
		idleUntil(1000, () -> false);
		assertEquals(2, visiblePage(byItems).getPage().getId().intValue());
		// This call leads to the last of the three positions.
		byItems.goToPage(3, 4);
		idleUntil(1000, () -> false);
		assertEquals(2, byItems.getPager().getCurrentItem());
		controller.pause().stop().destroy();
		// Destroying the activity clears its static tile factory.
		assertNull(IPVDualPagerActivity.getTileFactory());

		// reopening reads the stored edition: no server needed
		ContentServer.stop();
		controller = Robolectric.buildActivity(IPVDualPagerActivity.class, intent).setup();
		final ReaderJournal reopened = controller.get().reader;
		idleUntil(10000, () -> countPixels(reopened, PAGE1_BLUE) > 1000);
		assertTrue(countPixels(reopened, PAGE1_BLUE) > 1000);
		assertEquals(DownloadStates.READ, ProgressiveDownload.getInstance().getStateForId(key));
		controller.pause().stop().destroy();
	}

	@Test
	public void rotationKeepsThePageShown() throws Exception {
		ObserverValue.Status[] end = new ObserverValue.Status[1];
		String key = SampleEdition.download(end, 20000);
		Intent intent = new Intent(VisorApp.getInstance(), IPVDualPagerActivity.class);
		intent.putExtra("pdf_security_version", DBWrapper.getSecurityVersionFor(key));
		ActivityController<IPVDualPagerActivity> controller = Robolectric.buildActivity(IPVDualPagerActivity.class, intent).setup();
		// Position 1 in portrait shows page 2.
		controller.get().reader.getPager().setCurrentItem(1, false);
		idleUntil(500, () -> false);

		// item Portada's second page: landscape pages have their own ids, so its index is kept
		RuntimeEnvironment.setQualifiers("+land");
		// Applies the new qualifiers to the running activity.
		controller.configurationChange();
		idleUntil(500, () -> false);
		assertEquals(1, controller.get().reader.getPager().getCurrentItem());
		// Landscape shows page 102 at the same position.
		assertEquals(102, visiblePage(controller.get().reader).getPage().getId().intValue());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		idleUntil(500, () -> false);
		// Back in portrait, the page is 2 again.
		assertEquals(2, visiblePage(controller.get().reader).getPage().getId().intValue());
		controller.pause().stop().destroy();
	}

	@Test
	public void failedDownloadIsNotMarkedReady() throws Exception {
		// a copy of the sample whose third item zip is missing
		Path data = Files.createTempDirectory("contentserver");
		// The test works on its own copy, so the shared sample data stays untouched.
		copy(new File("stubs/contentserver/data").toPath(), data);
		File general = data.resolve("diario/20261217/general").toFile();
		// File.delete removes only empty directories, so item 3's files are deleted before its
		// folder.
		for (File f : new File(general, "3").listFiles()) {
			f.delete();
		}
		new File(general, "3").delete();
		File issue = new File(general, "issue.xml");
		String xml = new String(Files.readAllBytes(issue.toPath()), "UTF-8");
		String item3 = "<item id=\"3\" name=\"Extras\" sect=\"Extras\" size=\"@SIZE@\"";
		// Guards that the text to replace is present; otherwise replace would leave the file as it
		// was.
		assertTrue(xml.contains(item3));
		// Item 3's size placeholder becomes 1000 while its zip is gone.
		Files.write(issue.toPath(), xml.replace(item3, item3.replace("@SIZE@", "1000")).getBytes("UTF-8"));
		ContentServer.stop();
		// The property is set after the stop, so SampleEdition.download starts the server again
		// with it in place.
		System.setProperty("contentserver.data", data.toString());

		ObserverValue.Status[] end = new ObserverValue.Status[1];
		String key = SampleEdition.download(end, 20000);
		assertEquals(ObserverValue.Status.FINISHED_FAILED, end[0]);
		// A failed download is left as NEED_RESUME, not READ.
		assertEquals(DownloadStates.NEED_RESUME, ProgressiveDownload.getInstance().getStateForId(key));
	}

	/**
	 * Files.walk lists a directory before its contents, so each folder exists before files are
	 * copied into it, and the try block closes the stream. Files.copy fails on an existing target,
	 * which a fresh temporary directory avoids.
	 */
	private static void copy(Path from, Path to) throws Exception {
		try (java.util.stream.Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
	}
}
