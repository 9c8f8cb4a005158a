package com.galdaro.visor.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.pdfrender.IndexPath;
import com.galdaro.visor.views.adapters.PDFHorizontalPagerAdapter;
import com.galdaro.visor.views.adapters.PDFVerticalPagerAdapter;
import com.galdaro.visor.views.verticalviewpager.VerticalViewPager;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Item;
import com.galdaro.visor.xml.objects.Page;

import java.util.List;

/**
 * Vista del lector: el IPViewPager horizontal de la edición (cada posición, un VerticalViewPager
 * con las páginas de esa posición), el navegador de páginas (CoverFlow) y, encima, la capa para
 * los vídeos a pantalla completa. Con nextpag 0 cada posición horizontal es un item y sus páginas
 * van en vertical; si no, cada posición es una página.
 */
public class ReaderJournal extends RelativeLayout {

	private static final String LOG_TAG = "ReaderJournal";

	public ViewGroup mLayoutFullVideo;

	private final IssueItems mIssueItems;
	private final IPViewPager mPager;
	private final PDFHorizontalPagerAdapter mAdapter;
	private final CoverFlow mCoverFlow;
	private int mCurrentPosition;

	public ReaderJournal(Context context, IssueItems issueItems) {
		super(context);
		mIssueItems = issueItems;

		mPager = new IPViewPager(context, issueItems);
		mAdapter = new PDFHorizontalPagerAdapter(issueItems);
		mPager.setAdapter(mAdapter);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				int previous = mCurrentPosition;
				mCurrentPosition = position;
				IPVDualPagerActivity.sendEventVisitPage();
				IPVDualPagerActivity.initEventVisitPage("normal");
				notifyPageLeave(previous);
				// Tras un salto el pager vertical de la posición aún no tiene su página
				post(mEnterCurrentPosition);
			}
		});
		LayoutParams pagerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pagerParams.addRule(CENTER_IN_PARENT);
		addView(mPager, pagerParams);

		// Navegador de páginas, en el modo (navmodeh/navmodev) de la edición
		mCoverFlow = new CoverFlow(context, this, issueItems.getNavmodeh(), issueItems.getNavmodev());
		mCoverFlow.createAdapters(issueItems);
		mCoverFlow.setOnPageSelectedListener(new CoverFlow.OnPageSelectedListener() {
			@Override
			public void onPageSelected(int position, int vertical) {
				mCoverFlow.hide();
				showPosition(position, vertical);
			}
		});

		mLayoutFullVideo = new FrameLayout(context);
		mLayoutFullVideo.setBackgroundColor(Color.TRANSPARENT);
		addView(mLayoutFullVideo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		// La primera página se atiende cuando el pager ya ha creado sus vistas
		post(mEnterCurrentPosition);
	}

	private final Runnable mEnterCurrentPosition = new Runnable() {
		@Override
		public void run() {
			enterPosition(mCurrentPosition);
		}
	};

	/**
	 * Renderiza primero la página visible de la posición y arranca sus page items.
	 */
	private void enterPosition(int position) {
		VerticalViewPager vp = mAdapter.getViewPagerAt(position);
		int vertical = vp != null ? vp.getCurrentItem() : 0;
		IPVDualPagerActivity.getTileFactory().moveTo(IndexPath.createIndexPath(position, vertical));
		VisorApp.getContext().setIndexStackPage(vertical);
		if (vp != null) {
			((PDFVerticalPagerAdapter) vp.getAdapter()).notifyPageEnter(vertical);
		}
	}

	private void notifyPageLeave(int position) {
		VerticalViewPager vp = mAdapter.getViewPagerAt(position);
		if (vp != null) {
			((PDFVerticalPagerAdapter) vp.getAdapter()).notifyPageLeave(vp.getCurrentItem());
		}
	}

	/**
	 * Va a la página pageId del item itemId (en la orientación actual).
	 */
	public void goToPage(Integer itemId, Integer pageId) {
		int position = 0;
		int vertical = 0;
		for (Item item : mIssueItems.getItems()) {
			if (item.getId().equals(itemId)) {
				int pageIndex = item.getIndexPageWithId(pageId);
				List<Page> pages = item.getPagesForOrientation();
				List<Page> others = pages == item.getPortrait().getPages() ? item.getLandscape().getPages() : item.getPortrait().getPages();
				for (int i = 0; pageIndex < 0 && i < others.size(); i++) {
					// Un id de la otra orientación (tras un giro): el mismo índice en el item, como mucho su última página
					if (others.get(i).getId().equals(pageId)) {
						pageIndex = Math.min(i, pages.size() - 1);
					}
				}
				pageIndex = Math.max(0, pageIndex);
				if (mIssueItems.getNextPagByOrientation() == 0) {
					vertical = pageIndex;
				} else {
					position += pageIndex;
				}
				showPosition(position, vertical);
				return;
			}
			position += mIssueItems.getNextPagByOrientation() == 0 ? 1 : item.getPagesForOrientation().size();
		}
	}

	private void showPosition(int position, int vertical) {
		VerticalViewPager vp = mAdapter.getViewPagerAt(position);
		if (vp != null) {
			vp.setCurrentItem(vertical);
		} else {
			mAdapter.startAt = vertical;
		}
		mPager.setCurrentItem(position);
	}

	/**
	 * Abre el navegador de páginas en la página actual, o lo cierra si está abierto.
	 */
	public void toggleNavigator() {
		if (mCoverFlow.isCoverFlowOpen()) {
			mCoverFlow.hide();
		} else {
			VerticalViewPager vp = mAdapter.getViewPagerAt(mCurrentPosition);
			mCoverFlow.moveToPage(mCurrentPosition, vp != null ? vp.getCurrentItem() : 0);
			mCoverFlow.show();
		}
	}

	/**
	 * La página que se ve; null si su posición aún no tiene vistas.
	 */
	public Page getCurrentPage() {
		VerticalViewPager vp = mAdapter.getViewPagerAt(mCurrentPosition);
		ViewGroup page = vp != null ? ((PDFVerticalPagerAdapter) vp.getAdapter()).getPageAt(vp.getCurrentItem()) : null;
		return page instanceof ViewPagerPage ? ((ViewPagerPage) page).getPage() : null;
	}

	public boolean isNavigatorOpen() {
		return mCoverFlow.isCoverFlowOpen();
	}

	public IPViewPager getPager() {
		return mPager;
	}

	/**
	 * Evento de métricas de la visita al navegador de páginas, abierto hasta que se cierra.
	 */
	public static MetricEvent createVisitNavigatorEvent() {
		MetricEvent event = MetricManager.getInstance().newEvent(MetricEvent.EventType.VISITNAVIGATOR);
		event.setPubCtx(VisorApp.getContext().getPubCtx());
		event.setIssueCtx(VisorApp.getContext().getIssueCtx());
		return event;
	}
}
