package com.galdaro.visor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.addonsmanager.DummyTypeListWrapper;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.views.adapters.AddonsViewAdapter;
import com.galdaro.visor.views.adapters.SingleViewAdapter;
import com.galdaro.visor.views.adapters.VerticalAddonsViewAdapter;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.objects.Publication;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Base de la vista de publicaciones: un pager con una SingleViewPage por publicacion y el panel de
 * adicionales (horizontal en "single", vertical en "weekly") de la publicacion seleccionada.
 */
public abstract class SingleViewFragment extends Fragment implements Observer {

	/**
	 * True when the weekly variant was asked for (WeeklyViewFragmentTablet11.newInstance).
	 */
	public static boolean isWeekly = false;

	/**
	 * Position in the publication list of the page shown first.
	 */
	static int mIdPublicationSelected = 0;

	int mLayoutId;
	List<Publication> mPublications;

	protected View mAddonsPanel;
	protected View mCircleIndicator;
	protected ViewPager mViewPager;
	protected SingleViewAdapter mSingleViewAdapter;
	protected AddonsViewAdapter mHorizAddonsAdapter;
	protected VerticalAddonsViewAdapter mVertAddonsAdapter;
	private ViewPager mAddonsPager;

	/**
	 * Tablets get SingleViewFragmentTablet, handsets the Handset variants; all use R.layout.single.
	 * The selected position falls back to 0 when no publication has that id.
	 */
	public static SingleViewFragment newInstance(List<Publication> pubs, int idPubSelected) {
		isWeekly = false;
		SingleViewFragment res;
		if (DeviceUtils.isUsingLargeLayout()) {
			res = new SingleViewFragmentTablet();
		} else if (VersionUtils.isBeforeHoneycomb()) {
			res = new SingleViewFragmentHandset8();
		} else {
			res = new SingleViewFragmentHandset11();
		}
		res.mLayoutId = R.layout.single;
		res.mPublications = pubs;

		mIdPublicationSelected = 0;
		for (int i = 0; i < pubs.size(); i++) {
			if (pubs.get(i).getId().equals(String.valueOf(idPubSelected))) {
				mIdPublicationSelected = i;
				break;
			}
		}
		return res;
	}

	/**
	 * The dummies in the order of the kiosk's editions; those the kiosk does not list follow in
	 * their own order.
	 */
	public static List<DummyType> sortEditions(List<DummyType> dummies, List<String> editions) {
		if (dummies == null || editions == null) {
			return dummies;
		}
		List<DummyType> sorted = new ArrayList<DummyType>();
		for (String edition : editions) {
			for (DummyType dummy : dummies) {
				if (edition.equals(dummy.getName()) && !sorted.contains(dummy)) {
					sorted.add(dummy);
				}
			}
		}
		for (DummyType dummy : dummies) {
			if (!sorted.contains(dummy)) {
				sorted.add(dummy);
			}
		}
		return sorted;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mPublications == null) {
			mPublications = VisorApp.getManager().getPublicationsForLastTPU();
		}
		if (mLayoutId == 0) {
			mLayoutId = R.layout.single;
		}
		ViewGroup view = (ViewGroup) inflater.inflate(mLayoutId, container, false);
		initViews(view);
		VisorApp.getManager().addAddonsObserver(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		VisorApp.getManager().removeAddonsObserver(this);
	}

	/**
	 * Looks the views up under root, selects the publication at mIdPublicationSelected and fills
	 * the pager and the addons panel (vertical in the weekly layout, horizontal otherwise).
	 */
	protected void initViews(ViewGroup root) {
		mViewPager = (ViewPager) root.findViewById(R.id.single_view_pager);
		mAddonsPanel = root.findViewById(R.id.single_addons_panel);
		mCircleIndicator = root.findViewById(R.id.single_addons_indicator);
		mAddonsPager = (ViewPager) root.findViewById(R.id.single_addons_pager);

		selectPublication(mIdPublicationSelected);

		mSingleViewAdapter = new SingleViewAdapter(mPublications, getActivity());
		mViewPager.setAdapter(mSingleViewAdapter);
		mViewPager.setCurrentItem(mIdPublicationSelected);
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mIdPublicationSelected = position;
				selectPublication(position);
				updateAddons();
			}
		});

		List<DummyTypeListWrapper> addons = VisorApp.getManager().getCurrentAddons(mIdPublicationSelected);
		if (mLayoutId == R.layout.weekly) {
			mVertAddonsAdapter = new VerticalAddonsViewAdapter(addons, getActivity());
			mAddonsPager.setAdapter(mVertAddonsAdapter);
		} else {
			mHorizAddonsAdapter = new AddonsViewAdapter(addons, getActivity());
			mAddonsPager.setAdapter(mHorizAddonsAdapter);
		}
	}

	private void selectPublication(int position) {
		if (position < mPublications.size()) {
			VisorApp.getManager().setPublicationSelected(mPublications.get(position).getId());
		}
	}

	/**
	 * Reloads the addons of the selected publication (and edition) into the panel.
	 */
	protected void updateAddons() {
		List<DummyTypeListWrapper> addons = VisorApp.getManager().getCurrentAddons(mViewPager.getCurrentItem());
		if (mVertAddonsAdapter != null) {
			mVertAddonsAdapter.setAddons(addons);
			mVertAddonsAdapter.notifyDataSetChanged();
		}
		if (mHorizAddonsAdapter != null) {
			mHorizAddonsAdapter.setAddons(addons);
			mHorizAddonsAdapter.notifyDataSetChanged();
		}
		updateVisibilityAddonsView();
	}

	protected int getAddonsAdapterCount() {
		return mVertAddonsAdapter != null ? mVertAddonsAdapter.getCount() : mHorizAddonsAdapter.getCount();
	}

	protected abstract void updateVisibilityAddonsView();

	/**
	 * FlowManager notifies int[]{position, idTpu} when the addons of a pager position are
	 * complete.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof int[] && mViewPager != null && getActivity() != null
				&& ((int[]) data)[0] == mViewPager.getCurrentItem()) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						updateAddons();
					}
				}
			});
		}
	}
}
