/*
 * Measures the screen and converts between display units, reading every value through the
 * application instance's resources, window manager or theme, so each call reflects the current
 * configuration. Full-screen pixel sizes feed the diagonal in inches. That diagonal, together with
 * the screen layout size class, decides the two tablet checks. The dp and pixel conversions scale
 * by densityDpi/160. It also reports orientation, action bar and status bar heights, and whether a
 * bitmap of a given size fits in memory.
 */
package com.galdaro.visor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Debug;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;

import java.lang.reflect.Method;

public class DeviceUtils {
        
    public enum Orientation {
        LANDSCAPE, PORTRAIT
    }
    public static int getScreenHeight() {
        // Pixel height of the display area the resources report; this is also the fallback for
        // getFullScreenHeight on older versions.
        DisplayMetrics d = VisorApp.getInstance().getApplicationContext().getResources().getDisplayMetrics();
        return d.heightPixels;
    }

    @SuppressLint("NewApi")
    public static int getFullScreenWidth() {
        int width;
        // getRealSize gives the whole display. Older versions call getRawWidth by reflection and
        // fall back to getScreenWidth.
        if (VersionUtils.isJellyBeanMr1OrHigher()) {

            Display display = ((WindowManager) VisorApp.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            android.graphics.Point size = new Point();
            display.getRealSize(size);
            width = size.x;

        } else {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                WindowManager wm = (WindowManager) VisorApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
                width = (Integer) mGetRawW.invoke(wm.getDefaultDisplay());
            } catch (Exception e) {
                // Any reflection failure lands here, including a missing method, an access or
                // invocation error, or a null result being unboxed.
                width = getScreenWidth();
            }
        }
        return width;

    }
    
    /**
     * Obtiene la altura de la barra del action bar
     * @return
     */
    public static int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        Context ctx = VisorApp.getInstance().getApplicationContext();
        int actionBarHeight = 0;
        // The platform actionBarSize attribute is used on Honeycomb or higher, and the app's own
        // R.attr.actionBarSize otherwise. If the theme does not resolve the attribute, 0 is
        // returned.
        if(VersionUtils.isHoneycombOrHigher()){
            if (ctx.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                // complexToDimensionPixelSize turns the theme dimension into whole pixels for the
                // current density, e.g. 56 dp at density 3 gives 168.
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                        ctx.getResources().getDisplayMetrics());
            }
        }else{
            if (ctx.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
                        ctx.getResources().getDisplayMetrics());
            }
        }
        return actionBarHeight;
    }

    @SuppressLint("NewApi")
    public static int getFullScreenHeight() {
        int height;
        // Same strategy as getFullScreenWidth, taking the y size and falling back to
        // getScreenHeight.
        if (VersionUtils.isJellyBeanMr1OrHigher()) {

            Display display = ((WindowManager) VisorApp.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            android.graphics.Point size = new Point();
            display.getRealSize(size);
            height = size.y;

        } else {
            try {
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                WindowManager wm = (WindowManager) VisorApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
                height = (Integer) mGetRawH.invoke(wm.getDefaultDisplay());
            } catch (Exception e) {
                height = getScreenHeight();
            }
        }
        return height;

    }

    public static boolean isUsingLargeLayout() {
        int screenLayout = VisorApp.getInstance().getResources().getConfiguration().screenLayout;
        // Keeps only the size-class bits. The >= test passes both LARGE and XLARGE, while SMALL
        // and NORMAL fail.
        screenLayout = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        
        return (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }
    
    
    /**
     * si el dispositivo es un Tablet 7 pulgadas o menos, sin importar la version de android
     * @return
     */
    public static boolean isTabletSevenInchOrLower(){
        boolean isIt = false;
        // Both conditions are needed: a large layout and a rounded diagonal of 7 or less. For
        // example, 7.4 inches rounds to 7 and passes.
        if(isUsingLargeLayout() && (getDiagonalInchesRounded() <= 7)){
            isIt = true;
        }
        return isIt;
    }
    
    /**
     * si el dispositivo es de mas de 7 pulgadas o identificado como Tablet, sin importar la version de android en la unidad
     * @return
     */
    public static boolean isTabletHigherSevenInch(){
        boolean isIt = false;
        // Either condition suffices, so a large-layout device with a 7-inch diagonal passes both
        // this check and isTabletSevenInchOrLower. The two checks are not exclusive.
        if(isUsingLargeLayout() || (getDiagonalInchesRounded() > 7)){
            isIt = true;
        }
        return isIt;
    }
    
    public static double getDiagonalInches() {
        DisplayMetrics d = VisorApp.getInstance().getResources().getDisplayMetrics();
        // Physical inches per axis are full-screen pixels divided by that axis's dpi. For example,
        // 1080x1920 at 441 dpi gives about 2.45 and 4.35 inches, a diagonal near 5.0.
        float widthInches = getFullScreenWidth() / d.xdpi;
        float heightInches = getFullScreenHeight() / d.ydpi;

        return Math.sqrt(widthInches * widthInches + heightInches * heightInches);
    }

    public static int getDiagonalInchesRounded() {
        // Math.round rounds half up, so 6.5 gives 7 and 6.49 gives 6.
        return (int) Math.round(getDiagonalInches());
    }

    public static int getScreenWidth() {
        DisplayMetrics d = VisorApp.getInstance().getApplicationContext().getResources().getDisplayMetrics();
        return d.widthPixels;
    }
    
    public static float getScreenDPIHeight() {
        DisplayMetrics d = VisorApp.getInstance().getResources().getDisplayMetrics();
        return convertPixelsToDp(d.heightPixels);
    }
    /**
     * Retorna la orientacion del dispositivo
     * @return PORTRAIT o LANDSCAPE , null si se desconoce
     */
    public static Orientation getDeviceOrientation() {
        Orientation orientation = null;
        Context ctx = VisorApp.getInstance().getApplicationContext();

        // Any other orientation value, such as undefined, leaves the result null.
        switch (ctx.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                orientation = Orientation.PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orientation = Orientation.LANDSCAPE;
                break;
            default:
                break;
        }

        return orientation;
    }

    /**
     * Retorna la orientacion del dispositivo corto
     * @return PORT o LAND
     */
    public static String getDeviceOrientationString() {
        // A null orientation maps to "PORT" as well.
        return ((getDeviceOrientation() == Orientation.LANDSCAPE) ? "LAND" : "PORT");
    }
    
    public static float convertDPIFromDevice(int dpi) {
        // applyDimension multiplies by the metrics' density, so 16 dp at density 2.0 gives 32.0
        // px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpi, VisorApp.getInstance().getResources().getDisplayMetrics());
    }
    
    public static float convertDpToPixel(float dp){
        Resources resources = VisorApp.getInstance().getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi/160 is the scale factor, so 10 dp at 480 dpi gives 30 px. convertPixelsToDp
        // divides by the same factor.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }
    
    public static float convertPixelsToDp(float px){
        Resources resources = VisorApp.getInstance().getApplicationContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
    
    public static float getScreenDPIWidth() {
        DisplayMetrics d = VisorApp.getInstance().getResources().getDisplayMetrics();
        return convertPixelsToDp(d.widthPixels);
    }
    
    public static int getScrenDensityDPI() {
        DisplayMetrics d = VisorApp.getInstance().getResources().getDisplayMetrics();
        return d.densityDpi;
    }
    
    /**
     * Obtain status bar height in pixels
     * @return The status bar height in pixels with a compatible algorithm
     */
    public static int getStatusBarHeight() {
        // A fixed 25 dp, scaled by density and rounded up rather than read from the system.
        // Density 1.5 gives 37.5, then 38 px.
        return (int) Math.ceil(25 * VisorApp.getInstance().getApplicationContext().getResources().getDisplayMetrics().density);
                
    }
    
    /**
     * Verifica si una imagen dados su ancho, alto y bits por pixel no excede el tamanio maximo del heap
     * @param bmpwidth
     * @param bmpheight
     * @param bitdepth
     * @return
     */
    public static boolean checkBitmapFitsInMemory(long bmpwidth, long bmpheight, int bitdepth)
    {
        // Bytes needed are width times height times bits per pixel, divided by 8; for example,
        // 1000x1000 at 32 bits needs 4,000,000. The long parameters keep the product from
        // overflowing int.
        long reqsize = bmpwidth*bmpheight*bitdepth/8;  // The required size of the bitmap, given bit depth (2, 4, 8 etc.)
        long allocNativeHeap = Debug.getNativeHeapAllocatedSize();     // We look at the used heap size...

        // Headroom is the larger of 3 MiB and a tenth of the heap limit, e.g. 6.4 MiB with a 64
        // MiB limit.
        long pad = (long) Math.max(3*1024*1024, Runtime.getRuntime().maxMemory()*0.1); // ...and we count on 10% to the app at least for some temporary space for object creation.

        // The bitmap fits only if its size, the native heap already allocated and the headroom
        // together stay strictly below Runtime.maxMemory.
        return (reqsize+allocNativeHeap+pad < Runtime.getRuntime().maxMemory());
    }
}
