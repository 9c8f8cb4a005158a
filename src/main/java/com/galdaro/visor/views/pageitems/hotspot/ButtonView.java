/*
 * Shows a hotspot button whose image is loaded from the current output folder and swapped for a
 * highlighted image while pressed. A confirmed tap toggles a separate target view, which is
 * created lazily through TargetButtonViewCompat and added to the root parent. The target forwards
 * its own taps back to perfomAction only when the button has no group or the group allows
 * self-deactivation. perfomAction sends hotspot metrics and flips mTargetVisible, and
 * visibleTarget keeps the target view in step with that flag. Restart and detach remove the target
 * and clear the reference, so the next tap builds a fresh one.
 */
package com.galdaro.visor.views.pageitems.hotspot;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.mas.VisorMASHelper;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.metric.xml.eventdata.EventDataID;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.TargetButton;
import com.galdaro.visor.xml.objects.Button;

@SuppressLint("ViewConstructor")
public class ButtonView extends PageItemView<Button> {

	/**
	 * Built on the first send and then reused, so every later send carries the contexts captured
	 * at that time.
	 */
	private MetricEvent mEvent;
	private TargetButtonView mTargetView;
	/**
	 * Ungrouped buttons report the hotspot only once, until onPageLeave sets this back to true.
	 */
	private boolean mFirstTouch;
	/**
	 * Requested target state. It is updated even while no target view exists.
	 */
	private boolean mTargetVisible;

	/**
	 * When initCollateral is true, the target is built and shown at once, without waiting for a
	 * tap.
	 */
	public ButtonView(Context context, Button obj, ViewPagerPage.ParentInfo parentInfo, boolean initCollateral) { 
		super(context, obj, parentInfo);
		mTargetVisible = false;
		mFirstTouch = true;
		mEvent = null;

		drawBackground(this, mPageItem.getButtonsrc());
		
		// TODO - Revisar a ver si esto se puede quitar
		if (initCollateral) {
			// Make sure the target button gets initialized and shown right away.
			initTargetView();
			// Must follow initTargetView so that a target view exists to draw its background.
			visibleTarget(true);
			mPageItem.onWillTargetVisible();
			mPageItem.onBringTarget();

		}
	}

	/**
	 * Returns true when an image load was requested, not when it finished. The background is set
	 * later in onLoadingComplete. An empty source leaves the background unchanged and returns
	 * false.
	 */
	private boolean drawBackground(final View view, String buttonSrc) {

		boolean ret = false;

		if (!TextUtils.isEmpty(buttonSrc)) {

			StringBuilder sb = new StringBuilder();
			sb.append("file://");
			sb.append(VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder());
			sb.append(buttonSrc);

			ImageLoaderWrapper.loadImage(sb.toString(), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {

				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View v, Bitmap bmp) {
					// Applies to the captured view argument, not to the listener's own view
					// parameter.
					ViewCompat.setBackground(view, new BitmapDrawable(getResources(), bmp));
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});

			ret = true;
		}

		return ret;
	}

	private void initTargetView() {

		if (mTargetView == null) {

			TargetButton target = mPageItem.getTargetButton();

			// The target's tap listener is attached only when there is no group or the group's
			// flag equals the string "1". Otherwise tapping the target does nothing.
			if ((mPageItem.getButtonGrp() == null) || (mPageItem.getButtonGrp().getAllowselfdeactivate().compareTo("1") == 0)) {

				target.setTargetButtonListener(new TargetButton.TargetButtonListener() {

					@Override
					public void onTapConfirmed() {
						perfomAction();
					}
				});

			}

			target.setRegion(mPageItem.getTargetx(), mPageItem.getTargety(), mPageItem.getTargetw(), mPageItem.getTargeth());
			mTargetView = TargetButtonViewCompat.newInstance(getContext(), target, mParentInfo);
			// The target goes into the root parent rather than into this view, so its region is
			// placed relative to the page.
			mParentInfo.getRootParent().addViewWithScale(mTargetView);

			if (mPageItem.getAlwaysontop()) {
				// Raises this button above the target that was just added.
				bringToFront();
			}
		}
	}

	@Override
	public void onTapConfirmed() {

		initTargetView();

		// A tap is ignored only when the button is grouped, its target is showing and the group
		// has more than one child. For example, in a group of 3 with the target visible, nothing
		// happens, while in a group of 1 the target toggles.
		if (!((mPageItem.getButtonGrp() != null) && mTargetVisible && (mPageItem.getButtonGrp().getPageItemChild().size() > 1))) {
			perfomAction();
		}
	}

	private void perfomAction() {

		createAndSendHotSpotEvent();

		// Toggles the target first, then fires the target callbacks only when it has just become
		// visible.
		visibleTarget(!mTargetVisible);

		if (mTargetVisible) {
			mPageItem.onWillTargetVisible();
			mPageItem.onBringTarget();
		}
	}

	@Override
	protected boolean onTouchDown() {
		// pushMeRegion set background highlightedsrc
		String buttonSrc = mPageItem.getHighlightedsrc();
		drawBackground(this, buttonSrc);
		// Returns true even when no highlighted image is set.
		return true;
	}

	@Override
	protected boolean onTouchUp() {
		// pushMeRegion set background buttonsrc
		String buttonSrc = mPageItem.getButtonsrc();
		return drawBackground(this, buttonSrc);
	}

	@Override
	protected void onPageLeave() {
		// Grouped buttons report on every action, so only ungrouped ones reset the first-touch
		// flag.
		if (mPageItem.getButtonGrp() == null) {
			mFirstTouch = true;
		}
	}

	@Override
	protected void onAutoplay() {

	}

	@Override
	protected void onNetworkReEstablished() {

	}

	@Override
	protected void onNetworkDisconnected() {

	}

	public void visibleTarget(boolean visible) {

		// Does nothing when the state is unchanged. With no target view, only the flag changes.
		if (visible != mTargetVisible) {

			if (mTargetView != null) {

				if (visible)
				{
					mTargetView.drawBackground(mPageItem.getTargetsrc());
				}
				else
				{
					mTargetView.hide();
				}
			}

			mTargetVisible = visible;
		}
	}

	@Override
	protected void onRestart() {

		if (mTargetView != null) {

			// Hides the target while mTargetView is still set, because visibleTarget needs the
			// view in order to call hide.
			visibleTarget(false);

			mTargetView.restart();
			ViewGroup vg = (ViewGroup) mTargetView.getParent();
			vg.removeView(mTargetView);

			// Clearing the reference makes the next tap build and add a new target view.
			mTargetView = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the target and drops the reference so a later tap builds a new target view. The
		// removal is posted: the root parent may be detaching its children right now.
		if (mTargetView != null) {
			final View target = mTargetView;
			final ViewGroup vg = (ViewGroup) target.getParent();
			if (vg != null) {
				vg.post(new Runnable() {
					@Override
					public void run() {
						vg.removeView(target);
					}
				});
			}
			mTargetView = null;
		}
		// Reset so that a rebuilt target starts hidden and a later visibleTarget(true) is not
		// skipped as unchanged.
		mTargetVisible = false;
		super.onDetachedFromWindow();
	}

	@Override
	public boolean isAbleToScrollVertically(float x, float y, float dy, int pointers) {
		return false;
	}

	@Override
	public boolean isAbleToScrollHorizontally(float x, float y, float dx, int pointers) {
		return false;
	}

	protected void createAndSendHotSpotEvent() {

		// An ungrouped button sends its hotspot only on the first action. A grouped one starts the
		// group and adds its id on every action.
		if (mPageItem.getButtonGrp() == null) {
			if (mFirstTouch) {
				mFirstTouch = false;
				
				PubCtx pubCtx = VisorApp.getContext().getPubCtx();
				VisorMASHelper.sendHotspot(pubCtx, mPageItem);
			}
		} else {
			
			PubCtx pubCtx = VisorApp.getContext().getPubCtx();
			IssueCtx issueCtx = VisorApp.getContext().getIssueCtx();

			VisorMASHelper.startHotspotGroup(pubCtx, issueCtx, mPageItem.getButtonGrp());
			VisorMASHelper.addArtIdToHotspotGroup(mPageItem);
		}

		if (mEvent == null) {
			mEvent = MetricManager.getInstance().newEvent(MetricEvent.EventType.HOTSPOT);
			mEvent.setPubCtx(VisorApp.getInstance().manager.getCurrentContext().getPubCtx());
			mEvent.setIssueCtx(VisorApp.getInstance().manager.getCurrentContext().getIssueCtx());
			EventDataID eventData = new EventDataID(mPageItem.getId());
			mEvent.setEventData(eventData);
		}
		mEvent.send();
	}
}
