/*
 * A ViewPager over an issue's pages that can switch off swiping and that fits its measured size to
 * a 4:3 or 3:4 box when the issue and the app configuration ask for it. Before taking a drag it
 * consults any PMTouchHandler views in the hierarchy. Interception walks the view tree from the
 * root under the touch point, and any such handler can veto it; canScroll asks handlers and pages
 * whether they can scroll sideways first. Any exception thrown while dispatching a touch is
 * printed, and the event is reported as not handled.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Page;

public class IPViewPager extends ViewPager {
    private final IssueItems mIssueItems;
    private boolean swipe = true;
	public IPViewPager(Context context,IssueItems issueItems) {
        super(context);
        mIssueItems= issueItems;
        setContentDescription("IPViewPager");
        initView();
    }

    private void initView() {
        LayoutParams o = new LayoutParams();
        o.width = LayoutParams.WRAP_CONTENT;
        o.height = LayoutParams.WRAP_CONTENT;
        setLayoutParams(o);
    }

    public boolean isSwipe() {
        return swipe;
    }

    public void setSwipe(boolean swipe) {
        this.swipe = swipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // The pager considers stealing the gesture only when both conditions hold; otherwise the
        // touch goes to the children.
        if ((swipe && canInterceptTouchEvent(getRootView(), false, (int) event.getX(), (int) event.getY()))) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only when the first page list has pages; the first page's width and height alone
        // decide landscape or portrait for the whole issue.
        if(mIssueItems.getPages(0).size()!=0){
	        final boolean isLandscapePDF = ((Page) mIssueItems.getPages(0).get(0)).getWidth() > ((Page) mIssueItems.getPages(0).get(0)).getHeight();
	        float ratioWidth=getMeasuredWidth();
	        float ratioHeight=getMeasuredHeight();
	        if (mIssueItems.isFourThirds() && AppConfig.getInstance().isFixedRatio43())
	        {
	        	
		        // A view wider than 4:3 keeps its height: 1600 by 900 becomes 1200 by 900 for
		        // landscape and 675 by 900 for portrait. In between the two limits, landscape
		        // keeps the width and portrait keeps the height, so 1000 by 900 gives 1000 by 750
		        // or 675 by 900.
		        if(ratioWidth/ratioHeight>=4f/3f)
		        	if(isLandscapePDF)
		        		setMeasuredDimension((int) (ratioHeight*(4f/3f)), (int) ratioHeight);
		        	else
		        		setMeasuredDimension((int) (ratioHeight*(3f/4f)), (int) ratioHeight);
		        else if(ratioHeight/ratioWidth>=4f/3f){
		        	// A view taller than 3:4 keeps its width: 900 by 1600 becomes 900 by 675 for
		        	// landscape and 900 by 1200 for portrait.
		        	if(isLandscapePDF)
		        		setMeasuredDimension((int) (ratioWidth), (int) (ratioWidth*(3f/4f)));
		        	else
		        		setMeasuredDimension((int) ( ratioWidth), (int) (ratioWidth*(4f/3f)));
		        }
		        else
		        	if(isLandscapePDF)
		        		setMeasuredDimension((int) ratioWidth, (int) (ratioWidth*(3f/4f)));
		        	else
		        		setMeasuredDimension((int) ( ratioHeight*(3f/4f)), (int) ratioHeight);
	        }
        }
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
    	// ViewPager calls this to learn whether a child can take a horizontal drag of dx before
    	// the pager changes page. A PMTouchHandler group is asked first, with the point in its
    	// scrolled content.
    	if (v instanceof ViewGroup) {
    		if(v instanceof PMTouchHandler){
    			boolean canScroll = ((PMTouchHandler)v).isAbleToScrollHorizontally(v.getScrollX() + x, v.getScrollY() + y, -dx, 1);
    			if(canScroll)
    				return true;
    		}
    		ViewGroup group = (ViewGroup) v;
    		int scrollX = v.getScrollX();
    		int scrollY = v.getScrollY();
    		final int count = group.getChildCount();
    		for (int i = 0; i < count; i++) {
    			View child = group.getChildAt(i);
    			if(x + scrollX >= child.getLeft() && x + scrollX < child.getRight()&&
    			   y + scrollY >= child.getTop() && y + scrollY < child.getBottom()){
    				
    				// The first ViewPagerPage under the point decides alone, and its later
    				// siblings are not checked; the cast assumes it implements PMTouchHandler.
    				if(child instanceof ViewPagerPage ){
    					boolean canScroll = ((PMTouchHandler)child).isAbleToScrollHorizontally(x + scrollX, y + scrollY, -dx, 1);
    					return canScroll;
    				}
    				
    				if(canScroll(child, true, dx, x, y)){
    					return true;
    				}
    			}
    		}
    	}
    	// Reached for leaf views and for groups where no child can scroll; it counts the view
    	// itself only when checkV is true.
    	return checkV && ViewCompat.canScrollHorizontally(v, -dx);
    }


    /**
     * Returns false as soon as any PMTouchHandler on the path refuses. Under a handler every child
     * is checked; elsewhere only children containing the point are checked. Leaf views return
     * true.
     */
    protected boolean canInterceptTouchEvent(View v, boolean checkV, int x, int y) {
    	if (v instanceof ViewGroup) {
    		if(v instanceof PMTouchHandler){
    			if(!((PMTouchHandler)v).canViewPagerIntercept(x, y)){
    				return false;
    			}
    		}
    		ViewGroup group = (ViewGroup) v;
    		int scrollX = v.getScrollX();
    		int scrollY = v.getScrollY();
    		final int count = group.getChildCount();
    		for (int i = 0; i < count; i++) {
    			View child = group.getChildAt(i);
    			if(v instanceof PMTouchHandler){
    				if(!canInterceptTouchEvent(child, true, x, y))
    					return false;    				
    			}

    			else if(x + scrollX >= child.getLeft() && x + scrollX < child.getRight()&&
    			   y + scrollY >= child.getTop() && y + scrollY < child.getBottom()){
    				if(!canInterceptTouchEvent(child, true, x, y))
    					return false;
    			}
    		}
    	}
    	return true;
    }    
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	boolean res = false;
    	try{
    	res = super.dispatchTouchEvent(ev);
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	return res;
    }
}
