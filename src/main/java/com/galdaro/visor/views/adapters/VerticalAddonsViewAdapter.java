/*
 * Builds vertical pager pages, one per addon category in the wrapper list. Each page inflates a
 * layout that holds a horizontal HListView backed by an AddonsPageAdapter, plus a title that is
 * hidden when AppConfig's showAddonsName is on. getItemPosition always answers -2, so pages are
 * recreated rather than kept after a data change; this lets a list swapped in through setAddons
 * appear. The adapter itself listens to row clicks and forwards each one to the clicked
 * AddonsRowView.
 */
package com.galdaro.visor.views.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.addonsmanager.DummyTypeListWrapper;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.views.AddonsRowView;
import com.galdaro.visor.views.verticalviewpager.VerticalPagerAdapter;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.List;

public class VerticalAddonsViewAdapter extends VerticalPagerAdapter
            implements AdapterView.OnItemClickListener {

    /**
     * Lista de addons por categoria
     */
    private List<DummyTypeListWrapper> mAddons;
    /**
     * Null when the single-argument constructor is used; it is passed to every AddonsPageAdapter
     * as it is.
     */
    private Activity mActivity;

    public VerticalAddonsViewAdapter(final List<DummyTypeListWrapper> addons){
        this.mAddons = addons;
    }

    public VerticalAddonsViewAdapter(final List<DummyTypeListWrapper> addons, final Activity activity){
        this.mAddons = addons;
        this.mActivity = activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The container owns the page only while it is shown, so destroying a page just detaches
        // it.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {

        //-2: la pagina ya no esta, se recrea siempre
        return -2;

    }

    @Override
    public int getCount() {
        // A null list counts as zero pages rather than failing.
        return mAddons != null ? mAddons.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        final LayoutInflater inflater = LayoutInflater.from(container.getContext());

        // Inflated without attaching so that the page can be configured first and then added
        // explicitly below.
        final View view = inflater.inflate(R.layout.addons_page_vertical, container, false);

        HListView list = (HListView) view.findViewById(R.id.addon_page_list);
        list.setBackgroundColor(Color.TRANSPARENT);
        list.setOnItemClickListener(this);
        // Each page gets its own adapter over that category's dummy types.
        list.setAdapter(new AddonsPageAdapter(mAddons.get(position).getDummyTypes(), mActivity));

        //El titulo del addon se oculta si showAddonsName() esta activo
        //En otro caso se muestra con su estilo
        final TextView title = (TextView) view.findViewById(R.id.single_addon_page_title);
        if (AppConfig.getInstance().showAddonsName()) {
            title.setVisibility(View.GONE);
        } else {
            // Name and style are set only when the title stays visible.
            title.setText(mAddons.get(position).getName());
            ResourceResolver.setStyleToTextViewByLevel(title, "single_addon_page_title",
                        ResourceResolver.Level.PUBLICATION_TYPE);
        }

        container.addView(view);

        return view;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    /**
     * Replaces the list that later pages read from; pages already built keep their content until
     * they are recreated.
     */
    public void setAddons(List<DummyTypeListWrapper> currentAddons) {
        this.mAddons = currentAddons;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((AddonsRowView) view).click();
    }
}
