/*
 * Shows one horizontal row per position, each holding a ListView of page thumbnails built from the
 * pages IssueItems returns for that position. Each row's inner CoverFlowAdapter is created the
 * first time its position is bound. It is then kept in two places: a position-keyed SparseArray,
 * and a synchronized table keyed by the item id of the row's first page, so refreshItemId and
 * isLoadThisItemId can reach it by item. A thumbnail click reports the row position, read from the
 * ListView tag, and the thumbnail index to the page-selected listener. After clearAll, getCount
 * and getView would dereference null fields, so clearAll must be the last call.
 */
package com.galdaro.visor.views.adapters;

import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.views.CoverFlow;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Page;

import java.util.Hashtable;
import java.util.List;

public class HorizontalCoverItemAdapter extends BaseAdapter {
	private IssueItems mIssueItems;
	/**
	 * Inner adapters keyed by row position; a recycled row view bound to a position gets back the
	 * adapter already built for it.
	 */
	private SparseArray<CoverFlowAdapter> mAdapters = new SparseArray<CoverFlowAdapter>();
	
	/**
	 * The same adapters keyed by the item id of the row's first page. Every access also
	 * synchronizes on the table itself.
	 */
	private Hashtable<Integer, CoverFlowAdapter> mCacheItemIdToAdapter;

	private CoverFlow.OnPageSelectedListener mPageSelectedListener;

	private int mThumbWidth;
	private int mCurrentNavMode;

	private int mCoverNumeroPagBgColor;
	/**
	 * When this is false no background color is configured, and mCoverNumeroPagBgColor is never
	 * applied.
	 */
	private boolean mHasCoverNumeroPagBgColor;

	/**
	 * Vertical scroll target applied to every row's list each time a row is bound.
	 */
	private int mStartAtIndex;

	public HorizontalCoverItemAdapter(IssueItems issueItems, int thumbWidth, int currentNavMode) {
		super();
		this.mIssueItems = issueItems;
		mCacheItemIdToAdapter = new Hashtable<Integer, CoverFlowAdapter>();
		String cfNumPagbgColor = AppConfig.getInstance().getBackgroundValueById(
				"coverflowNumeroPagBg", ResourceResolver.Level.ISSUE);
		// With no configured color the label background is left untouched
		if (cfNumPagbgColor != null){
			// Color.parseColor throws IllegalArgumentException for an unparseable string, so a
			// malformed configured value makes the constructor fail.
			mCoverNumeroPagBgColor = Color.parseColor(cfNumPagbgColor);
			mHasCoverNumeroPagBgColor = true;
		}else{
			// This -1 is never applied, because mHasCoverNumeroPagBgColor stays false.
			mCoverNumeroPagBgColor = -1;
		}
		mThumbWidth = thumbWidth;
		this.mCurrentNavMode = currentNavMode;
	}

	/**
	 * change navigation mode to coverflow change 
	 * 
	 * @param newNavigaitonMode
	 */
	public void setNavigationMode( int newNavigaitonMode ) {
		// Takes effect when rows are next bound, because populateView resets the cached adapter's
		// count on each bind.
		this.mCurrentNavMode = newNavigaitonMode;
	}
	
	/**
	 * Add adapter to cache
	 * 
	 * @param id the item id of the adapter
	 * @param adapter the adapter
	 */
	private void addToCache( Integer id, CoverFlowAdapter adapter ) {
		// Null ids are skipped, so such a row's adapter is reachable only through mAdapters.
		if ( id != null ) {
			synchronized (mCacheItemIdToAdapter) {
				mCacheItemIdToAdapter.put(id, adapter);
			}
		}
	}
	
	/**
	 * Remove the adapter of this issue (use when issue is removed)
	 * 
	 * @param id the item id of adapter to remove
	 */
	public void removeFromCache( Integer id ) {
		// Only the id table changes; mAdapters keeps the entry, so getView still reuses that
		// adapter for its position.
		if ( id != null ) {
			//remove adapter of this id
			synchronized (mCacheItemIdToAdapter) {
				mCacheItemIdToAdapter.remove(id);
			}
		}
	}

	/**
	 * set CoverFlow Listener
	 * @param pageSelectedListener
	 */
	public void setOnPageSelectedListener(CoverFlow.OnPageSelectedListener pageSelectedListener) {
		this.mPageSelectedListener = pageSelectedListener;
	}

	/**
	 * Check if this vertical issue item just is load into cache 
	 * 
	 * @param itemId
	 * @return
	 */
	public boolean isLoadThisItemId( Integer itemId ) {
		// The null check on the table covers calls made after clearAll, which sets it to null.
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
				// An unknown id gives null, and then nothing is refreshed.
				CoverFlowAdapter adapter = mCacheItemIdToAdapter.get(itemId);
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		// The count follows the current device orientation, so it can differ after a rotation. With
		// nextpag 0 each row is an item (getPages(position) reads an item index).
		return mIssueItems.getNextPagByOrientation() == 0 ? mIssueItems.getItems().size() : mIssueItems.getTotalPageNumByOrientation(DeviceUtils.getDeviceOrientation());
	}

	@Override
	public Object getItem(int position) {
		// Rows expose no backing object; getView fetches the pages for the position itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The parent is passed so its layout params apply, but attachToRoot is false because
			// the list adds the row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cover_flow_horontal_item, parent, false);
			// The holder must be in the tag before initView, which reads it from there.
			convertView.setTag( new ViewHolder( convertView ) );
			initView( convertView );
		}

		// populateView reads pages.get(0), so an empty list throws IndexOutOfBoundsException.
		List<Page> pages = mIssueItems.getPages(position);
		ViewHolder viewHolder = ViewHolder.from(convertView.getTag());
		populateView(viewHolder, pages, position);

		return convertView;
	}

	private void initView(View convertView) {
		ViewHolder viewHolder = ViewHolder.from(convertView.getTag());

		if ( VersionUtils.isGingerbreadOrHigher() ) {
			// The version check keeps the over-scroll setting off older platforms that lack it.
			viewHolder.listPage.setOverScrollMode( View.OVER_SCROLL_NEVER );
		}

		// Set once per inflated view, not on every bind. The listener finds its row through the
		// tag, so a view recycled to another position reports the new one.
		viewHolder.listPage.setOnItemClickListener(new CoverFlowItemSelected());
	}


	private void populateView(ViewHolder viewHolder, List<Page> pages, int position) {
		viewHolder.listPage.setPadding(5, 0, 5, 0);
		// CoverFlowItemSelected casts this tag back to Integer to learn the row.
		viewHolder.listPage.setTag(Integer.valueOf(position));
		// The layout params are changed in place, so a width passed to setRowWidth appears only on
		// rows bound afterwards.
		viewHolder.listPage.getLayoutParams().width = mThumbWidth;

		viewHolder.pageName.setText(pages.get(0).getName());

		if (mHasCoverNumeroPagBgColor){
			viewHolder.pageName.setBackgroundColor( mCoverNumeroPagBgColor );
		}
		ResourceResolver.setStyleToTextViewByLevel( viewHolder.pageName, "coverflowNumeroPagFont", ResourceResolver.Level.ISSUE);

		// navigation mode 1 shows a single page per row
		int pagesToShow = mCurrentNavMode == 1 ? 1 : pages.size();

		// A cached adapter is reattached and only its count is reset, so the pages list fetched
		// for this bind is not used by it. Example: with 4 pages and navigation mode 1 the count
		// becomes 1; in any other mode it is 4.
		if ( mAdapters.get(position) != null ) {
			viewHolder.listPage.setAdapter(mAdapters.get(position));
			((CoverFlowAdapter) viewHolder.listPage.getAdapter()).setCount(pagesToShow);
		} else {
			CoverFlowAdapter cfa = new CoverFlowAdapter(viewHolder.listPage.getContext(), pages, pagesToShow );
			// The new adapter goes into both caches, keyed by the item id and by the row position.
			addToCache(pages.get(0).getItemId(), cfa);
			viewHolder.listPage.setAdapter( cfa );
			mAdapters.put(position, cfa);
		}

		// Runs on every bind, so a row scrolled by the user jumps back toward mStartAtIndex when
		// it is rebound.
		viewHolder.listPage.smoothScrollToPosition(mStartAtIndex);
	}

	static class ViewHolder {

		ListView listPage;
		TextView pageName;

		public ViewHolder(View convertView) {
			super();

			listPage = (ListView)convertView.findViewById(R.id.listView1);
			pageName = (TextView)convertView.findViewById(R.id.cover_flow_label_page_name);
		}

		public static ViewHolder from(Object viewObj) {
			// A plain cast; a tag that is not a ViewHolder throws ClassCastException.
			return (ViewHolder) viewObj;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		LogUtils.debugLog("finalize", this.getClass().getSimpleName());
	}

	private class CoverFlowItemSelected implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if ( mPageSelectedListener != null )
				mPageSelectedListener.onPageSelected( (Integer) parent.getTag(), position);
		}
	}

	/**
	 * clean adapter cache
	 */
	public void clearAdapters() {
		// Only the position map is cleared; the id table keeps its entries, so isLoadThisItemId
		// still reports items that were already built.
		mAdapters.clear();
	}

	/**
	 * Change the row width (device rotation)
	 */
	public void setRowWidth(int thumbWidth) {
		mThumbWidth = thumbWidth;
	}

	public Page getFirstPaget() {
		// Returns null when there is no data, when the first page list is null, or when it is
		// empty; otherwise returns the first page of position 0.
		if ( mIssueItems == null || mIssueItems.getPages( 0 ) == null || mIssueItems.getPages( 0 ).size() == 0 ) {
			return null;
		} else {
			return mIssueItems.getPages( 0 ).get( 0 );
		}
	}

	/**
	 * clean all
	 */
	public void clearAll() {
		mIssueItems = null;
		mAdapters.clear();
		// After this, clearAdapters and getView would dereference a null mAdapters.
		mAdapters = null;
		mCacheItemIdToAdapter.clear();
		mCacheItemIdToAdapter = null;
		mPageSelectedListener = null;
	}

	public void setStartAtIndex(int startAt) {
		// Not one-shot: every row scrolls to this index whenever it is bound.
		this.mStartAtIndex = startAt;
	}
}
