/*
 * A bottom-docked panel that slides up over a dimming overlay to show a horizontal strip of page
 * thumbnails and, when the issue has sections, a strip of section tabs. The constructor inflates
 * and sizes the panel, adds an overlay view and then itself to the given parent, and leaves both
 * hidden. show and hide animate the panel's translationY and the overlay's alpha together and set
 * the open flag, which gates all touch handling. createAdapters must run before
 * setOnPageSelectedListener, refreshItemId, itemIdDownloaded or a configuration change, because
 * those use the thumbnail adapter without a null check. Navigation mode 1 keeps the shorter panel
 * height, mode 2 grows it to 80% of screen height, and mode 3 shows an icon that toggles between
 * them; landscape and portrait each take their mode from the constructor.
 */
package com.galdaro.visor.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.BitmapUtils;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.SimpleAnimatorListener;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.views.adapters.CoverFlowSectionsAdapter;
import com.galdaro.visor.views.adapters.HorizontalCoverItemAdapter;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Page;
import com.galdaro.visor.xml.objects.Section;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.Date;

public class CoverFlow extends RelativeLayout {
	/**
	 * Static, so every instance's initView overwrites the one value all instances share;
	 * thumbnails are scaled to fit it and the mode 2 top margin is derived from it.
	 */
	private static int THUMBNAILLIST_HEIGHT;
	/**
	 * Set with THUMBNAILLIST_HEIGHT and always 35dp below it on small screens, or 235dp against
	 * 270dp on larger ones.
	 */
	public static int THUMBNAIL_IMAGE_HEIGHT;
	/**
	 * Milliseconds used by show, hide and both mode-change animations.
	 */
	private static int ANIMATION_DURATION = 500;

	private RelativeLayout mRootLayout;
	private int mNavModeH;
	private int mNavModeV;
	private AnimatorSet mAnimatorSet;
	private DecelerateInterpolator sDecelerate;
	private HorizontalCoverItemAdapter mThumbnailListAdapter;
	private CoverFlowSectionsAdapter mCoverflowSectionsAdapter;
	private EmptyView mEmptyView;
	private HListView mThumbnailList;
	private HListView mSectionsList;
	private ImageView mChangeModeIcon;

	/**
	 * Thumbnail width in pixels after scaling to the strip height, computed by
	 * computeThumbnailScale and handed to the thumbnail adapter.
	 */
	private int mThumbWidth;
	// 1 = planillo, 2 = bidimensional, 3 = user can switch between both
	private int mCurrentNavMode;

	/**
	 * Panel height in mode 1, captured from the root layout after any small-screen sizing.
	 */
	private int COVER_MODE_PLANILLO_HEIGHT;

	/**
	 * Flips at the start of the show or hide animation, not at its end.
	 */
	private boolean mIsCoverFlowOpen;

	/**
	 * Page indices saved when moveToPage runs before createAdapters, then replayed at the end of
	 * createAdapters; both default to 0.
	 */
	int horzIndex, vertIndex;

	/**
	 * Receives the vertical index first and the horizontal index second; the listener is handed to
	 * the thumbnail adapter.
	 */
	public interface OnPageSelectedListener {
		public void onPageSelected(int pagV, int pagH);
	}

	public CoverFlow(Context context, RelativeLayout addToParent, int navModeh, int navModev) {
		super(context);
		this.mNavModeH = navModeh;
		this.mNavModeV = navModev;
		this.mCurrentNavMode = 1;
		sDecelerate = new DecelerateInterpolator();
		initView(addToParent);
	}

	private void initView(RelativeLayout addToParent) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.cover_flow, this, true);
		mRootLayout = (RelativeLayout) findViewById(R.id.cover_flow_main_layout);
		mThumbnailList = (HListView) findViewById(R.id.coverFlowItems);
		mSectionsList = (HListView) findViewById(R.id.coverFlowSections);
		
		// Small screens size the panel to 35% of the longer screen side: a longer side of 1280
		// gives 448 px, while 500 gives 175, which is under 200 and so becomes 150. Both strip
		// heights are then taken off that height.
		if (DeviceUtils.getDiagonalInchesRounded() < 7) {
			int screenSize = DeviceUtils.getScreenHeight() > DeviceUtils.getScreenWidth() ? DeviceUtils.getScreenHeight() : DeviceUtils.getScreenWidth();
			mRootLayout.getLayoutParams().height = (int) ((float)screenSize * 0.35f);
			
			//MIN 150 + default
			if(mRootLayout.getLayoutParams().height < 200) mRootLayout.getLayoutParams().height  = 150;
			
			THUMBNAILLIST_HEIGHT = mRootLayout.getLayoutParams().height - (int)DeviceUtils.convertDPIFromDevice(50);
			THUMBNAIL_IMAGE_HEIGHT = THUMBNAILLIST_HEIGHT - (int)DeviceUtils.convertDPIFromDevice(35);
		}else{
			// Larger screens use fixed dp heights and keep the root layout height from the layout
			// file.
			THUMBNAIL_IMAGE_HEIGHT = (int)DeviceUtils.convertDPIFromDevice(235);
			THUMBNAILLIST_HEIGHT = (int)DeviceUtils.convertDPIFromDevice(270);
		}		

		COVER_MODE_PLANILLO_HEIGHT = mRootLayout.getLayoutParams().height;
		mChangeModeIcon = (ImageView) findViewById(R.id.cover_flow_btn_change_nav);
		mChangeModeIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon only toggles between modes 1 and 2; mode 3 is never passed from here.
				int newNavMode = mCurrentNavMode == 1 ? 2 : 1;
				changeNavModeTo(newNavMode);
			}
		});

		// Collection item background
		if (AppConfig.getInstance().getBackgroundValueById("coverflowItemBg", ResourceResolver.Level.ISSUE) != null) {
			int color = Color.parseColor(AppConfig.getInstance().getBackgroundValueById("coverflowItemBg", ResourceResolver.Level.ISSUE));
			this.setBackgroundColor(color);
		}

		// Sections background
		if (AppConfig.getInstance().getBackgroundValueById("coverflowSectionBg", ResourceResolver.Level.ISSUE) != null) {
			int color = Color.parseColor(AppConfig.getInstance().getBackgroundValueById("coverflowSectionBg", ResourceResolver.Level.ISSUE));
			mSectionsList.setBackgroundColor(color);
		}

		LayoutParams lp;
		// Modes 1 and 2 start at their own height; mode 3, or any other value, starts in mode 1
		// and is the only case that refreshes the toggle icon here.
		if (getNavMode() == 1) {
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, COVER_MODE_PLANILLO_HEIGHT);
			mCurrentNavMode = 1;
		} else if (getNavMode() == 2) {
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, getCoverFlowBidimensionalHieght());
			mCurrentNavMode = 2;
		} else {
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, COVER_MODE_PLANILLO_HEIGHT);
			mCurrentNavMode = 1;
			updateImageButton();
		}

		// Docking to the bottom means a translationY equal to the panel height moves it fully
		// below the parent.
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		setLayoutParams(lp);

		// The overlay is added before the panel, so it draws beneath it and covers the rest of the
		// parent.
		mEmptyView = new EmptyView(getContext());
		LayoutParams emptyViewLp = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mEmptyView.setLayoutParams(emptyViewLp);
		addToParent.addView(mEmptyView);
		addToParent.addView(this);
		// Not yet laid out, so hideInmediately reads the layout params height instead of
		// getHeight.
		hideInmediately();
	}

	/**
	 * Hides the icon unless the current orientation uses mode 3, otherwise picks its image from
	 * the current mode.
	 */
	private void updateImageButton() {
		if (getNavMode() != 3) {
			mChangeModeIcon.setVisibility(View.GONE);
		} else {
			mChangeModeIcon.setVisibility(View.VISIBLE);
			String img = "";
			if (mCurrentNavMode == 1) {
				img = "cover_flow_btn_navegador_planillo.png";
			} else {
				img = "cover_flow_btn_navegador_secuencial.png";
			}
			mChangeModeIcon.setImageBitmap(ResourceResolver.getImageByLevel(getContext(), img, ResourceResolver.Level.ISSUE));
		}
	}

	/**
	 * A request for the current mode does nothing. Mode 3 from a configuration change falls to the
	 * last branch: when already in mode 2, the panel re-animates to the bidimensional height of
	 * the new screen without changing mCurrentNavMode.
	 */
	private void changeNavModeTo(int newNavMode) {
		updateImageButton();
		if (newNavMode == mCurrentNavMode)
			return;

		if (newNavMode == 2) {
			changeNavModeBidimensional();
			mCurrentNavMode = 2;
		} else if (newNavMode == 1) {
			changeNavMovePlanillo();
			mCurrentNavMode = 1;
		} else {
			if (mCurrentNavMode == 2) {
				changeNavModeBidimensional();
			}
		}

		mThumbnailListAdapter.setNavigationMode(mCurrentNavMode);
	}

	/**
	 * Before adapters exist the indices are only stored. In mode 1 only the horizontal index is
	 * used; otherwise the adapter's start index is set first so the scroll lands in the right
	 * vertical list.
	 */
	public void moveToPage(int pagH, int pagV) {
		if (mThumbnailListAdapter == null) {
			horzIndex = pagH;
			vertIndex = pagV;
		} else {
			if (mCurrentNavMode == 1) {
				mThumbnailList.setSelectionFromLeft(pagH, 0);
			} else {
				mThumbnailListAdapter.setStartAtIndex(pagV);
				mThumbnailList.setSelectionFromLeft(pagH, 0);
			}
		}
	}

	@SuppressLint("NewApi")
	private void hideInmediately() {
		// Newer platforms set both properties at once, while older ones go through a 1 ms
		// nineoldandroids animation.
		if (VersionUtils.isHoneycombOrHigher()) {
			setTranslationY(getLayoutParams().height);
			mEmptyView.setAlpha(0.0f);
		} else {
			mAnimatorSet = new AnimatorSet();
			mAnimatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationY", getLayoutParams().height), ObjectAnimator.ofFloat(mEmptyView, "alpha", 0.0f));
			mAnimatorSet.setDuration(1);
			mAnimatorSet.start();
		}
		mIsCoverFlowOpen = false;
	}

	/*
	 * Animate the CoverFLow hiding
	 */
	public void hide() {
		// Closes the lazy "visitnavigator" metric opened by show, stamping its end time before
		// sending it; no metric is sent if none was registered.
		MetricEvent visitNavigator = MetricManager.getInstance().getLazyEvent("visitnavigator");
		if (visitNavigator != null) {
			visitNavigator.getTimeCtx().setEnd(new Date());
			visitNavigator.send();
		}

		mAnimatorSet = new AnimatorSet();
		// Uses the measured height here, since the panel has been laid out by the time it can be
		// hidden.
		mAnimatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationY", getHeight()), ObjectAnimator.ofFloat(mEmptyView, "alpha", 0.0f));
		mAnimatorSet.setDuration(ANIMATION_DURATION);
		mAnimatorSet.start();

		mIsCoverFlowOpen = false;
	}

	public void show() {
		// Each show registers a fresh lazy metric, which the next hide ends and sends.
		MetricManager.getInstance().addLazyEvent("visitnavigator", ReaderJournal.createVisitNavigatorEvent());
		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.playTogether(ObjectAnimator.ofFloat(this, "translationY", 0), ObjectAnimator.ofFloat(mEmptyView, "alpha", 1.0f));
		mAnimatorSet.setDuration(ANIMATION_DURATION);
		mAnimatorSet.start();
		mIsCoverFlowOpen = true;
	}

	public void changeNavModeBidimensional() {
		// Clears the adapter before the height grows, and notifies it on every frame so the rows
		// are rebuilt at the changing height.
		mThumbnailListAdapter.clearAdapters();
		ValueAnimator translationYAnim = ValueAnimator.ofInt(getHeight(), getCoverFlowBidimensionalHieght());
		translationYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				LayoutParams lp = (LayoutParams) getLayoutParams();
				mThumbnailListAdapter.notifyDataSetChanged();
				lp.height = (Integer) animation.getAnimatedValue();
				mRootLayout.getLayoutParams().height = (Integer) animation.getAnimatedValue();
				requestLayout();
			}
		});

		// The thumbnail strip's top margin grows from 0 to 10% of the strip height; a 270 px strip
		// ends at a 27 px margin.
		ValueAnimator marginTopAnim = ValueAnimator.ofInt(0, (int) (THUMBNAILLIST_HEIGHT * 0.1f));
		marginTopAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mThumbnailList.getLayoutParams();
				lp.topMargin = (Integer) animation.getAnimatedValue();
				mThumbnailList.requestLayout();
			}
		});

		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.playTogether(translationYAnim, marginTopAnim);
		mAnimatorSet.setDuration(ANIMATION_DURATION);
		mAnimatorSet.setInterpolator(sDecelerate);
		mAnimatorSet.start();
	}

	public void changeNavMovePlanillo() {
		// Shrinks from the current height back to the mode 1 height, reversing the margin
		// animation.
		ValueAnimator translationYAnim = ValueAnimator.ofInt(getHeight(), COVER_MODE_PLANILLO_HEIGHT);
		translationYAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				LayoutParams lp = (LayoutParams) getLayoutParams();
				lp.height = (Integer) animation.getAnimatedValue();
				mRootLayout.getLayoutParams().height = (Integer) animation.getAnimatedValue();
				requestLayout();
			}
		});

		ValueAnimator marginTopAnim = ValueAnimator.ofInt((int) (THUMBNAILLIST_HEIGHT * 0.1f), 0);
		marginTopAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mThumbnailList.getLayoutParams();
				lp.topMargin = (Integer) animation.getAnimatedValue();
				mThumbnailList.requestLayout();
			}
		});

		mAnimatorSet = new AnimatorSet();
		mAnimatorSet.playTogether(translationYAnim, marginTopAnim);
		mAnimatorSet.setDuration(ANIMATION_DURATION);
		mAnimatorSet.setInterpolator(sDecelerate);
		mAnimatorSet.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// To reset all possible options in the adapter and collection
				// views
				mThumbnailListAdapter.clearAdapters();
				mThumbnailListAdapter.notifyDataSetChanged();
			}
		});
		mAnimatorSet.start();
	}

	private int getCoverFlowBidimensionalHieght() {
		// For example, a 1920 px screen height gives a 1536 px panel.
		return (int) (DeviceUtils.getScreenHeight() * 0.8f);
	}

	private int getNavMode() {
		// Landscape takes the horizontal mode value; every other orientation takes the vertical
		// one.
		return DeviceUtils.getDeviceOrientation() == DeviceUtils.Orientation.LANDSCAPE ? mNavModeH : mNavModeV;
	}

	public void setOnPageSelectedListener(OnPageSelectedListener pageSelectedListener) {
		mThumbnailListAdapter.setOnPageSelectedListener(pageSelectedListener);
	}

	public void refreshItemId(Integer itemId) {
		mThumbnailListAdapter.refreshItemId(itemId);
	}

	public boolean isCoverFlowOpen() {
		return mIsCoverFlowOpen;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While closed, returning false keeps every child from seeing touches, including during
		// the hide animation.
		if (mIsCoverFlowOpen) {
			return super.dispatchTouchEvent(ev);
		} else {
			return false;
		}
	}

	/**
	 * A translucent black overlay; a tap on it while the panel is open hides the panel and
	 * consumes the event, and while closed the event is not handled.
	 */
	class EmptyView extends View {
		public EmptyView(Context context) {
			super(context);
			setBackgroundColor(0x99000000);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (mIsCoverFlowOpen) {
				hide();
				return true;
			} else {
				return false;
			}
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mEmptyView = null;

		if (mThumbnailListAdapter != null) {
			mThumbnailListAdapter.clearAll();
		}

		if (mCoverflowSectionsAdapter != null) {
			mCoverflowSectionsAdapter.clear();
			mCoverflowSectionsAdapter = null;
		}

		mThumbnailListAdapter = null;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeNavModeTo(getNavMode());

		mThumbnailListAdapter.clearAdapters();
		Page page = mThumbnailListAdapter.getFirstPaget();
		if (page != null) {
			computeThumbnailScale(page);
		}

		mThumbnailListAdapter.notifyDataSetChanged();
		mThumbnailListAdapter.setRowWidth(mThumbWidth);

		if (mCoverflowSectionsAdapter != null) {
			mCoverflowSectionsAdapter.notifyDataSetChanged();
		}

	}

	public boolean itemIdDownloaded(Integer idItem) {
		return mThumbnailListAdapter.isLoadThisItemId(idItem);
	}

	private void computeThumbnailScale(Page page) {

		// Read the size of the first page of the collection.
		String thumbnailPath = VisorApp.getContext().getFullPathOutputFolder() + page.getThmb();
		// Reads the first page thumbnail's pixel size from its file, converts both dimensions,
		// then scales the width so the height fills the strip minus a 35dp label. With a strip of
		// 540, a label of 70 and a converted thumbnail of 400 by 600, the factor is (540 - 70) /
		// 600 ≈ 0.78 and the width becomes 313.
		int thumbHwithOutDensity = BitmapUtils.getBitmapFileHeight(thumbnailPath);
		int thumbHeight = (int) DeviceUtils.convertDPIFromDevice(thumbHwithOutDensity);

		mThumbWidth = BitmapUtils.getBitmapFileWidth(thumbnailPath);
		mThumbWidth = (int) DeviceUtils.convertDPIFromDevice(mThumbWidth);

		// Adjust the height of the label
		int labelPageH = (int) DeviceUtils.convertDPIFromDevice(35);

		float factor = (THUMBNAILLIST_HEIGHT - labelPageH) / (float) thumbHeight;
		mThumbWidth = (int) (mThumbWidth * factor);

	}

	public void createAdapters(IssueItems collection) {
		// Takes the first page of the first vertical list, so an issue with no pages throws here.
		Page page = collection.getPages(0).get(0);
		computeThumbnailScale(page);

		mThumbnailListAdapter = new HorizontalCoverItemAdapter(collection, mThumbWidth, mCurrentNavMode);
		mThumbnailList.setAdapter(mThumbnailListAdapter);

		// The sections strip gets an adapter and click handling only when the issue has at least
		// one section.
		if (collection.getSections().size() > 0) {
			mCoverflowSectionsAdapter = new CoverFlowSectionsAdapter(getContext(), collection);
			mSectionsList.setAdapter(mCoverflowSectionsAdapter);
			mSectionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Only the rows currently laid out are reset to the unselected background and
					// font before the tapped row is highlighted.
					for (int i = 0; i < parent.getChildCount(); i++) {
						Drawable d = ResourceResolver.getDrawableByLevel(getContext(), "coverflow_seccion_no_select_bg.png", ResourceResolver.Level.ISSUE);
						ViewCompat.setBackground(parent.getChildAt(i), d);

						// The item selector depending the current state
						View viewSel = parent.getChildAt(i);
						CoverFlowSectionsAdapter.ViewHolder holder = CoverFlowSectionsAdapter.ViewHolder.from(viewSel.getTag());

						ResourceResolver.setStyleToTextViewByLevel(holder.option, "coverflowSectionDefaultFont", ResourceResolver.Level.ISSUE);
					}

					Drawable d = ResourceResolver.getDrawableByLevel(getContext(), "coverflow_seccion_select_bg.png", ResourceResolver.Level.ISSUE);
					ViewCompat.setBackground(view, d);

					// The item selector depending the current state
					CoverFlowSectionsAdapter.ViewHolder holder = CoverFlowSectionsAdapter.ViewHolder.from(view.getTag());
					ResourceResolver.setStyleToTextViewByLevel(holder.option, "coverflowSectionSelectFont", ResourceResolver.Level.ISSUE);

					// Records the position in the adapter as well as on the view.
					mCoverflowSectionsAdapter.setmItemSelected(position);

					// Scrolls the thumbnail strip to the first page of the tapped section.
					Section sect = mCoverflowSectionsAdapter.getSections().get(position);
					int pagN = sect.getPagina();
					mThumbnailList.setSelectionFromLeft(pagN, 0);

				}
			});
		}

		// Replays any page request that arrived before the adapters existed, or scrolls to 0,0 if
		// none did.
		moveToPage(horzIndex, vertIndex);
	}

}
