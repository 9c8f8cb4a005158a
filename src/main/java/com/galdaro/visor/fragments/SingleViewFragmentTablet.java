/*
 * Tablet single view: editions are chosen in a dialog opened by a button instead of a side panel,
 * and the addons panel is shown or hidden by how many addons there are. The editions button is
 * shown only when the current publication has more than one dummy, and this is checked again each
 * time addons are updated. On a configuration change the layout is inflated again into the
 * existing root, and the pager keeps its page.
 */
package com.galdaro.visor.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.xml.objects.Publication;

/**
 * Tablet version of the SingleViewFragment
 *
 */
public class SingleViewFragmentTablet extends SingleViewFragment {

	private static final String LOG_TAG = SingleViewFragmentTablet.class.getSimpleName();

	/**
	 * The edition button
	 */
	private ImageView mEditionButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		// The button is set up after super.onCreateView has built the view; in portrait the addons
		// panel gets a horizontal background.
		initEditionButton(v);
		
		if (DeviceUtils.getDeviceOrientation() == DeviceUtils.Orientation.PORTRAIT) {
			ViewCompat.setBackground(mAddonsPanel, ResourceResolver.getDrawableByLevel(v.getContext(), "suplementos_horiz.9.png", ResourceResolver.Level.PUBLICATION_TYPE));
		}
		
		return v;
	}
	
	private void initEditionButton(View view) {
		
		mEditionButton = (ImageView) view.findViewById(R.id.single_edition_button);
		mEditionButton.setImageBitmap(ResourceResolver.getImageByLevel(getActivity(), "publicacion_boton_ediciones_tablet.png", ResourceResolver.Level.PUBLICATION_TYPE));
		
		mEditionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Disabled while the dialog is up, so another tap cannot open a second dialog;
				// onDismiss enables it again.
				mEditionButton.setEnabled(false);
				
				EditionsDialogFragment.show(getActivity().getSupportFragmentManager(), new EditionsDialogFragment.EditionsDialogListener() {
					@Override
					public void onEditionSelected(String edition) {
						// updateAddons also refreshes this button's visibility for the new
						// edition.
						VisorApp.getInstance().manager.getCurrentContext().setEdition(edition);
						mSingleViewAdapter.notifyDataSetChanged();
						updateAddons();
					}
					
					@Override
					public void onDismiss() {
						mEditionButton.setEnabled(true);
					}
				});
			}
		});
		
		updateEditionButton();
	}
	
	/**
	 * Hides or shows the EditionButton based on the number of editions of the current publication
	 */
	private void updateEditionButton() {
		
		Publication currPub = VisorApp.getContext().getCurrentPublication();
		
		// With no current publication the button is hidden and the case is logged.
		if (currPub != null) {
			boolean visible = currPub.getDummiesList().size() > 1;
			mEditionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		} else {
			LogUtils.wtf(LOG_TAG, "No se encontro la publicacion actual");
			mEditionButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void updateAddons() {
		super.updateAddons();
		updateEditionButton();
	}
	
	@Override
	protected void updateVisibilityAddonsView() {
		
		int adapterCount = getAddonsAdapterCount();
		
		// With 0 addons the panel is hidden; with exactly 1 the panel shows but the circle
		// indicator is hidden; e.g. with 3, both show.
		if (adapterCount > 0) {
			
			if (adapterCount == 1) {
				mCircleIndicator.setVisibility(View.GONE);
			} else {
				mCircleIndicator.setVisibility(View.VISIBLE);
			}
			
			mAddonsPanel.setVisibility(View.VISIBLE);
			
		} else {
			mAddonsPanel.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		ViewGroup rootView = (ViewGroup) getView();
		// Inflated with attachToRoot false, then added by hand after removeAllViews clears the old
		// views.
		View newView = LayoutInflater.from(getActivity()).inflate(R.layout.single, rootView, false);
		// The page index is read before the old views are removed, then set on mViewPager after
		// initViews has rebuilt them.
		final int currentItem = mViewPager.getCurrentItem();
		
		rootView.removeAllViews();
		rootView.addView(newView);
		
		initEditionButton(newView);
		initViews(rootView);
		
		if (DeviceUtils.getDeviceOrientation() == DeviceUtils.Orientation.PORTRAIT) {
			ViewCompat.setBackground(mAddonsPanel, ResourceResolver.getDrawableByLevel(newView.getContext(), "suplementos_horiz.9.png", ResourceResolver.Level.PUBLICATION_TYPE));
		}
		
		mViewPager.setCurrentItem(currentItem);
		
		// Applies addon and edition button visibility again to the new views.
		updateAddons();
	}
}
