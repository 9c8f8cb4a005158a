/*
 * A ViewPager whose paging gesture can come from another drag direction: a swappable EventModifier
 * rewrites each touch into a remapped copy, the pager's own interception and touch handling read
 * that copy, and the copy is then recycled. setMoveType picks the modifier, or none for plain
 * paging, and the modifiers read the pager's current size on every event. setDuration uses
 * reflection to replace the pager's private scroller with one that runs every page scroll for a
 * fixed time. A pager built with touch disabled neither intercepts nor handles touches, so they
 * reach its children.
 */
package com.galdaro.visor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class CustomViewPager extends ViewPager {

    private float mLastMotionX;
    private float mLastMotionY;
    public enum MOVE_TYPE{LEFT_RIGHT, RIGHT_LEFT, TOP_BOTTOM, BOTTOM_TOP}
    /**
     * Only the three-argument constructor can change this; when it is false, both touch methods
     * return false at once.
     */
    private boolean touchEnable = true;

    LinearInterpolator mInterpolator = new LinearInterpolator();

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public CustomViewPager(Context context, boolean activado){
        super(context);
        touchEnable = activado;

    }

    public boolean isTouchEnable(){
        return touchEnable;
    }

    /**
     * Replaces the ViewPager's private mScroller field with a FixedSpeedScroller, so later page
     * changes animate over the given value, which Scroller treats as milliseconds. If the field is
     * not found or cannot be set, the exception is dropped and the old scroller stays.
     */
    public void setDuration(int segundos){
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(), mInterpolator, segundos);
            mScroller.set(this, scroller);
        } catch (NoSuchFieldException e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        }

    }

    /**
     * Each direction gets a modifier whose transform turns that drag into the horizontal drag the
     * pager already understands; RIGHT_LEFT clears the modifier, so events reach the pager
     * unchanged.
     */
    public void setMoveType(MOVE_TYPE type){
        switch(type){
            case BOTTOM_TOP:
                mModifier = new SwipeUpModifier();
                break;
            case LEFT_RIGHT:
                mModifier = new SwipeRightModifier();
                break;
            case RIGHT_LEFT:
                mModifier = null;
                break;
            case TOP_BOTTOM:
                mModifier = new SwipeDownModifier();
                break;
        }
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        // dont let the the viewPager get a size when it has none,
        // viewPager tends to handle this very bad
        if (xNew!=0)
            super.onSizeChanged(xNew, yNew, xOld, yOld);

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if(!isTouchEnable()){
            return false;
        }
        // This stays null when there is no modifier, which tells the code below both to fall back
        // to the raw event and to skip recycling.
        MotionEvent hacked = null;

        if(mModifier != null){
            hacked = mModifier.modifyEvent(ev);
        }

        MotionEvent event = hacked;
        if(event == null){
            event = ev;
        }

        final float y = event.getY();
        final float x = event.getX();
        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastMotionY = y;
                mLastMotionX = x;
                break;
            }
            case MotionEvent.ACTION_MOVE:
                final int yDiff = (int)Math.abs(y - mLastMotionY);
                final int xDiff = (int)Math.abs(x - mLastMotionX);
        }

        // Only the pager reads the remapped copy; the children get the touch as it came. The copy
        // comes from MotionEvent.obtain, so it is returned to the pool once the pager has read it.
        boolean intercept = super.onInterceptTouchEvent(event);
        if (hacked!=null)
            hacked.recycle();
        return intercept;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(!isTouchEnable()){
            return false;
        }
        boolean result;
        if(mModifier != null){
            // The modifier always returns a fresh obtained event, never the input event. It is
            // recycled once the pager has finished with it.
            MotionEvent hacked = mModifier.modifyEvent(ev);
            result = super.onTouchEvent(hacked);
            hacked.recycle();
        }else{
            result = super.onTouchEvent(ev);
        }
        return result;
    }

	/**
	 * Being public, this can be set to any EventModifier directly, not only through setMoveType;
	 * both touch methods read it on every event.
	 */
	public EventModifier mModifier;

    /**
     * The result must be a new event that the caller may recycle, because both touch methods call
     * recycle on it.
     */
    interface EventModifier{
        MotionEvent modifyEvent(MotionEvent ev);
    }

    /**
     * A copy of the event with every pointer mapped, so that a second finger keeps its own
     * pointer: x' = xx * x + xy * y + x0, y' = yx * x + yy * y + y0.
     */
    private static MotionEvent transformed(MotionEvent ev, float xx, float xy, float x0, float yx, float yy, float y0) {
        Matrix matrix = new Matrix();
        matrix.setValues(new float[] {xx, xy, x0, yx, yy, y0, 0, 0, 1});
        MotionEvent hacked = MotionEvent.obtain(ev);
        hacked.transform(matrix);
        return hacked;
    }

    class SwipeRightModifier implements EventModifier{

        @SuppressLint("Recycle")
        public MotionEvent modifyEvent(MotionEvent ev) {
            // Mirrors x around the pager's width (x' = width - x) and keeps y: on a 400-wide pager
            // a touch at 100 reads as 300, so a drag to the right reads as a drag to the left.
            return transformed(ev, -1, 0, CustomViewPager.this.getWidth(), 0, 1, 0);
        }
    }

    class SwipeDownModifier implements EventModifier{

        @SuppressLint("Recycle")
        public MotionEvent modifyEvent(MotionEvent ev) {
            // The width-over-height ratio stretches the vertical travel to span the pager's width,
            // giving x' = ratio * (height - y) and y' = x. With width 400 and height 800 the ratio
            // is 0.5, so a touch at y 600 gives x' 100, and a downward drag reads as a leftward
            // one.
            float widthRatio = (float)CustomViewPager.this.getWidth() / (float)CustomViewPager.this.getHeight();
            return transformed(ev, 0, -widthRatio, widthRatio * CustomViewPager.this.getHeight(), 1, 0, 0);
        }
    }

    class SwipeUpModifier implements EventModifier{

        @SuppressLint("Recycle")
        public MotionEvent modifyEvent(MotionEvent ev) {
            float widthRatio = (float)CustomViewPager.this.getWidth() / (float)CustomViewPager.this.getHeight();
            // Here x' = ratio * y with no offset and y' = x; with width 400 and height 800, a
            // touch at y 600 gives x' 300, so an upward drag reads as a leftward one.
            return transformed(ev, 0, widthRatio, 0, 1, 0, 0);
        }
    }


    class FixedSpeedScroller extends Scroller {

        private int mDuration = 1000;

        public FixedSpeedScroller(Context context) {
            super(context);
        }
        public FixedSpeedScroller(Context context, Interpolator interpolator, int miliseg) {
            super(context, interpolator);
            mDuration = miliseg;
        }
        @SuppressLint("NewApi")
        public FixedSpeedScroller(Context context, Interpolator interpolator,
                boolean flywheel) {
            super(context, interpolator, flywheel);
        }

        /**
         * Both overloads use mDuration, so every scroll started through either one takes the same
         * time, whatever distance it covers.
         */
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, mDuration);
        }
    }


}
