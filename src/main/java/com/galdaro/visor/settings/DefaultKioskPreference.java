/*
 * Builds the default-kiosk list setting from parallel name and id arrays, with an extra leading
 * "all" choice whose stored id is the empty string. updateSummary maps the stored id back to its
 * display name by index. getPersistedPreference reads the raw stored id from the default shared
 * preferences.
 */
package com.galdaro.visor.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galdaro.visor.resourcesmanager.ResourceResolver;

public class DefaultKioskPreference extends ListPreference {

    public final static String PREF_KEY = "pref_key_defautl_kiosk";
    public final static String DEFAULT_VALUE = "";

    public DefaultKioskPreference(Context context, String[] kioskNames, String[] kioskIds) {
        super(context);
        init(kioskNames, kioskIds);
    }

    public DefaultKioskPreference(Context context, AttributeSet attrs, String[] kioskNames, String[] kioskIds) {
        super(context, attrs);
        init(kioskNames, kioskIds);
    }

    /**
     * Shifts both arrays right by one so index 0 is the "all" option, and names and ids stay
     * paired by index. For example, names [North, South] and ids [n1, s2] become [all text, North,
     * South] and ["", n1, s2].
     */
    private void init(String[] kioskNames, String[] kioskIds) {
        String[] kioskNamesAll = new String[kioskNames.length + 1];
        kioskNamesAll[0] = ResourceResolver.getTextByLevel("text_all");

        for(int i=0; i< kioskNames.length; i++) {
            kioskNamesAll[i+1] = kioskNames[i];
        }

        String[] kioskIdsAll = new String[kioskIds.length + 1];
        kioskIdsAll[0] = "";

        for(int i=0; i< kioskIds.length; i++) {
            kioskIdsAll[i+1] = kioskIds[i];
        }

        setKey(PREF_KEY);
        setTitle(ResourceResolver.getTextByLevel("text_pref_category_kiosk_title"));
        setEntries(kioskNamesAll);
        setEntryValues(kioskIdsAll);
        setDefaultValue(DEFAULT_VALUE);
        setPersistent(true);
    }

    /**
     * An empty or null value means the "all" option at index 0. Otherwise a linear search finds
     * the matching id and shows its name, and an id that is not in the list leaves the summary
     * unchanged.
     */
    public static void updateSummary(DefaultKioskPreference preference) {
        if (!TextUtils.isEmpty(preference.getValue())) {
            for (int i = 0; i < preference.getEntryValues().length; i++) {
                if (preference.getEntryValues()[i].toString().compareTo(preference.getValue()) == 0) {
                    preference.setSummary(preference.getEntries()[i]);
                    return;
                }
            }
        } else {
            preference.setSummary(preference.getEntries()[0]);
        }
    }

    /**
     * Returns null when nothing has been stored, not DEFAULT_VALUE, and an empty string when the
     * "all" option was saved.
     */
    public static String getPersistedPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_KEY, null);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        ResourceResolver.setStyleToTextViewByLevel(title, "preferencesItemTitleFont", ResourceResolver.Level.GLOBAL_PAYLOAD, false);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        ResourceResolver.setStyleToTextViewByLevel(summary, "preferencesItemSummaryFont", ResourceResolver.Level.GLOBAL_PAYLOAD, false);
    }
}
