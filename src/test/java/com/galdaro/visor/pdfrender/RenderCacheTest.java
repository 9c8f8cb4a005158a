package com.galdaro.visor.pdfrender;

import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenderCacheTest {

	/** Buffers that the free memory covers, as calculateNumBuffer would find it. */
	private static int sBuffers;

	@Test
	public void aCacheShrunkByLowMemoryWaitsForAReleasedTileInsteadOfGivingNoBitmap() throws Exception {
		sBuffers = 4;
		final RenderCache cache = new RenderCache(8, 8) {
			@Override
			protected int calculateNumBuffer() {
				return sBuffers;
			}
		};
		cache.initCache();
		sBuffers = 2;
		assertNotNull(cache.getEmptyBuffer("1", 1f, 0, 0));
		assertNotNull(cache.getEmptyBuffer("1", 1f, 1, 0));

		// both slots left are drawing: the third tile asks first, and waits until one is released
		final Bitmap[] third = new Bitmap[1];
		Thread drawer = new Thread(() -> third[0] = cache.getEmptyBuffer("1", 1f, 2, 0));
		drawer.start();
		drawer.join(500);
		cache.releaseBuffer("1", 1f, 0, 0);
		drawer.join(5000);
		assertNotNull(third[0]);
	}
}
