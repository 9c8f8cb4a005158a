package android.support.v4.preference;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Method;

/**
 * Stand-in for the support-v4-preference library (not served): a support Fragment that inflates
 * a preference screen from XML and shows it in a list, as the platform PreferenceFragment does.
 * It uses PreferenceManager's hidden but public constructor and inflateFromResource (callable
 * here and under Robolectric), and its package-private setPreferences through reflection, so that
 * preferences find each other by key (setDependency). Only what the app calls.
 */
public abstract class PreferenceFragment extends Fragment {

	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager mPreferenceManager;
	private PreferenceScreen mPreferenceScreen;
	private ListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPreferenceManager = new PreferenceManager(getActivity(), FIRST_REQUEST_CODE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mList = new ListView(getActivity());
		mList.setId(android.R.id.list);
		if (mPreferenceScreen != null) {
			mPreferenceScreen.bind(mList);
		}
		return mList;
	}

	@Override
	public void onDestroyView() {
		mList = null;
		super.onDestroyView();
	}

	public void addPreferencesFromResource(int preferencesResId) {
		mPreferenceScreen = mPreferenceManager.inflateFromResource(getActivity(), preferencesResId, mPreferenceScreen);
		try {
			Method setPreferences = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
			setPreferences.setAccessible(true);
			setPreferences.invoke(mPreferenceManager, mPreferenceScreen);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (mList != null) {
			mPreferenceScreen.bind(mList);
		}
	}

	public PreferenceScreen getPreferenceScreen() {
		return mPreferenceScreen;
	}

	public Preference findPreference(CharSequence key) {
		return mPreferenceScreen == null ? null : mPreferenceScreen.findPreference(key);
	}
}
