/*
 * Backs a ViewPager in which each page is a ListView of add-on rows, one page per
 * DummyTypeListWrapper. instantiateItem inflates a page, gives its list an AddonsPageAdapter over
 * that wrapper's DummyTypes, makes this adapter the click listener, and then sets or hides the
 * title; destroyItem removes the page again. setAddons swaps the list, and because getItemPosition
 * reports every page as gone, a following notifyDataSetChanged rebuilds every page.
 */
package com.galdaro.visor.views.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.addonsmanager.DummyTypeListWrapper;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.views.AddonsRowView;

import java.util.List;

public class AddonsViewAdapter extends PagerAdapter implements AdapterView.OnItemClickListener {

    private List<DummyTypeListWrapper> mAddons;
    private Activity mActivity;

    /**
     * With this constructor the row adapters receive a null parent activity.
     */
    public AddonsViewAdapter(List<DummyTypeListWrapper> addons) {
        mAddons = addons;
    }

    public AddonsViewAdapter(List<DummyTypeListWrapper> addons, Activity activity) {
        mAddons = addons;
        this.mActivity = activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and re-create every page on notifyDataSetChanged,
        // so no page keeps stale data after setAddons.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mAddons != null ? mAddons.size() : 0;

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.addons_page_horizontal, container, false);

        ListView contentView = (ListView) view.findViewById(R.id.addon_page_list);
        contentView.setBackgroundColor(Color.TRANSPARENT);

        contentView.setOnItemClickListener(this);

        contentView.setAdapter(new AddonsPageAdapter(mAddons.get(position).getDummyTypes(), mActivity));
        TextView pageTitle = (TextView) view.findViewById(R.id.single_addon_page_title);

        // When showAddonsName returns true the title view is hidden; otherwise it shows the
        // wrapper's name, styled at publication-type level.
        if (AppConfig.getInstance().showAddonsName()) {
            pageTitle.setVisibility(View.GONE);
        } else {
            pageTitle.setText(mAddons.get(position).getName());
            ResourceResolver.setStyleToTextViewByLevel(pageTitle, "single_addon_page_title", ResourceResolver.Level.PUBLICATION_TYPE);
        }

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    public void setAddons(List<DummyTypeListWrapper> currentAddons) {
        this.mAddons = currentAddons;

    }


    /**
     * The cast holds because AddonsPageAdapter builds every row as an AddonsRowView, and the click
     * is handed to that row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((AddonsRowView) view).click();

    }

}
