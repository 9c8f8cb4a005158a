/*
 * Builds a per-item list setting for choosing a default edition. The stored value is the chosen
 * edition string itself, because entries and entry values are the same array. The key joins idSys
 * and idTpu, and updateSummary shows the current choice either as the summary under the tpuName
 * title or, when showTpu is false, as the title itself.
 */
package com.galdaro.visor.settings;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galdaro.visor.resourcesmanager.ResourceResolver;

public class DefaultEditionPreference extends ListPreference {

    /**
     * Read by updateSummary to decide where the chosen edition is shown; true keeps tpuName as the
     * title.
     */
    private boolean showTpu = true;

    public boolean showTpu() {
        return showTpu;
    }

    public void setShowTpu(boolean showTpu) {
        this.showTpu = showTpu;
    }

    public DefaultEditionPreference(Context context, String idSys, String idTpu, String tpuName, String[] editions) {
        super(context);
        init(idSys + idTpu, editions, tpuName);
    }

    public DefaultEditionPreference(Context context, AttributeSet attrs, String idSys, String idTpu, String tpuName, String[] editions) {
        super(context, attrs);
        init(idSys + idTpu, editions, tpuName);
    }

    /**
     * The key is a plain concatenation, e.g. idSys "A" and idTpu "7" give "A7". The first edition
     * is the default, so editions needs at least one element.
     */
    private void init(String key, String[] editions, String tpuName) {
        setKey(key);
        setEntries(editions);
        setTitle(tpuName);
        setEntryValues(editions);
        setDefaultValue(editions[0]);
        setPersistent(true);
    }

    public static void updateSummary(DefaultEditionPreference preference) {
        if (preference.showTpu()) {
            preference.setSummary(preference.getValue());
        } else {
            preference.setTitle(preference.getValue());
        }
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
