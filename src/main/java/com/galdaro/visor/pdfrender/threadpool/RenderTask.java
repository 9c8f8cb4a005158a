/*
 * Renders one PDF page tile into a pixel buffer and copies the pixels into a bitmap lent by
 * RenderCache. The bitmap is handed back in a finally block, and the outcome is reported through
 * RenderTaskCallback. A worker must call run(PDFRasterizer, int[]), which stores the thread's
 * rasterizer and scratch pixel array before rendering. The plain run() relies on those two fields
 * being set already. Two tasks are equal when their tiles are equal.
 */
package com.galdaro.visor.pdfrender.threadpool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.pdfrender.RenderCache;
import com.galdaro.visor.pdfrender.Tile;
import com.galdaro.visor.utils.LogUtils;

import pdftron.Common.Matrix2D;
import pdftron.PDF.PDFRasterizer;

public class RenderTask implements Runnable{
	
	private static final String LOG_TAG = "RenderTask";
    private static final boolean verbose = false;
	
	private RenderCache mCache;
	private Tile mTile;
	private IndexPath mIndexPath;
	private RenderTaskCallback mTileCallback;

	int[] mPixels;
	PDFRasterizer mRasterizer;

    private boolean printDebugInfo = false;

	/**
	 * Factory used in place of a constructor. The rasterizer and pixel buffer are not set here but
	 * are supplied per call to run(PDFRasterizer, int[]).
	 */
	public static RenderTask init(Tile tile, RenderTaskCallback tileCallback, RenderCache cache, IndexPath indexPath){
		RenderTask r = new RenderTask();
		r.mTile = tile;
		r.mTileCallback = tileCallback;
		r.mCache = cache;
		r.mIndexPath = indexPath;
		return r;
	}

    public int getPageId(){
        return mTile.getPageId();
    }

    public IndexPath getIndexPath(){
        return mIndexPath;
    }

    public String getId(){
        return mTile.getId();
    }

    public boolean isPrior(){
        return mTile.isPrior();
    }

    /**
     * Lets the executing thread lend its own rasterizer and reusable pixel array, so tasks do not
     * allocate their own.
     */
    public void run(PDFRasterizer rasterizer, int[] pixels) {
        mRasterizer = rasterizer;
        mPixels = pixels;
        run();
    }

    @Override
	public void run() {
        try {
            long ti = System.currentTimeMillis();
            Bitmap bitmap = mCache.getEmptyBuffer(String.valueOf(mTile.getPageId()), mTile.getZoom(), mTile.getPositionX(), mTile.getPositionY());
            // Starts from the page's default matrix and shifts it by the tile rectangle's
            // left/top. The tile's top-left corner then lands at pixel (0,0) of the
            // TILE_WIDTH×TILE_HEIGHT buffer.
            Matrix2D mtx = mTile.getPage().getDefaultMatrix(true, 0, 0);
            mtx.translate(-mTile.mRect.left, -mTile.mRect.top);
            mRasterizer.rasterize(mTile.getPage(), mPixels, mTile.TILE_WIDTH, mTile.TILE_HEIGHT, true, mtx, mTile.getRectTRON());
            // When the cached bitmap was recycled, the pixel copy is skipped but the task still
            // reports success.
            if(!bitmap.isRecycled()) {
                bitmap.setPixels(mPixels, 0, mTile.TILE_WIDTH, 0, 0, mTile.TILE_WIDTH, mTile.TILE_HEIGHT);
            }
            if (printDebugInfo) {
                Canvas c = new Canvas(bitmap);
                drawBorders(c);
                drawTextOverTile(c, 1, "Tile: " + mTile.getPositionStr());
                drawTextOverTile(c, 2, "Zoom: " + mTile.getZoom());
                drawTextOverTile(c, 3, "Thread: " + String.valueOf(Thread.currentThread().getId()));
                drawTextOverTile(c, 4, "Tiempo: " + String.valueOf(System.currentTimeMillis() - ti));
            }
        } catch (Exception e) {
            mTileCallback.onError(this.mTile);
            LogUtils.errorLog(LOG_TAG, "Exception al pintar tile.", e);
            return;
        } finally {
            mCache.releaseBuffer(String.valueOf(mTile.getPageId()), mTile.getZoom(), mTile.getPositionX(), mTile.getPositionY());
        }
        mTileCallback.onSuccess(this.mTile);
    }

    private void drawBorders(Canvas c) {
        Paint p = new Paint();
        Path mPath = new Path();

        // opcion de mostrar rectangulo
        {
            RectF mRectF = new RectF(0,0,mTile.mRect.right,mTile.mRect.bottom);

            mPath.addRect(mRectF, Path.Direction.CCW);
            p.setStrokeWidth(2.0f);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(Color.GREEN);
            c.drawPath(mPath, p);
        }
    }

    /**
     * Draws a white box with black text on row numLinea. Example: textSize 15 gives a row height
     * of 20, so row 1 has a box from y=5 to y=25 with its baseline at y=20. The box spans x=7 to
     * the text width + 13, and the text starts at x=10.
     */
    private void drawTextOverTile(Canvas c, int numLinea, String text) {
        int textSize = (int) 15.0f;
        Paint p = new Paint();

        p.setColor(Color.WHITE);
        p.setStrokeWidth(0f);
        p.setStyle(Paint.Style.FILL);

        p.setTextSize((float) textSize);
        c.drawRect(7f, ((numLinea - 1) * (textSize + 5) + 5), ((int) p.measureText(text) + 7 + 6), (numLinea * (textSize + 5) + 5), p);

        p.setColor(Color.BLACK);
        c.drawText(text, 10f, (numLinea * (textSize + 5)), p);
    }

    /**
     * Any non-RenderTask argument, null included, is logged as unexpected and gives false.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof RenderTask){
            RenderTask task = (RenderTask) o;
            return this.mTile.equals(task.mTile);
        }
        LogUtils.wtf("TileFactory", "Error inesperado en el equals");
        return false;
    }
    public interface RenderTaskCallback{
		public void onSuccess(Tile tile);
		public void onError(Tile tile);
	}
}
