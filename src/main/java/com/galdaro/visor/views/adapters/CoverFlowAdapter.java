/*
 * Feeds a CoverFlow with page thumbnails loaded from the current context's output folder through
 * ImageLoaderWrapper, with a placeholder shown while loading and on failure. The item count is set
 * apart from the page list, through the constructor or setCount, so callers have to keep the two
 * in step.
 */
package com.galdaro.visor.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.views.CoverFlow;
import com.galdaro.visor.xml.objects.Page;

import java.util.List;

public class CoverFlowAdapter extends BaseAdapter {

    private String mOutputPath;
    private DisplayImageOptions mImgLoaderDisplayOpt;
    private List<Page> mPages;
    private int mPageCount;

    public CoverFlowAdapter(Context context, List<Page> pages, int pageCount) {
        this.mPages = pages;
        this.mPageCount = pageCount;
        // The output folder is read only once, here, so a later change of current context does not
        // reach this adapter.
        mOutputPath = VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder();
        mImgLoaderDisplayOpt = new DisplayImageOptions.Builder().showStubImage(R.drawable.place_holder).showImageOnFail(R.drawable.place_holder).cacheInMemory(true).build();
    }

    public void setPages(List<Page> mPages) {
        this.mPages = mPages;
    }

    @Override
    public int getCount() {
        // getView indexes mPages with each position, so this count must not exceed the size of the
        // list.
        return mPageCount;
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

        final Page auxPage = mPages.get(position);
        // A new view gets the CoverFlow thumbnail height and a holder. A recycled view has its old
        // bitmap cleared, so the previous page's thumbnail does not show while the new one loads.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cover_item_thumb, parent, false);
            convertView.getLayoutParams().height = CoverFlow.THUMBNAIL_IMAGE_HEIGHT;

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.page = auxPage;
            convertView.setTag(viewHolder);

        } else {

            ((ImageView) convertView).setImageBitmap(null);
        }

        ImageView aux = (ImageView) convertView;
        ImageLoaderWrapper.displayImage("file://" + mOutputPath + auxPage.getThmb(), aux, mImgLoaderDisplayOpt);
        return aux;
    }

    public void setCount(int count) {
        this.mPageCount = count;
    }


    public static class ViewHolder {
        public Page page;
    }
}
