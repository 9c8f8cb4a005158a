/*
 * Flattens grouped notification categories into one list of renderers. Each group gets a
 * NotificationPushGroup header, followed by one NotificationPush for each entry in that group,
 * marked selected when the entry is persisted. Every adapter call for a row (view type, enabled
 * state, rendering and clicks) is passed to that row's renderer, so headers and entries can differ
 * in both layout and behavior.
 */
package com.galdaro.visor.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdaro.R;
import com.galdaro.visor.resourcesmanager.networktask.model.NotificationGroupsModel;
import com.galdaro.visor.resourcesmanager.networktask.model.NotificationPushModel;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.views.adapters.renders.NotificationPush;
import com.galdaro.visor.views.adapters.renders.NotificationPushGroup;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    private static final String LOG_TAG = LogUtils.makeTagName(NotificationAdapter.class);
    private List<SimpleRenderer<?>> mItems;

    private LayoutInflater mInflater;

    public NotificationAdapter(LayoutInflater layoutInflater, NotificationGroupsModel notificationPush) {
        // Uses preference_category as the header layout.
        this(layoutInflater, notificationPush, R.layout.preference_category);
    }

    /**
     * @param categoryLayout layout of the group headers
     */
    public NotificationAdapter(LayoutInflater layoutInflater, NotificationGroupsModel notificationPush, int categoryLayout) {
        mInflater = layoutInflater;
        mItems = new ArrayList<SimpleRenderer<?>>();

        // Groups appear in the iteration order of that map's key set, and each header comes before
        // its entries.
        for(String group : notificationPush.getCategoriesGrouped().keySet()) {
            mItems.add(new NotificationPushGroup(group, categoryLayout));
            // The cast through a raw List is unchecked; a wrong element type fails only when this
            // loop reads it, with ClassCastException.
            for(NotificationPushModel push : (List<NotificationPushModel>) (List) notificationPush.getCategoriesGrouped().get(group))  {
                NotificationPush aux = new NotificationPush(push);
                // Entries that are not persisted keep the renderer's default selection state.
                if(push.isPersisted()) {
                    aux.setIsSelected(true);
                }
                mItems.add(aux);
            }
        }
    }
    
    public void onClick(int position, View v, long id) {
        // This is not an AdapterView callback, so the caller must forward item clicks here with
        // the row position.
        mItems.get(position).onClick(v);
    }

    @Override
    public int getViewTypeCount() {
        // Each renderer's getItemViewType must return 0 or 1 so view recycling stays within these
        // two types.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemViewType();
    }

    public int getCount() {
        return mItems.size();
    }

    public SimpleRenderer<?> getItem(int position) {
        return mItems.get(position);
    }

    public long getItemId(int position) {
        // Ids come from each renderer's hashCode, so they are only as distinct as those hash
        // codes.
        return mItems.get(position).hashCode();
    }

    public boolean isEnabled(int position) {
        // A renderer that reports false, such as a header, makes its row unclickable in a
        // ListView.
        return mItems.get(position).isEnabled();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The renderer receives convertView and decides whether to reuse it.
        return getItem(position).render(mInflater, convertView, parent);
    }
}
