/*
 * Shows editions as EditionRowView rows, each with its name and a cover thumbnail whose URL is the
 * application's base URL followed by the edition's coverthmb path.
 */
package com.galdaro.visor.views.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.views.EditionRowView;
import com.galdaro.visor.xml.objects.DummyType;

import java.util.List;

public class EditionsListAdapter extends BaseAdapter {
    List<DummyType> mEditions;

    public void setEditions(List<DummyType> dummyTypes) {
        mEditions = dummyTypes;
    }

    @Override
    public int getCount() {
        // Until setEditions is called the list is null, and the adapter reports no rows.
        return mEditions == null ? 0 : mEditions.size();
    }

    @Override
    public Object getItem(int position) {
        return mEditions.size() > position ? mEditions.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EditionRowView row = (EditionRowView) convertView;
        if (row == null) {
            row = new EditionRowView(parent.getContext());
        }
        String ediName = mEditions.get(position).getName();
        // The row is tagged with the edition name, and a recycled row is updated in place.
        row.setTag(ediName);
        row.updateRow(ediName, VisorApp.getContext().getUrlBase() + mEditions.get(position).getCoverthmb());
        return row;
    }
}
