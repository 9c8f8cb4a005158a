/*
 * Defines the list setting that picks the auto-delete time span, storing one of the codes "5",
 * "15", "31", "93" or "186" and defaulting to "5". AutoDeletePreference adds it to its category
 * and makes it depend on the auto-delete checkbox, so it is disabled while the box is unchecked.
 * onBindView gives its texts colors that fade in that state. getPersistentValue returns the stored
 * code as a string, leaving any numeric parsing to callers.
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
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.PreferenceUtils;

public class DeleteTimeLapsePreference extends ListPreference {

    public final static String PREF_KEY = "pref_key_auto_delete_time_lapse";
    public final static String DEFAULT_VALUE = "5"; //5,15,31,93,186

    public DeleteTimeLapsePreference(Context context) {
        super(context);
        init();
    }

    public DeleteTimeLapsePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The dialog title matches the item title. Entries and entry values are paired by index.
     */
    private void init() {
        setKey(PREF_KEY);
        String title = ResourceResolver.getTextByLevel("text_pref_auto_delete_lapse_title");
        setTitle(title);
        setDialogTitle(title);
        setEntries(entries());
        setEntryValues(entryValue());
        setPersistent(true);
        setDefaultValue(DEFAULT_VALUE);
    }

    /**
     * Delegates to PreferenceUtils.setSummary with the localized lapse summary text and
     * DEFAULT_VALUE.
     */
    public static void updateSummary(ListPreference preference) {
        PreferenceUtils.setSummary(preference, ResourceResolver.getTextByLevel("text_pref_auto_delete_lapse_summary"), DEFAULT_VALUE);
    }

    @Override
    protected View onCreateDialogView() {
        return super.onCreateDialogView();
    }

    /**
     * Falls back to "5" when nothing is stored. The value is a string, so callers must parse it to
     * use it as a number.
     */
    public static String getPersistentValue(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString(PREF_KEY, DEFAULT_VALUE);
    }

    /**
     * Order must match entries(): index 2 stores "31" for the text_one_month label, and index 4
     * stores "186" for text_six_months.
     */
    private String[] entryValue() {
        String[] entryValues = new String[] {
            "5",
            "15",
            "31",
            "93",
            "186"
        };
        return entryValues;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
         return view;
    }

    private String[] entries() {
        String[] enties = new String[] {
            ResourceResolver.getTextByLevel("text_five_days"),
            ResourceResolver.getTextByLevel("text_fifteen"),
            ResourceResolver.getTextByLevel("text_one_month"),
            ResourceResolver.getTextByLevel("text_three_months"),
            ResourceResolver.getTextByLevel("text_six_months")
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

        // The first matching state set in a ColorStateList wins, so an enabled item gets the
        // configured color and a disabled one gets the half-transparent copy.
        AppConfig cfg = AppConfig.getInstance();
        // Styling happens only when the font config returns a non-empty color. Color.parseColor
        // throws IllegalArgumentException on a string it cannot read.
        String titleTextColorString = cfg.getFontValueById("preferencesItemTitleFont", "color", ResourceResolver.Level.GLOBAL_PAYLOAD, false);
        if (titleTextColorString != null && !titleTextColorString.isEmpty()) {
            int titleTextColor = Color.parseColor(titleTextColorString);
            // Keeps the RGB and sets alpha to 128 of 255, about half opacity, e.g. 0xFF336699
            // becomes 0x80336699.
            int titleTextColorDisabled = Color.argb(128, Color.red(titleTextColor), Color.green(titleTextColor), Color.blue(titleTextColor));

            int[] colors = new int[] {
                    titleTextColor,
                    titleTextColorDisabled
            };

            ColorStateList myColorStateList = new ColorStateList(states, colors);
            TextView title = (TextView) view.findViewById(android.R.id.title);
            title.setTextColor(myColorStateList);
        }

        // The summary color follows the same rule as the title color.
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
