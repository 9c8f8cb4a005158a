package com.galdaro.visor.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.views.observers.PDFPageObserver;
import com.galdaro.visor.views.pdfview.IPVPDFZoomableView;
import com.galdaro.visor.xml.objects.Page;
import com.galdaro.visor.xml.objects.PageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Una página del lector: el PDF de la página (teselas de IPVPDFZoomableView) con sus page items
 * encima. Las regiones de los page items vienen en puntos de iPad y se escalan con getOwnScale. Un
 * toque en el espacio libre abre o cierra el navegador de páginas (ReaderJournal).
 */
public class ViewPagerPage extends IPVPDFZoomableView {

	private static final String LOG_TAG = "ViewPagerPage";
	private static final float DOUBLE_TAP_ZOOM_DURATION = 300f;

	/**
	 * Lo que una vista de page item sabe de la vista que la contiene.
	 */
	public interface ParentInfo {
		float getCurrentZoom();

		float getMinZoom();

		float getMaxZoom();

		float getPrevZoom();

		int getParentWidth();

		int getParentHeight();

		int getLeftOffset();

		int getTopOffset();

		ViewPagerPage getRootParent();

		Activity getActivity();

		/**
		 * Píxeles por punto de iPad
		 */
		float getOwnScale();
	}

	public interface OnTouchedFreeSpaceListener {
		void onTouchedFreeSpace();
	}

	private final Page mPage;
	private final List<OnTouchedFreeSpaceListener> mTouchedFreeSpaceListeners = new ArrayList<OnTouchedFreeSpaceListener>();
	/**
	 * Zoom y márgenes con los que se colocaron por última vez las vistas de los page items
	 */
	private float mPlacedScale = -1;
	private int mPlacedLeft, mPlacedTop;

	private final ParentInfo mParentInfo = new ParentInfo() {
		@Override
		public float getCurrentZoom() {
			return getZoom();
		}

		@Override
		public float getMinZoom() {
			return getZoomMin();
		}

		@Override
		public float getMaxZoom() {
			return getZoomMax();
		}

		@Override
		public float getPrevZoom() {
			return getLastZoom();
		}

		@Override
		public int getParentWidth() {
			return Math.round(getOriginalPDFPageWidth() * getZoom());
		}

		@Override
		public int getParentHeight() {
			return Math.round(getOriginalPDFPageHeight() * getZoom());
		}

		@Override
		public int getLeftOffset() {
			return ViewPagerPage.this.getLeftOffset();
		}

		@Override
		public int getTopOffset() {
			return ViewPagerPage.this.getTopOffset();
		}

		@Override
		public ViewPagerPage getRootParent() {
			return ViewPagerPage.this;
		}

		@Override
		public Activity getActivity() {
			return getParentActivity();
		}

		@Override
		public float getOwnScale() {
			return getIpadScale(mPage.getWidth()) * getZoom();
		}
	};

	/**
	 * Al entrar en la página arrancan los page items con autoplay; al salir se reinician.
	 */
	private final PDFPageObserver mPageObserver = new PDFPageObserver() {
		@Override
		public void onAutoplay() {
			for (PageItemView<?> itemView : getItemViews()) {
				itemView.startAutoplay();
			}
		}

		@Override
		public void onRestart() {
			for (PageItemView<?> itemView : getItemViews()) {
				itemView.onPageLeave();
				itemView.restart();
			}
		}
	};

	public ViewPagerPage(Context context, Page page, IndexPath indexPath, boolean fourThirds) {
		super(context, IPVDualPagerActivity.getTileFactory(), indexPath, fourThirds);
		mPage = page;
		// Cada página su propio id: las teselas se guardan en caché por id de página
		setId(page.getId());

		String folder = VisorApp.getContext().getFullPathOutputFolder();
		loadPDFPage(folder + page.getPdf());
		setPageFitMode(getFitMode(page.getFit()));
		loadBackground(folder + page.getThmb());
		setBackgroundColor(Color.parseColor(page.getBckcolor()));
		setZoomingAllowed(page.getZoomable());

		mGestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onTap(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (!isZoomingAllowed()) {
					return false;
				}
				if (getZoom() > getZoomMin()) {
					resetScale();
				} else {
					zoomToPoint(new Point((int) e.getX(), (int) e.getY()), DOUBLE_TAP_ZOOM_DURATION);
				}
				return true;
			}
		});

		PageItemFactory.addPageItems(this, page.getPageItems(), mParentInfo);
	}

	private static PageFitMode getFitMode(String fit) {
		if ("width".equalsIgnoreCase(fit)) {
			return PageFitMode.FIT_WIDTH;
		} else if ("height".equalsIgnoreCase(fit)) {
			return PageFitMode.FIT_HEIGHT;
		}
		return PageFitMode.FIT_NONE;
	}

	/**
	 * Un toque que no recoge ninguna vista: lo atienden los page items sin vista cuya región lo
	 * contiene (un grupo de botones cubre casi toda la página); si no hay ninguno, se avisa a quien
	 * espera toques en el espacio libre.
	 */
	private void onTap(float x, float y) {
		float scale = mParentInfo.getOwnScale();
		int ipadX = (int) ((x - getLeftOffset()) / scale);
		int ipadY = (int) ((y - getTopOffset()) / scale);
		boolean inItem = false;
		for (PageItem item : new ArrayList<PageItem>(mPage.getPageItemsWithoutView())) {
			if (item.intoRegion(ipadX, ipadY) != null) {
				LogUtils.debugLog(LOG_TAG, "Tap en " + item);
				item.onSingleTap(this);
				inItem = true;
			}
		}
		if (inItem) {
			return;
		}
		for (OnTouchedFreeSpaceListener listener : new ArrayList<OnTouchedFreeSpaceListener>(mTouchedFreeSpaceListeners)) {
			listener.onTouchedFreeSpace();
		}
		// Un toque en el espacio libre abre o cierra el navegador de páginas del lector
		for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
			if (parent instanceof ReaderJournal) {
				((ReaderJournal) parent).toggleNavigator();
				break;
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		super.onTouchEvent(ev);
		return true;
	}

	@Override
	public boolean canViewPagerIntercept(float x, float y) {
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Los márgenes de centrado salen de la medida; con otro zoom o margen se recolocan los
		// page items y se vuelve a medir.
		float scale = mParentInfo.getOwnScale();
		if (scale != mPlacedScale || getLeftOffset() != mPlacedLeft || getTopOffset() != mPlacedTop) {
			mPlacedScale = scale;
			mPlacedLeft = getLeftOffset();
			mPlacedTop = getTopOffset();
			for (PageItemView<?> itemView : getItemViews()) {
				itemView.setLayoutParams(getScaledLayoutParams(itemView.mPageItem, mParentInfo));
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * La región del page item escalada y desplazada según su padre.
	 */
	static LayoutParams getScaledLayoutParams(PageItem item, ParentInfo parentInfo) {
		float scale = parentInfo.getOwnScale();
		LayoutParams params = new LayoutParams(Math.round(item.getWidth() * scale), Math.round(item.getHeight() * scale), Gravity.LEFT | Gravity.TOP);
		params.leftMargin = parentInfo.getLeftOffset() + Math.round(item.getCoordinateX() * scale);
		params.topMargin = parentInfo.getTopOffset() + Math.round(item.getCoordinateY() * scale);
		return params;
	}

	private List<PageItemView<?>> getItemViews() {
		List<PageItemView<?>> views = new ArrayList<PageItemView<?>>();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof PageItemView) {
				views.add((PageItemView<?>) child);
			}
		}
		return views;
	}

	/**
	 * Añade la vista de un page item en su región, a la escala actual de la página.
	 */
	public void addViewWithScale(View view) {
		if (view instanceof PageItemView) {
			addView(view, getScaledLayoutParams(((PageItemView<?>) view).mPageItem, mParentInfo));
		} else {
			addView(view);
		}
	}

	public void addTouchedFreeSpaceListener(OnTouchedFreeSpaceListener listener) {
		mTouchedFreeSpaceListeners.add(listener);
	}

	public Page getPage() {
		return mPage;
	}

	public Activity getParentActivity() {
		return (Activity) getContext();
	}

	public PDFPageObserver getPageObserver() {
		return mPageObserver;
	}
}
