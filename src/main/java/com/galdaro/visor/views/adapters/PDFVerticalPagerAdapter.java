/*
 * Supplies the vertical pages of one item. A page whose PDF exists on disk is shown as a
 * ViewPagerPage inside an IPVScrollView; otherwise a ViewPagerPageEmpty shows the page name. Page
 * views are stored by position for getPageAt. PDF pages register an observer with a
 * PDFPageObservable, so the horizontal pager can start autoplay on the page entered and restart
 * the page left.
 */
package com.galdaro.visor.views.adapters;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.ViewPagerPageEmpty;
import com.galdaro.visor.views.observers.PDFPageObservable;
import com.galdaro.visor.views.pdfview.IPVScrollView;
import com.galdaro.visor.views.verticalviewpager.VerticalPagerAdapter;
import com.galdaro.visor.xml.objects.Page;

import java.io.File;
import java.util.List;

public class PDFVerticalPagerAdapter extends VerticalPagerAdapter {

    private int mPageNumber;
    private SparseArray<ViewGroup> mPagesView = new SparseArray<ViewGroup>();
    private List<Page> mPages;
    private PDFPageObservable mPageObservable = new PDFPageObservable();
    private final boolean mIsFourThirds;

	private IndexPath mIndexPath;
    
    public PDFVerticalPagerAdapter( List<Page> pagesInPdf, IndexPath indexPath, boolean mIsFourThirds) {
        super();
        this.mPages = pagesInPdf;
        // The count is taken once here; later changes to the list's size do not change getCount.
        this.mPageNumber = mPages.size();
        this.mIndexPath = indexPath;
        this.mIsFourThirds = mIsFourThirds;
    }
   
	@Override
    public int getItemPosition(Object object) {
    	return -2;
    }
    
    @Override
    public int getCount() {
        return mPageNumber;
    }
    
    public ViewGroup getPageAt( int position ) {
    	return mPagesView.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        ViewGroup v  = null;
        
        Page page = mPages.get(position);

        if (pdfExist(page)) {
            // The IndexPath passed is whatever setV returns for this position; destroyItem makes
            // the same call to address the tile factory.
            ViewPagerPage pageVew = new ViewPagerPage( collection.getContext(), page, mIndexPath.setV(position), mIsFourThirds );
            pageVew.setTag(Integer.valueOf(position));
            IPVScrollView view = new IPVScrollView( collection.getContext(), mIsFourThirds, page);
            v = view;
            view.addView(pageVew);
            // Invalidation of the scroll view is routed to the page inside it.
            view.setInvalidateCallback(pageVew);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            collection.addView(v);
            // Only PDF pages register observers, so notifications for an empty page's position
            // reach no observer.
            mPageObservable.registerObserver(pageVew.getPageObserver(), position);
            // getPageAt returns this inner page, not the scroll view that was added to the
            // collection.
            mPagesView.put(position, pageVew);
        } else {
            ViewPagerPageEmpty v1 = new ViewPagerPageEmpty(collection.getContext());
            v1.setInfoText(page.getName());
            collection.addView(v1);
            mPagesView.put(position, v1);
            v = v1;
        }
        
        return v;
    }
    
    private boolean pdfExist(Page page) {
        // The local root, the context's output path and the page's pdf value are joined with no
        // separator added, so the parts must already contain one.
        String path = ResourcesManager.getInstance().getQuioscosLocalPath() + VisorApp.getInstance().manager.getCurrentContext().getOutputPath() + page.getPdf();
        return (new File(path)).exists();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
    	// The tile factory entry for this position is released before the view is removed.
    	IPVDualPagerActivity.getTileFactory().destroyPosition(mIndexPath.setV(position));
        ((ViewGroup) container).removeView((View) object);
        try {
        	// An IllegalStateException from unregistering is ignored, so the view is still dropped
        	// from mPagesView below.
        	mPageObservable.unregisterObserver(position);
        } catch ( IllegalStateException ex ) {
        	//ignored
        }

        mPagesView.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }
    
    public void clearCache() {
    	// Drops every stored view and observer; PDFHorizontalPagerAdapter calls this when it
    	// destroys the pager.
    	mPagesView.clear();
    	mPageObservable.unregisterAll();
    }
    
    public void notifyPageLeave(int current) {
		// Leaving a page is signalled as a restart of that position's observer.
		mPageObservable.notifyRestart( current );
	}

	public void notifyPageEnter(int current) {
		mPageObservable.notifyStartAutoplay(current);
	}
}
