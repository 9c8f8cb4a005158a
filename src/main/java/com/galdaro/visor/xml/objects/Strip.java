/*
 * Describes a scrolling image strip page item: image path, horizontal or vertical disposition,
 * scroll direction, offsets, delay and step. The geometry getters load the image lazily from the
 * current output folder on first use and record its original pixel size. getWidth, getHeight and
 * the start coordinates use that size even when the decoded bitmap was scaled down. Container size
 * falls back to fixed constants when no size was set.
 */
package com.galdaro.visor.xml.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.ResourceNotFoundException;
import com.galdaro.visor.views.pageitems.strip.StripViewCompat;

public class Strip extends PageItem {
    private static final long serialVersionUID = -1618506120111704483L;

    /**
     * Fallback container size in pixels. In landscape, the height value serves as the width.
     */
    private static final int IPAD_WIDTH = 768;
    private static final int IPAD_HEIGHT = 1024;

    private int id;

    private String src;

    private DispositionType disposition;
    private DirectionType direction;

    /**
     * The matching int getters unbox these fields, so reading one before it is set throws a
     * NullPointerException.
     */
    private Integer dimension;
    private Integer distX;
    private Integer distY;
    private Integer delayms;
    private Integer step;

    private Integer mContainerWidth;
    private Integer mContainerHeight;

    /**
     * Null until loadImage runs. Every geometry getter checks this field first and triggers the
     * load.
     */
    BitmapDrawable mImage;

    /**
     * Filled from the bounds-only decode, so they keep the file's full size even when the stored
     * bitmap is smaller.
     */
    private int realHeight, realWidth;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public DispositionType getDisposition() {
        return this.disposition;
    }

    public void setDisposition(String disposition) {
        // Only an exact, case-sensitive "HORZ" gives HORZ. Anything else, for example "horz",
        // gives VERT, and a null argument throws.
        if (disposition.compareTo("HORZ") == 0)
            this.disposition = DispositionType.HORZ;
        else
            this.disposition = DispositionType.VERT;
    }

    public DirectionType getDirection() {
        return this.direction;
    }

    public void setDirection(String direction) {
        // Exact, case-sensitive matches. Any unlisted value, such as "left", gives RIGHT.
        if (direction.compareTo("UP") == 0)
            this.direction = DirectionType.UP;
        else if (direction.compareTo("DOWN") == 0)
            this.direction = DirectionType.DOWN;
        else if (direction.compareTo("LEFT") == 0)
            this.direction = DirectionType.LEFT;
        else
            this.direction = DirectionType.RIGHT;
    }

    public int getDimension() {
        return this.dimension;
    }

    public void setDimension(Integer dimension) {
        this.dimension = dimension;
    }

    public int getDistX() {
        return this.distX;
    }

    public void setDistX(Integer distX) {
        this.distX = distX;
    }

    public int getDistY() {
        return this.distY;
    }

    public void setDistY(Integer distY) {
        this.distY = distY;
    }

    public int getDelayms() {
        return this.delayms;
    }

    public void setDelayms(Integer delayms) {
        this.delayms = delayms;
    }

    public int getStep() {
        // The sign flips for RIGHT and DOWN, so step 3 gives -3 moving right and 3 moving left or
        // up.
        if (this.getDirection() == DirectionType.RIGHT || this.getDirection() == DirectionType.DOWN)
            return -step;
        else
            return step;
    }

    public void setStep(Integer step) {
        this.step = step;
    }

    public void setContainerWidth(Integer width) {
        mContainerWidth = width;
    }

    public int getContainerWidth() {
        // A null or zero width falls back to 1024 in landscape and 768 otherwise.
        if (mContainerWidth != null && mContainerWidth != 0) return mContainerWidth;
        else {
            return (DeviceUtils.getDeviceOrientation() == DeviceUtils.Orientation.LANDSCAPE) ? IPAD_HEIGHT : IPAD_WIDTH;
        }
    }

    public void setContainerHeight(Integer height) {
        mContainerHeight = height;
    }

    public int getContainerHeight() {
        if (mContainerHeight != null && mContainerHeight != 0) return mContainerHeight;
        else {
            // Unlike the width, the fallback height is 1024 regardless of orientation.
            return IPAD_HEIGHT;
        }
    }

    public Integer getCoordinateX() {
        if (mImage == null)
            loadImage();
        Integer coordinate;
        // VERT strips use distX directly. HORZ strips moving right start at containerWidth -
        // distX, for example 768 - 100 = 668. Otherwise the strip starts at -(width - distX), so
        // an image 2000 wide with distX 100 starts at -1900, leaving its last 100 pixels visible.
        if (this.disposition == DispositionType.VERT)
            coordinate = this.getDistX();
        else if (this.direction == DirectionType.RIGHT)
            coordinate = this.getContainerWidth() - this.getDistX();
        else
            coordinate = -(this.getWidth() - this.getDistX());
        return coordinate;
    }

    public Integer getCoordinateY() {
        if (mImage == null)
            loadImage();
        Integer coordinate;
        // This mirrors the X case on the other axis. HORZ strips use distY, DOWN starts at
        // containerHeight - distY, and UP or an unset direction starts at -(height - distY).
        if (this.disposition == DispositionType.HORZ)
            coordinate = this.getDistY();
        else if (this.direction == DirectionType.DOWN)
            coordinate = this.getContainerHeight() - this.getDistY();
        else
            coordinate = -(this.getHeight() - this.getDistY());
        return coordinate;
    }

    private void loadImage() {

        String fullpath = VisorApp.getContext().getFullPathOutputFolder() + this.getSrc();

        // getBitmap may return null when the file cannot be decoded. The drawable is still
        // created, and getWidth and getHeight then throw ResourceNotFoundException.
        mImage = new BitmapDrawable(VisorApp.getInstance().getResources(), getBitmap(fullpath));

    }

    /**
     * Loads a bitmap from the fileSystem.
     * If the image has more than 1024*1024 pixels, it is scaled down to about that many pixels.
     */
    private Bitmap getBitmap(String path) {

        //read the image bounds
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, decodeFile only fills outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        realHeight = options.outHeight;
        realWidth = options.outWidth;


        //check resolution to see if we can handle it.
        float res = 1024 * 1024;

        int scale = 1;
        // Finds the smallest scale whose pixel count divided by scale squared fits within 1048576.
        // For 3000 x 2000 (6,000,000 pixels), scale 2 still gives 1,500,000, and scale 3 gives
        // 666,666, which ends the loop at 3.
        while (options.outWidth * options.outHeight * (1 / Math.pow(scale, 2)) > res) {
            scale++;
        }

        Bitmap b;

        if (scale > 1) {
            // Continuing 3000 x 2000, scale drops back to 2 and decodes to about 1500 x 1000. Then
            // h = sqrt(1048576 / 1.5) ≈ 836 and w ≈ 836 / 1000 × 1500 ≈ 1254, giving 1254 x 836.
            scale--;
            // scale to max possible inSampleSize that still yields an image
            // larger than target
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            b = BitmapFactory.decodeFile(path, options);

            // resize to target size

            int originalWidth = b.getWidth();
            int originalHeight = b.getHeight();

            //current ratio
            double currentRatio = (double) originalWidth / (double) originalHeight;

            // keep the aspect ratio while width * height equals res
            double h = Math.sqrt(res / currentRatio);
            double w = h / originalHeight * originalWidth;

            Bitmap bCopy = Bitmap.createScaledBitmap(b, (int) w, (int) h, true);
            // The intermediate bitmap is recycled once the scaled copy exists, and the garbage
            // collector is asked to reclaim its memory.
            b.recycle();
            b = bCopy;
            System.gc();

        } else
            b = BitmapFactory.decodeFile(path);

        return b;

    }

    public Integer getWidth() {
        if (mImage == null)
            loadImage();
        // Returns the unscaled width from the bounds pass, not the stored bitmap's width, and
        // throws when decoding produced no bitmap. getHeight works the same way.
        if (mImage.getBitmap() != null)
            return realWidth;
        else
            throw new ResourceNotFoundException("Strip - getWidth() - image not found");
    }

    public Integer getHeight() {
        if (mImage == null)
            loadImage();
        if (mImage.getBitmap() != null)
            return realHeight;
        else
            throw new ResourceNotFoundException("Strip - getHeight() - image not found");
    }

    @Override
    public PageItemView<?> getItemView(Context context, ViewPagerPage.ParentInfo parentInfo) {
        return StripViewCompat.newInstance(context, this, parentInfo);
    }

    @Override
    public String getIconName() {
        return null;
    }

    public BitmapDrawable getImage() {
        return mImage;
    }

    public enum DispositionType {
        HORZ,
        VERT
    }

    public enum DirectionType {
        UP,
        DOWN,
        RIGHT,
        LEFT
    }

    @Override
    public boolean hasView() {
        return true;
    }

    @Override
    public String toString() {
        return "Strip [id=" + id + ", src=" + src + ", disposition=" + disposition + ", direction=" + direction + ", dimension=" + dimension + ", distX=" + distX + ", distY=" + distY + ", delayms=" + delayms + ", step=" + step + ", mImage=" + mImage + ", autoplay=" + autoplay + ", startafter=" + startafter + "]";
    }
}
