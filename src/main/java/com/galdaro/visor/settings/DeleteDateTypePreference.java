/*
 * Defines the list setting that chooses between a download-date option ("0") and a
 * publication-date option ("1") for auto-deletion, defaulting to "0". AutoDeletePreference creates
 * it and makes it depend on the auto-delete checkbox, so it is disabled while that box is
 * unchecked. For that reason onBindView gives its title and summary text colors that fade when the
 * item is disabled. getPersistedPreference reads the stored code without needing a preference
 * instance.
 */
package com.galdaro.visor.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.PreferenceUtils;

public class DeleteDateTypePreference extends ListPreference {
    public final static String PREF_KEY = "pref_key_auto_delete_date_type";
    public static final String DOWNLOAD_DATE_VALUE = "0";
    public static final String PUBLICATION_DATE_VALUE = "1";
    public final static String DEFAULT_VALUE = DOWNLOAD_DATE_VALUE;

    public DeleteDateTypePreference(Context context) {
        super(context);
        init();
    }

    public DeleteDateTypePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Entries and entry values pair by index, so reordering one array without the other changes
     * what each stored code means.
     */
    private void init() {
        setKey(PREF_KEY);
        String title = ResourceResolver.getTextByLevel("text_pref_auto_delete_date_type_title");
        setTitle(title);
        setDialogTitle(title);
        setEntries(entries());
        setEntryValues(entryValue());
        setPersistent(true);
        setDefaultValue(DEFAULT_VALUE);
    }

    /**
     * Delegates to PreferenceUtils.setSummary with the localized summary text and DEFAULT_VALUE.
     */
    public static void updateSummary(ListPreference preference) {
        PreferenceUtils.setSummary(preference, ResourceResolver.getTextByLevel("text_pref_auto_delete_date_type_summary"), DEFAULT_VALUE);
    }

    /**
     * Falls back to "0" when the key has never been stored.
     */
    public static String getPersistedPreference(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_KEY, DEFAULT_VALUE);
    }

    private String[] entryValue() {
        String[] entryValues = new String[] {
            DOWNLOAD_DATE_VALUE,
            PUBLICATION_DATE_VALUE
        };
        return entryValues;
    }

    private String[] entries() {
        String[] enties = new String[] {
            ResourceResolver.getTextByLevel("text_download_date"),
            ResourceResolver.getTextByLevel("text_publication_date"),
        };
        return enties;
    }

    @Override
    protected void onBindView(View view)
    {
        super.onBindView(view);

        // To gray out the entire item
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
        };

        // A ColorStateList uses the first state set that matches, so an enabled view takes the
        // configured color and any other view takes the half-transparent copy.
        AppConfig cfg = AppConfig.getInstance();

        // Title color is applied only when the font config gives a non-empty color; otherwise the
        // theme color is kept. Color.parseColor throws IllegalArgumentException for a string it
        // cannot parse.
        String titleTextColorString = cfg.getFontValueById("preferencesItemTitleFont", "color", ResourceResolver.Level.GLOBAL_PAYLOAD, false);
        if (titleTextColorString != null && !titleTextColorString.isEmpty()) {
            int titleTextColor = Color.parseColor(titleTextColorString);
            // Alpha 128 of 255 keeps the RGB and roughly halves the opacity, e.g. "#FF3366"
            // becomes 0x80FF3366.
            int titleTextColorDisabled = Color.argb(128, Color.red(titleTextColor), Color.green(titleTextColor), Color.blue(titleTextColor));

            int[] colors = new int[] {
                    titleTextColor,
                    titleTextColorDisabled
            };

            ColorStateList myColorStateList = new ColorStateList(states, colors);
            TextView title = (TextView) view.findViewById(android.R.id.title);
            title.setTextColor(myColorStateList);
        }

        // Works the same as for the title, using the summary font color.
        String summaryTextColorString = cfg.getFontValueById("preferencesItemSummaryFont", "color", ResourceResolver.Level.GLOBAL_PAYLOAD, false);
        if (summaryTextColorString != null && !summaryTextColorString.isEmpty()) {
            int summaryTextColor = Color.parseColor(summaryTextColorString);
            int summaryTextColorDisabled = Color.argb(128, Color.red(summaryTextColor), Color.green(summaryTextColor), Color.blue(summaryTextColor));

            int[] colors = new int[] {
                    summaryTextColor,
                    summaryTextColorDisabled
            };

            ColorStateList myColorStateList = new ColorStateList(states, colors);
            TextView summary = (TextView) view.findViewById(android.R.id.summary);
            summary.setTextColor(myColorStateList);
        }
    }
}
