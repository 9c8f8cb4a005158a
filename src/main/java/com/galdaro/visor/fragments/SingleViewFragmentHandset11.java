/*
 * Adds two slide-in side panels to the single view on handsets: an addons panel and an editions
 * list, each toggled by its own image button. Both panels start shifted right by the panel width.
 * A click slides the button left by that width, brings the panel to translation zero and fades in
 * a dimming overlay; a second click reverses it. Each open flag is flipped only after
 * animateOpenTransition has been called with its previous value, so that method always receives
 * the state from before the click. While either panel is open, the overlay swallows every touch
 * and closes the panels when a touch outside an open panel ends.
 */
package com.galdaro.visor.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.views.adapters.EditionsListAdapter;
import com.galdaro.visor.wrappers.UIWrapper;

public class SingleViewFragmentHandset11 extends SingleViewFragment {

	/**
	 * Distance in pixels used both as the closed offset of each panel and as the slide of its
	 * button; getDimension converts the dimension resource to pixels.
	 */
	protected float mAddonsPanelWidth;
	/**
	 * True while the addons panel is open; read by the overlay's touch handling and by
	 * forceClosePanels.
	 */
	protected boolean mIsOpenAddon = false;
	protected ImageView mAddonButton;

	protected LinearLayout mEditionsPanel;
	protected boolean mIsOpenEdition = false;
	protected ImageView mEditionButton;
	protected EditionsListAdapter mEditionsAdapter;

	/**
	 * Full-screen dimming overlay created in onCreateView; its alpha goes to 1 when a panel opens
	 * and to 0 when one closes.
	 */
	protected View mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		mAddonsPanelWidth = getResources().getDimension(R.dimen.singleview_addon_panel_width);
		mEditionsPanel = (LinearLayout) view.findViewById(R.id.weekly_editions_panel);
		
		ViewGroup mainLayout = (ViewGroup) view.findViewById(R.id.single_main_layout);
		mEmptyView = new ViewClickListener(view.getContext());
		// Black at alpha 0x99, that is 153 of 255 or about 60 percent opacity.
		mEmptyView.setBackgroundColor(0x99000000);
		mEmptyView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Index 2 places the overlay above the first two children of the main layout and below any
		// children after it, which are drawn on top.
		mainLayout.addView(mEmptyView, 2);
		
		// setVisibilityAddonsView reads both buttons, so it runs after initAddonsViews has looked
		// them up; passing false applies the button alphas at once, with no fade.
		initEditionsViews();
		initAddonsViews(view);
		setVisibilityAddonsView(false);
		
		return view;
	}

	/**
	 * Moves both panels to their closed offset, then looks up each button; a button missing from
	 * the layout gets no image and no listener.
	 */
	protected void initAddonsViews(View view) {
		
		setPositionAddonsPanel();
		setPositionEditionsPanel();
		
		mAddonButton = (ImageView) view.findViewById(R.id.single_addons_button);
		
		if (mAddonButton != null) {
			
			ResourceResolver.setImageBitmapByLevel(mAddonButton, "publicacion_boton_suplementos.png", ResourceResolver.Level.PUBLICATION_TYPE);
			setPositionAddonsButton();
			
			mAddonButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the state from before the click, so an open panel closes and a closed
					// one opens; the flag is flipped right after.
					animateOpenTransition(mIsOpenAddon, mAddonButton, mAddonsPanel);
					mIsOpenAddon = !mIsOpenAddon;
				}
			});
		}
		
		mEditionButton = (ImageView) view.findViewById(R.id.single_edition_button);
		
		if (mEditionButton != null) {
			ResourceResolver.setImageBitmapByLevel(mEditionButton, "publicacion_boton_ediciones.png", ResourceResolver.Level.PUBLICATION_TYPE);
			
			mEditionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					animateOpenTransition(mIsOpenEdition, mEditionButton, mEditionsPanel);
					mIsOpenEdition = !mIsOpenEdition;
				}
			});
		}
	}
	
	@Override
	protected void updateVisibilityAddonsView() {
		// Without an addons button there is nothing to show or hide.
		if (mAddonButton == null) {
			return;
		}
		// Animated here, unlike the first call made in onCreateView.
		setVisibilityAddonsView(true);
	}
	
	/**
	 * A view drawn over the content rather than a plain listener: onTouchEvent decides whether a
	 * touch is swallowed, closes the panels, or falls through.
	 */
	class ViewClickListener extends View {
		
		Rect mAddonsRect = new Rect();
		Rect mEditionsRect = new Rect();
		
		public ViewClickListener(Context context) {
			super(context);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			
			// While a panel is open every touch returns true, so nothing beneath the overlay
			// receives it.
			boolean ret = true;
			
			if (mIsOpenAddon || mIsOpenEdition) {
				
				// getHitRect gives the panel bounds in their parent's coordinates, and these are
				// compared with the overlay-relative touch point, which assumes the overlay and
				// the panels share the same origin.
				mAddonsPanel.getHitRect(mAddonsRect);
				mEditionsPanel.getHitRect(mEditionsRect);
				
				// A panel's rectangle counts only while that panel is open; e.g. with only
				// editions open, a touch on the area of the closed addons panel still closes the
				// editions panel on ACTION_UP.
				if ((mIsOpenAddon && mAddonsRect.contains((int) event.getX(), (int) event.getY())) ||
						(mIsOpenEdition && mEditionsRect.contains((int) event.getX(), (int) event.getY()))) {
					// Touches inside an open panel are consumed without closing it
				} else {
					
					switch (event.getAction()) {
					// Only the finger lift closes the panels; the DOWN and MOVE events of the same
					// gesture are consumed with no effect.
					case MotionEvent.ACTION_UP:
						forceClosePanels();
						break;
					}
				}
				
			} else {
				// With both panels closed the plain View handling applies; no click listener is
				// set on this view, so it returns false and the touch reaches the views
				// underneath.
				ret = super.onTouchEvent(event);
			}
			
			return ret;
		}
	}
	
	/**
	 * Fills the editions list from sortEditions of the publication's dummies and the TPU's
	 * editions, and wires the row taps.
	 */
	void initEditionsViews() {
		
		mEditionsAdapter = new EditionsListAdapter();
		mEditionsAdapter.setEditions(sortEditions(VisorApp.getContext().getCurrentPublication().getDummiesList(), VisorApp.getContext().getCurrentTPU().getEditions()));
		UIWrapper.setBackground(mEditionsPanel, "ediciones_vert.9.png", ResourceResolver.Level.PUBLICATION_TYPE);
		
		ListView listView = (ListView) mEditionsPanel.findViewById(R.id.editions_list_view);
		listView.setAdapter(mEditionsAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				forceClosePanels();
				// The tapped row's tag must hold the edition string; after the edition is set, the
				// pages are refreshed and updateAddons reloads both the addons and this editions
				// list.
				VisorApp.getContext().setEdition((String) view.getTag());
				mSingleViewAdapter.notifyDataSetChanged();
				updateAddons();
			}
		});
	}

	/**
	 * Habilita o deshabilita botones, dependiendo de la cantidad de las listas.
	 * Segun el valor de animate, se realizara o no la animacion
	 * 
	 * @param animate
	 *            true si la transicion sera animada, false de lo contrario
	 */
	void setVisibilityAddonsView(boolean animate) {

		// Si la lista de adicionales esta vacia
		boolean noAddons = (mHorizAddonsAdapter.getCount() == 0);
		boolean addonsVisible = !noAddons;

		// The overlay is hidden instantly on every call, whatever the panel state.
		ObjectAnimator.ofFloat(mEmptyView, "alpha", 0f).setDuration(0).start();
		
		// The fade runs only when the enabled state changes, so repeated calls do not restart it;
		// a disabled button fades to alpha 0, over 350 ms when animated and instantly otherwise.
		if (mAddonButton.isEnabled() != addonsVisible) {

			mAddonButton.setEnabled(addonsVisible);
			ObjectAnimator.ofFloat(mAddonButton, "alpha", addonsVisible ? 1f : 0f).setDuration(animate ? 350 : 0).start();
		}

		// The editions button needs two or more dummies; e.g. a list of size 1 gives false and the
		// button is disabled and faded out.
		boolean editions = VisorApp.getContext().getCurrentPublication().getDummiesList().size() > 1;

		if (mEditionButton.isEnabled() != editions) {
			
			mEditionButton.setEnabled(editions);
			ObjectAnimator.ofFloat(mEditionButton, "alpha", editions ? 1f : 0f).setDuration(animate ? 350 : 0).start();
		}
	}

	/**
	 * Cierra los paneles abiertos
	 */
	void forceClosePanels() {
		
		// performClick runs the button's own listener, so the close animation plays and the open
		// flag is flipped back just as for a user tap.
		if (mIsOpenAddon) {
			mAddonButton.performClick();
		}
		if (mIsOpenEdition) {
			mEditionButton.performClick();
		}
	}
	
	@Override
	protected void updateAddons() {
		super.updateAddons();
		// Rebuilds the editions list from the current context each time addons are updated, for
		// example after an edition is picked.
		mEditionsAdapter.setEditions(sortEditions(VisorApp.getContext().getCurrentPublication().getDummiesList(), VisorApp.getContext().getCurrentTPU().getEditions()));
		mEditionsAdapter.notifyDataSetChanged();
	}

	protected void setPositionAddonsButton() {
		
		// New params are built from the current ones so that RelativeLayout rules can be added:
		// the button aligns to the parent's right edge and to the top of the addons panel.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mAddonButton.getLayoutParams());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.single_addons_panel);
		mAddonButton.setLayoutParams(layoutParams);
	}

	protected void setPositionAddonsPanel() {
		// A zero-duration animator sets translationX at once; with a width of 300 px the panel is
		// drawn 300 px right of its layout position.
		ObjectAnimator a = ObjectAnimator.ofFloat(mAddonsPanel, "translationX", mAddonsPanelWidth);
		a.setDuration(0);
		a.start();
	}

	protected void setPositionEditionsPanel() {
		// The editions panel also uses the addons panel width, so both panels share one closed
		// offset.
		ObjectAnimator a = ObjectAnimator.ofFloat(mEditionsPanel, "translationX", mAddonsPanelWidth);
		a.setDuration(0);
		a.start();
	}

	/**
	 * isOpen is the state from before the click: true runs the close path and false the open path;
	 * the three animations start together and each lasts 350 ms.
	 */
	protected void animateOpenTransition(boolean isOpen, View button, View panel) {

		if (isOpen) {

			ObjectAnimator a = ObjectAnimator.ofFloat(button, "translationX", 0f);
			a.setDuration(350);
			a.start();

			// Closing returns the panel to its closed offset while the button animates back to
			// translation 0, its layout position.
			ObjectAnimator a2 = ObjectAnimator.ofFloat(panel, "translationX", mAddonsPanelWidth);
			a2.setDuration(350);
			a2.start();

			ObjectAnimator a3 = ObjectAnimator.ofFloat(mEmptyView, "alpha", 0f);
			a3.setDuration(350);
			a3.start();

		} else {

			// Opening slides the button from 0 to minus the width, e.g. 0 to -300 px, so it moves
			// left by the same distance as the panel, which goes to 0.
			ObjectAnimator a = ObjectAnimator.ofFloat(button, "translationX", 0f, -mAddonsPanelWidth);
			a.setDuration(350);
			a.start();

			ObjectAnimator a2 = ObjectAnimator.ofFloat(panel, "translationX", 0f);
			a2.setDuration(350);
			a2.start();
			
			ObjectAnimator a3 = ObjectAnimator.ofFloat(mEmptyView, "alpha", 1f);
			a3.setDuration(350);
			a3.start();
		}
	}
}
