/*
 * Supplies one row view per entry of a DummyType list to a ListView, and builds each row with the
 * download state that ProgressiveDownload holds for that entry in the current publication.
 * AddonsViewAdapter creates one of these for each pager page.
 */
package com.galdaro.visor.views.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.utils.IDUtils;
import com.galdaro.visor.views.AddonsRowView;
import com.galdaro.visor.xml.objects.DummyType;

import java.util.List;

public class AddonsPageAdapter extends BaseAdapter {
    private List<DummyType> mSources;
    private Activity mParentActivity;

    public AddonsPageAdapter(List<DummyType> sources, Activity parentActivity) {
        this.mSources = sources;
        mParentActivity = parentActivity;
    }

    @Override
    public int getCount() {
        return mSources.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlowContext currContext = VisorApp.getInstance().manager.getCurrentContext();
        // The lookup key combines getIdSys, getIdTpu, the current publication id and the entry id,
        // so the same entry under another publication gets its own state.
        String key = IDUtils.generatedInternalId(currContext.getIdSys(), currContext.getIdTpu(), currContext.getCurrentPublication().getId(), mSources.get(position).getId());
        ProgressiveDownload.DownloadStates state = ProgressiveDownload.getInstance().getStateForId(key);
        // A new row is built on every call and convertView is never reused, so each row shows the
        // state read just above.
        convertView = new AddonsRowView(parent.getContext(), key, mParentActivity, mSources.get(position), state);
        return convertView;
    }
}
