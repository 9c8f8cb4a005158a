/*
 * Kiosk screen for tablets that shows the publication types in a grid, or an empty grid with a
 * permanent no-connection message when offline. The adapter is always built but attached only when
 * a connection exists. Image loading pauses while the grid scrolls or flings, and the grid coming
 * to rest runs mThread.
 */
package com.galdaro.visor.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.views.ImageCell;
import com.galdaro.visor.views.MessageBar;
import com.galdaro.visor.views.adapters.TabletKioskoAdapter;
import com.galdaro.visor.wrappers.UIWrapper;

public class TabletKioskFragment extends KioskFragment {

	private TabletKioskoAdapter mAdapter;
	private GridView mGV;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view returned by super.onCreateView is not used; this fragment inflates its own grid
		// layout.
		super.onCreateView(inflater, container, savedInstanceState);

		View v = inflater.inflate(R.layout.fragment_kioskgrid, container, false);

		// The flow context is restored before the adapter is built from the manager's publication
		// types.
		if (savedInstanceState != null) {
			// restoring the flow context
			VisorApp.getInstance().manager
					.restoreFlowContext(savedInstanceState);
		}

		mGV = (GridView) v.findViewById(R.id.grid_view);
		mGV.setOnItemClickListener(this);
		UIWrapper.setRepeatedBackgroundByLevel(mGV, "background_kiosco.png",
				ResourceResolver.Level.GLOBAL_PAYLOAD);

		mAdapter = new TabletKioskoAdapter(ImageCell.CellType.IMAGE_BOTTOM_TITLE,
				VisorApp.getManager().getPublicationTypes());

		applyPauseOnScrollListener();

		if (!NetworkUtils.isConnected()) {

			// Any no-connection message already shown is cleared first so the permanent one
			// replaces it; tapping that message resets the app.
			if (VisorApp.getInstance().isShowingNoConnectionMessage()) {
				VisorApp.getInstance().clearMessage();
			}

			VisorApp.getInstance()
					.showNoConnectionMessagePermanently(getActivity(),
							new MessageBar.OnMessageClickListener() {
								@Override
								public void onMessageClick(Parcelable token) {
									VisorApp.getInstance().resetApp(
											getActivity(), true);
								}
							});

			mGV.setAdapter(null);

		} else {
			mGV.setAdapter(mAdapter);
		}

		return v;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// mGV is null if the view was never created; the column count is read from resources again
		// so the value for the new configuration applies.
		if (mGV != null)
			mGV.setNumColumns(getResources().getInteger(
					R.integer.gridview_numColumns));
	}

	@Override
	void notifyDataSetChange() {
		// Works only after onCreateView has created mAdapter; offline the adapter is not attached
		// to the grid, so the empty grid stays as it is.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	void applyPauseOnScrollListener() {
		// The two true flags pause image loading both during scrolls and during flings.
		mGV.setOnScrollListener(new PauseOnScrollListener(ImageLoaderWrapper
				.getInstance(), true, true) {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
				if (scrollState == SCROLL_STATE_IDLE) {
					// run() executes mThread's code synchronously on the thread delivering the
					// scroll event; it does not start a new thread.
					mThread.run();
				}
			}
		});
	}
}
