/*
 * Lists the sections of one IssueItems object as labels. The row at index mItemSelected gets the
 * select background and font, and every other row gets the default ones, all resolved at issue
 * level through ResourceResolver. Callers move the highlight with setmItemSelected, and the change
 * shows on the next getView. clear drops the issue and the inflater, after which the adapter can
 * no longer draw rows.
 */
package com.galdaro.visor.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Section;

import java.util.List;

public class CoverFlowSectionsAdapter extends BaseAdapter {
    private LayoutInflater mLayoutInflater;
    private IssueItems mIssueItem;
    /**
     * Index of the highlighted section; it starts at 0 and is public, as well as reachable through
     * its getter and setter.
     */
    public int mItemSelected;

    public int getmItemSelected() {
        return mItemSelected;
    }

    public void setmItemSelected(int mItemSelected) {
        this.mItemSelected = mItemSelected;
    }

    public CoverFlowSectionsAdapter(Context context, IssueItems _item) {
        mLayoutInflater = LayoutInflater.from(context);
        this.mIssueItem = _item;
        this.mItemSelected = 0;
    }

    @Override
    public int getCount() {
        return this.mIssueItem.getSections().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public List<Section> getSections() {
        return mIssueItem.getSections();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // With a null root the layout's own layout_ attributes are ignored, and the list
            // supplies default parameters.
            convertView = mLayoutInflater.inflate(R.layout.cover_flow_sections, null);
            holder = new ViewHolder();
            holder.option = (TextView) convertView.findViewById(R.id.cover_flow_sections_label);
            convertView.setTag(holder);
        } else {
            holder = ViewHolder.from((ViewHolder) convertView.getTag());
        }

        Bitmap bmp = null;
        Context con = convertView.getContext();

        // Background and font are set again on every call, because a recycled row may have been
        // the selected one or any other.
        if (mItemSelected == position) {
            bmp = ResourceResolver.getImageByLevel(con, "coverflow_seccion_select_bg.png", ResourceResolver.Level.ISSUE);
            ResourceResolver.setStyleToTextViewByLevel(holder.option, "coverflowSectionSelectFont", ResourceResolver.Level.ISSUE);
        } else {
            bmp = ResourceResolver.getImageByLevel(con, "coverflow_seccion_no_select_bg.png", ResourceResolver.Level.ISSUE);
            ResourceResolver.setStyleToTextViewByLevel(holder.option, "coverflowSectionDefaultFont", ResourceResolver.Level.ISSUE);
        }

        // The resolved bitmap is wrapped with the context's resources so that it is scaled for the
        // screen density.
        Drawable resizeBack = new BitmapDrawable(con.getResources(), bmp);
        ViewCompat.setBackground(convertView, resizeBack);
        Section sec = mIssueItem.getSections().get(position);
        holder.option.setText(sec.getSectionName());


        return convertView;
    }

    public void clear() {
        // After this, getCount and getView would dereference a null issue, so the list must stop
        // using the adapter first.
        mIssueItem = null;
        mLayoutInflater = null;
    }


    public static class ViewHolder {
        public TextView option;

        public static ViewHolder from(Object o) {
            return (ViewHolder) o;
        }
    }
}
