/*
 * Shows the app settings screen: it inflates R.xml.app_settings, then fills or removes categories
 * at runtime for storage auto-delete, default kiosk, default editions per kiosk and push
 * notifications. onCreate adds every dynamic preference before it applies XML defaults and calls
 * updateSummaries, so the summaries cover the added items. While the fragment is resumed, it
 * listens for SharedPreferences changes and sends each changed key to the matching preference
 * class. That class refreshes the summary or, for auto-delete, reacts to the new boolean. The
 * listener is removed in onPause, so changes made while the fragment is paused do not update the
 * summaries.
 */
package com.galdaro.visor.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.preference.PreferenceFragment;

import com.galdaro.R;
import com.galdaro.mas.android.library.v3.MASClient;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.FlowManager;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.settings.AutoDeletePreference;
import com.galdaro.visor.settings.DefaultEditionPreference;
import com.galdaro.visor.settings.DefaultKioskPreference;
import com.galdaro.visor.settings.DeleteDateTypePreference;
import com.galdaro.visor.settings.DeleteTimeLapsePreference;
import com.galdaro.visor.settings.NotificationsPushPreference;
import com.galdaro.visor.xml.objects.PublicationType;

import java.util.List;

public class AppSettingsFragment extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	public static Fragment newInstance() {
		AppSettingsFragment prefFragment = new AppSettingsFragment();
		return prefFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.app_settings);

		// This category comes from the XML and is assumed to exist, because its title is set
		// without a null check.
		PreferenceCategory prefCategory = (PreferenceCategory) findPreference("pref_key_storage_settings");
		prefCategory.setTitle(ResourceResolver
				.getTextByLevel("text_pref_category_bookstore"));

		// Add auto delete preference to category
		AutoDeletePreference autoDeletePref = new AutoDeletePreference(
				getActivity());
		autoDeletePref.addToCategory(prefCategory);

		addKioskPreferences();

		// Add notifications preference if enabled
		PreferenceCategory prefCategory1 = (PreferenceCategory) findPreference("pref_key_storage_configure_push");
		// When MAS reports notifications as disabled, the whole push category is taken off the
		// screen rather than left empty.
		if (MASClient.MAS().isNotificationEnabled(false))
			addNotificationsPreference(prefCategory1);
		else
			getPreferenceScreen().removePreference(prefCategory1);

		// Set preferences values default
		PreferenceManager.setDefaultValues(getActivity(), R.xml.app_settings,
				false);
		// This runs after the dynamic preferences are added, so the kiosk and edition summaries
		// can be filled in.
		updateSummaries();
	}

	/**
	 * Method to update summaries
	 */
	public void updateSummaries() {

		// Update auto delete date type summary
		DeleteDateTypePreference
				.updateSummary((ListPreference) findPreference("pref_key_auto_delete_date_type"));

		// Update auto delete time summary
		DeleteTimeLapsePreference
				.updateSummary((ListPreference) findPreference("pref_key_auto_delete_time_lapse"));

		// Update default editions summary
		PreferenceCategory category = (PreferenceCategory) findPreference("pref_key_storage_edc_default");
		// The edition category is null here when addDefaultEditionsPreference removed it for
		// having no children.
		if (category != null) {
			for (int i = 0; i < category.getPreferenceCount(); i++) {
				Preference defEditionPref = category.getPreference(i);
				// Each child is cast to DefaultEditionPreference, which holds because
				// addDefaultEditionsPreference adds only that type to the category.
				DefaultEditionPreference
						.updateSummary((DefaultEditionPreference) defEditionPref);
			}
		}

		// Update default kiosk summary
		DefaultKioskPreference pref = (DefaultKioskPreference) findPreference("pref_key_defautl_kiosk");
		// The kiosk preference exists only in multi-kiosk mode, because otherwise its category is
		// removed.
		if (pref != null)
			DefaultKioskPreference.updateSummary(pref);

	}

	/**
	 * Add default kiosk preferences and default editions
	 */
	private void addKioskPreferences() {

		FlowManager flowManager = VisorApp.getManager();

		PreferenceCategory category = (PreferenceCategory) findPreference("pref_key_storage_kiosk");
		category.setTitle(ResourceResolver
				.getTextByLevel("text_pref_category_kiosk"));

		// With a single kiosk, there is nothing to choose between, so the kiosk category is
		// dropped. Default editions are still offered below.
		if (flowManager.isMultiKiosk()) {
			// Add default kiosk
			addDefaultKioskPreference(category, flowManager.getPublicationTypes());

		} else {
			getPreferenceScreen().removePreference(category);
		}

		category = (PreferenceCategory) findPreference("pref_key_storage_edc_default");
		category.setTitle(ResourceResolver
				.getTextByLevel("text_pref_category_edc_default"));

		// Add default editions for each kiosk
		addDefaultEditionsPreference(category,
				flowManager.getPublicationTypes());

	}

	/**
	 * Add push notifications preference
	 */
	private void addNotificationsPreference(PreferenceCategory category) {

		category.setTitle(ResourceResolver
				.getTextByLevel("text_pref_category_configure_push"));

		NotificationsPushPreference notificationsPreferences = new NotificationsPushPreference(
				getActivity());
		category.addPreference(notificationsPreferences);
	}

	/**
	 * Add default kiosk preference
	 */
	private void addDefaultKioskPreference(PreferenceCategory category, List<PublicationType> tpus) {
		// The name and id arrays are parallel, so index i in both refers to the same publication
		// type, and the ids are stored as strings.
		String[] tpuNames = new String[tpus.size()];
		String[] tpuIds = new String[tpus.size()];

		// Loop all tpus
		for (int i = 0; i < tpus.size(); i++) {
			tpuNames[i] = tpus.get(i).getName();
			tpuIds[i] = String.valueOf(tpus.get(i).getId());
		}
		DefaultKioskPreference defKioskPref = new DefaultKioskPreference(
				getActivity(), tpuNames, tpuIds);
		category.addPreference(defKioskPref);

	}

	/**
	 * Creates a DefaultEditionPreference for each kiosk.
	 */
	private void addDefaultEditionsPreference(
			PreferenceCategory category, List<PublicationType> tpus) {

		// Loop all tpus
		for (PublicationType tpu : tpus) {

			// An array sized to the edition count doubles as the emptiness check, so kiosks
			// without editions get no preference.
			String[] editionsArray = new String[tpu.getEditions().size()];

			if (editionsArray.length > 0) {

				// Creates default edition preference
				tpu.getEditions().toArray(editionsArray);
				DefaultEditionPreference defEdtionPref = new DefaultEditionPreference(
						getActivity(), tpu.getIdsys(), tpu.getId().toString(),
						tpu.getName(), editionsArray);
				category.addPreference(defEdtionPref);
			}
		}

		// Hide the kiosk name when there is only one edition preference
		if (category.getPreferenceCount() == 1) {
			((DefaultEditionPreference) category.getPreference(0))
					.setShowTpu(false);
		}

		// Remove preference category if there is no one preference
		if (category.getPreferenceCount() == 0) {
			getPreferenceScreen().removePreference(category);
		}

	}

	@Override
	public void onResume() {
		// The listener is registered only while the fragment is resumed and is removed again in
		// onPause.
		super.onResume();
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregister the key change listener
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// This lookup can return null for keys that are not on this screen. A null fails both
		// instanceof checks below, so those keys are ignored there.
		Preference prefChanged = findPreference(key);

		if (key.equals(AutoDeletePreference.PREF_KEY)) {

			// Auto-delete uses the shared DEFAULT_VALUE as the fallback, so a missing key is
			// treated as that default.
			AutoDeletePreference.onPreferenceValueChanged(getActivity(),
					sharedPreferences.getBoolean(key, AutoDeletePreference.DEFAULT_VALUE));

		} else if (key.equals("pref_key_auto_delete_time_lapse")) {

			DeleteTimeLapsePreference.updateSummary((ListPreference)prefChanged);

		} else if (key.equals("pref_key_auto_delete_date_type")) {

			DeleteDateTypePreference.updateSummary((ListPreference)prefChanged);

		} else if (prefChanged instanceof DefaultEditionPreference) {

			DefaultEditionPreference.updateSummary((DefaultEditionPreference)prefChanged);

		}
		else if (prefChanged instanceof DefaultKioskPreference) {

			DefaultKioskPreference.updateSummary((DefaultKioskPreference)prefChanged);

		}
	}

}
