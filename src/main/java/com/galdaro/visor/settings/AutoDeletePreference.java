/*
 * Defines the auto-delete on/off checkbox setting, stored under PREF_KEY in the default shared
 * preferences and false until set. addToCategory places it in a category together with a date-type
 * list and a time-lapse list that depend on it, so both lists are enabled only while the box is
 * checked. onPreferenceValueChanged reacts to a new value by starting the deletion service action.
 * getPersistentValue reads the stored flag without needing a preference instance.
 */
package com.galdaro.visor.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.services.AutoDeleteService;

public class AutoDeletePreference extends CheckBoxPreference {
    public final static String PREF_KEY = "pref_key_auto_delete";
    public static final Boolean DEFAULT_VALUE = false;

    public AutoDeletePreference(Context context) {
        super(context);
        init();
    }

    public AutoDeletePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoDeletePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Only a switch to true starts the deletion action; a switch to false has no effect here.
     */
    public static void onPreferenceValueChanged(Context context, boolean isAutoDelete) {
        if (isAutoDelete) {
            AutoDeleteService.startActionDeletePublications(context);
        }
    }

    /**
     * setDependency looks the key up in the attached hierarchy, so this checkbox is added first
     * and each list is added to the category before its dependency is set.
     */
    public void addToCategory(PreferenceCategory category) {
        category.addPreference(this);

        DeleteDateTypePreference dateTypePreference = new DeleteDateTypePreference(category.getContext());
        category.addPreference(dateTypePreference);
        dateTypePreference.setDependency(PREF_KEY);

        DeleteTimeLapsePreference lapsePreference = new DeleteTimeLapsePreference(category.getContext());
        category.addPreference(lapsePreference);
        lapsePreference.setDependency(PREF_KEY);
    }

    private void init() {
        setKey(PREF_KEY);
        setDefaultValue(DEFAULT_VALUE);
        setTitle(ResourceResolver.getTextByLevel("text_pref_auto_delete_title"));
        setSummary(ResourceResolver.getTextByLevel("text_pref_auto_delete_summary"));
        setPersistent(true);
    }

    /**
     * Returns false when the key has never been stored, because DEFAULT_VALUE is unboxed as the
     * fallback.
     */
    public static boolean getPersistentValue(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean result = sharedPref.getBoolean(PREF_KEY, DEFAULT_VALUE);
        return result;
    }

    @Override
    protected void onBindView(View view) {
        // Styling runs after super binds the views, so the named fonts override the default look
        // of the title and summary.
        super.onBindView(view);

        TextView title = (TextView) view.findViewById(android.R.id.title);
        ResourceResolver.setStyleToTextViewByLevel(title, "preferencesItemTitleFont", ResourceResolver.Level.GLOBAL_PAYLOAD, false);
        TextView summary = (TextView) view.findViewById(android.R.id.summary);
        ResourceResolver.setStyleToTextViewByLevel(summary, "preferencesItemSummaryFont", ResourceResolver.Level.GLOBAL_PAYLOAD, false);
    }
}
