/*
 * Wraps the singleton image loader and configures it on first use. getInstance checks isInited
 * and, if needed, sets a disc cache under the app cache's images directory, memory and disc
 * caching by default, and a placeholder drawable. The display, load, cancel, stop and
 * cache-clearing helpers all go through getInstance, so any of them can trigger that setup.
 * destroy acts on the loader directly.
 */
package com.galdaro.visor.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;

import java.io.File;

/**
 * Wrapper para la liberia de carga de imagen asincrona
 *
 */
public class ImageLoaderWrapper {
	
	public static ImageLoader getInstance() {
		ImageLoader imgLoader = ImageLoader.getInstance();
		// Only a call that finds the loader uninitialised runs the configuration. Later calls
		// reuse the configured loader.
		if(!imgLoader.isInited()) {
			configureImageLoader();
		}		
		return imgLoader;		
	}
	
	public static void pause() {
	}

	public static void resume() {
	}
	
	public static void cancelDisplayTask(ImageView imageView) {
		ImageLoaderWrapper.getInstance().cancelDisplayTask(imageView);
	}

	public static void clearMemoryCache() {
		ImageLoaderWrapper.getInstance().clearMemoryCache();
	}

	private static void configureImageLoader() {

		/**
		 * The image disc cache resides in the "images" subdirectory of the app cache directory
		 */
		
		File cacheDir = StorageUtils.getCacheDirectory(VisorApp.getInstance());
		// The images subdirectory path is built from the cache directory's absolute path.
		File imagesDir = new File(cacheDir.getAbsolutePath() + "/images");

		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.place_holder_singleview)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();

		ImageLoaderConfiguration configImg = new ImageLoaderConfiguration.Builder(VisorApp.getInstance())
				.defaultDisplayImageOptions(defaultOptions)
				.discCache(new TotalSizeLimitedDiscCache(imagesDir, 50 * 1024 * 1024))
				.discCacheSize(50 * 1024 * 1024)
				.memoryCacheSizePercentage(15)
				.build();

		ImageLoader.getInstance().init(configImg);
	}

	public static void destroy() {
		// Calls the library directly, so it does not trigger configuration.
		ImageLoader.getInstance().destroy();

	}

	public static void displayImage(String uri, ImageView imageView) {
		ImageLoaderWrapper.getInstance().displayImage(uri, imageView);
	}

	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions mImgLoaderDisplayOpt) {
		ImageLoaderWrapper.getInstance().displayImage(uri, imageView, mImgLoaderDisplayOpt);
	}
	
	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions mImgLoaderDisplayOpt, final ImageLoadingListener listener) {
		ImageLoaderWrapper.getInstance().displayImage(uri, imageView, mImgLoaderDisplayOpt, listener);
	
	}
	
	public static void loadImage(String uri, ImageLoadingListener listener){
		ImageLoaderWrapper.getInstance().loadImage(uri, listener);
	}

	public static void stop() {
		ImageLoaderWrapper.getInstance().stop();
		
	}

	public static void clearCache() {
		// Clears the disc cache first, then the in-memory cache.
		ImageLoaderWrapper.getInstance().clearDiscCache();
		
		clearMemoryCache();
	}

}
