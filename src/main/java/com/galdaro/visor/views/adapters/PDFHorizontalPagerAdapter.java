/*
 * Pages horizontally through an issue, with one VerticalViewPager per position holding the pages
 * IssueItems returns for it, backed by a PDFVerticalPagerAdapter. Each pager is stored by
 * position, and its adapter is stored by the first page's item id so refreshItemId can notify one
 * item. destroyItem removes both entries and clears the inner adapter's cache. startAt is a
 * one-shot vertical start index: the next pager instantiated builds its IndexPath with it and
 * opens at it, then it is reset to 0. When a vertical pager settles on a different page, its
 * listener sends visit events for PDF pages, updates the issue context, and starts autoplay on the
 * page entered while restarting the page left.
 */
package com.galdaro.visor.views.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.ViewPagerPageEmpty;
import com.galdaro.visor.views.verticalviewpager.VerticalViewPager;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Item;
import com.galdaro.visor.xml.objects.Page;

import java.util.Hashtable;
import java.util.List;

public class PDFHorizontalPagerAdapter extends PagerAdapter {
    public static String LOG_TAG = "PDFHorizontalPagerAdapter";

	private IssueItems mIssueItems;
    private SparseArray<VerticalViewPager> mViewPagers;
    /**
     * Public so callers can set it just before the next instantiateItem; it is reset to 0 there.
     */
    public int startAt;

	/**
	 * Inner adapters keyed by the item id of their first page, with each access synchronized on
	 * the table.
	 */
	private Hashtable<Integer, PDFVerticalPagerAdapter> mCacheItemIdToAdapter;
    
    public PDFHorizontalPagerAdapter(IssueItems issueItems) {
        mIssueItems = issueItems;
        mViewPagers = new SparseArray<VerticalViewPager>();
        startAt = 0;
        mCacheItemIdToAdapter = new Hashtable<Integer, PDFVerticalPagerAdapter>();
    }
    
	/**
	 * Add adapter to cache
	 * 
	 * @param itemID the item id of the adapter
	 * @param adapter the adapter
	 */
	private void addToCache( Integer itemID, PDFVerticalPagerAdapter adapter ) {
		// Null ids are skipped, so that adapter cannot be refreshed by id.
		if ( itemID != null ) {
			//synchronized cache access
			synchronized (mCacheItemIdToAdapter) {
				mCacheItemIdToAdapter.put(itemID, adapter);
			}
		}
	}
	
	/**
	 * Remove the adapter of this issue (use when issue is removed)
	 * 
	 * @param itemID the item id of adapter to remove
	 */
	private void removeFromCache( Integer itemID ) {
		if ( itemID != null ) {
			//remove adapter of this id
			//synchronized cache access
			synchronized (mCacheItemIdToAdapter) {
				mCacheItemIdToAdapter.remove(itemID);
			}
		}
	}
	
	/**
	 * Check if this vertical issue item just is load into cache 
	 * 
	 * @param itemId
	 * @return
	 */
	public boolean isLoadThisItemId( Integer itemId ) {
		// The null check guards calls made while no table exists.
		if ( itemId != null && mCacheItemIdToAdapter != null ) {
			//cache access
			synchronized (mCacheItemIdToAdapter) {
				return mCacheItemIdToAdapter.containsKey( itemId );
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Refresh the adapter of this item id
	 * @param itemId
	 */
	public void refreshItemId(Integer itemId) {
		if ( itemId != null ) {
			synchronized (mCacheItemIdToAdapter) {
				// An unknown id gives null, and nothing is refreshed.
				PDFVerticalPagerAdapter adapter = mCacheItemIdToAdapter.get(itemId);
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

    /**
     * Clear caches
     */
    public void clearCaches() {
    	// Only the references are dropped; pagers already added to the container stay there.
    	mCacheItemIdToAdapter.clear();
		mViewPagers.clear();
    }

    @Override
    public int getCount() {
        // With nextpag 0 each position is an item (getPages(position) reads an item index).
        return mIssueItems.getNextPagByOrientation() == 0 ? mIssueItems.getItems().size() : mIssueItems.getTotalPageNumByOrientation(DeviceUtils.getDeviceOrientation());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the VerticalViewPager itself, as returned by instantiateItem.
        return view == (View) object;
    }
    
	@Override
    public int getItemPosition(Object object) {
    	// POSITION_NONE makes the ViewPager destroy and recreate every page on
    	// notifyDataSetChanged, rebuilding all vertical pagers.
    	return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	// The tag holds the first page's item id set in instantiateItem, so this removes the same
    	// key that addToCache used.
    	removeFromCache( ((Integer)((VerticalViewPager)object).getTag()).intValue() );
    	((PDFVerticalPagerAdapter) ((VerticalViewPager)object).getAdapter()).clearCache();
        mViewPagers.delete(position);
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // pages.get(0) is read below, so this list must not be empty.
        List<Page> pages = mIssueItems.getPages( position );
        

        boolean isFourThirds = mIssueItems.isFourThirds();

        
        // The horizontal position paired with the pending vertical start index.
        IndexPath indexPath = IndexPath.createIndexPath(position, startAt);
        PDFVerticalPagerAdapter vpAdapter = new PDFVerticalPagerAdapter( pages, indexPath, isFourThirds);

        addToCache(pages.get(0).getItemId(), vpAdapter);

        
        final VerticalViewPager vp = new VerticalViewPager( container.getContext(), mIssueItems );
        vp.setTag(pages.get(0).getItemId()); //the tag holds the item id
        vp.setAdapter(vpAdapter);

        container.addView(vp);

        // Example: with startAt 3 the new pager opens at vertical page 3 and startAt returns to 0;
        // with 0 it opens at its first page.
        if (startAt != 0) {
            vp.setCurrentItem(startAt);
            startAt = 0;
        }

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        	// Vertical index when the drag began, compared once scrolling goes idle.
        	private int prevIdx;
            @Override
            public void onPageSelected(int index) {
            	// Moves the tile factory to this horizontal and vertical pair and records the
            	// vertical index.
            	IPVDualPagerActivity.getTileFactory().moveTo(IndexPath.createIndexPath(position, index));
                VisorApp.getContext().setIndexStackPage(index);
            }

            @Override
            public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int scrollState) {
            	switch( scrollState ) {
            		case ViewPager.SCROLL_STATE_DRAGGING:
            			prevIdx = vp.getCurrentItem();
            			break;
            		case ViewPager.SCROLL_STATE_IDLE:
            			// Only a settle on a different page acts. Example: a drag from 2 that
            			// settles on 3 calls startAndRestarPage(2, 3); a drag that returns to 2
            			// does nothing.
            			if ( prevIdx != vp.getCurrentItem() ) {
            				startAndRestarPage( prevIdx, vp.getCurrentItem() );
            				prevIdx = vp.getCurrentItem();
            			}
            			break;
            		default:
            			break;
            	}
            }

			private void startAndRestarPage( int prev, int current ) {
				PDFVerticalPagerAdapter adapter = (PDFVerticalPagerAdapter) vp.getAdapter();
				// Despite the name, this is the view at the newly settled current index.
				ViewGroup oldPageView = adapter.getPageAt(current);
				if ( oldPageView != null && oldPageView instanceof ViewPagerPage ) {
					//Its a simple PDF page -> Send EVENT VISIT_PAGE
					IPVDualPagerActivity.sendEventVisitPage();
					IPVDualPagerActivity.initEventVisitPage( "normal" );

					Item item = mIssueItems.getItemById(((ViewPagerPage)oldPageView).getPage().getItemId());

					// The context is built from the settled page.
					updateIssuCtxOnFlowContext( ((ViewPagerPage)oldPageView).getPage(), item );

					// Enter is notified before leave, so an IllegalStateException from the page
					// left, which is ignored, cannot skip it.
					adapter.notifyPageEnter( current );
					try {
						adapter.notifyPageLeave( prev );
					} catch ( IllegalStateException ex ) {
						//ignored
					}
				} else if ( oldPageView != null && oldPageView instanceof ViewPagerPageEmpty ) {
				}
			}

			private void updateIssuCtxOnFlowContext( Page page, Item item ) {

				com.galdaro.visor.metric.xml.IssueCtx.Item itemctx = new com.galdaro.visor.metric.xml.IssueCtx.Item(
						String.valueOf(item.getId().intValue()),
						item.getName(),
						item.getSect());

				// The page's index within the item's pages for the current orientation; -1 if the
				// page is not in that list.
				int pagenum = item.getPagesForOrientation().indexOf(page);
				
				com.galdaro.visor.metric.xml.IssueCtx.Page pageItemctx = new com.galdaro.visor.metric.xml.IssueCtx.Page(
						String.valueOf(page.getId().intValue()),
						page.getName(),
						String.valueOf(pagenum),
						String.valueOf(vp.getCurrentItem()+1),
						String.valueOf(item.getFirstPageIndexOrientation()),
						String.valueOf(mViewPagers.get(position).getCurrentItem())
						);

				
				// Both context objects replace the issue context of the current flow.
				VisorApp.getManager().getCurrentContext().updateIssueCtx(itemctx, pageItemctx);
			}
		});

        // Reset on every path, so a pending start index applies to exactly one instantiation.
        startAt = 0;

        mViewPagers.put(position, vp);

        return vp;
    }

    public VerticalViewPager getViewPagerAt(int position) {
        // Null for positions not yet instantiated or already destroyed.
        return mViewPagers.get(position);
    }
}
