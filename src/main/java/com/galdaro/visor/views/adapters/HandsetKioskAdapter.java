/*
 * Lays out publication types two per row for a handset kiosk list: row n shows entry 2n on the
 * left and entry 2n+1 on the right, and on the last row the right cell is hidden when the count is
 * odd. Each cover shows the latest cover thumbnail, a free sash whose corner comes from AppConfig,
 * and, if enabled, the last publication date. Each cover carries its absolute list index as a tag,
 * and the shared OnCoverClick passes that index to the KioskListAdapterListener.
 */
package com.galdaro.visor.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.views.ImageSashView;
import com.galdaro.visor.xml.objects.PublicationType;

import java.util.List;

public class HandsetKioskAdapter extends BaseAdapter {
    public static String LOG_TAG = HandsetKioskAdapter.class.getSimpleName();
    private List<PublicationType> mPublicationTypes;
    private KioskListAdapterListener mListener;
    private OnCoverClick onCoverClick = new OnCoverClick();
    private int mCount;
    ImageSashView.CORNER_POSITION mCornerPosition;
    private boolean mCornerEnable;

    public HandsetKioskAdapter(List<PublicationType> tpus, KioskListAdapterListener listener) {
        // A free-sash position of 0 turns sashes off; any other value p selects corner p-1, so 3
        // gives index 2. When sashes are off, index 0 is still stored, but setShowBand keeps the
        // band hidden.
        int p = AppConfig.getFreeSashPosition();
        mCornerEnable = p != 0;
        mCornerPosition = ImageSashView.CORNER_POSITION.values()[p - (mCornerEnable ? 1 : 0)];
        mPublicationTypes = tpus;
        mListener = listener;
        // The row count is the ceiling of size/2: 5 entries give 2 and then 3 rows, and 4 entries
        // give 2 rows. It is fixed here, so later changes to the list do not change it.
        mCount = mPublicationTypes.size() / 2;
        if (mPublicationTypes.size() % 2 != 0)
            mCount++;

    }

    @Override
    public int getCount() {
        return mCount;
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

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.handsetkiosk_fragment_row, parent, false);

            holder = new ViewHolder();
            holder.leftCover = (ImageSashView) convertView.findViewById(R.id.handsetkiosk_fragment_left_cover);
            holder.leftTitle = (TextView) convertView.findViewById(R.id.handsetkiosk_fragment_left_title);
            holder.rightCell = (LinearLayout) convertView.findViewById(R.id.handsetkiosk_fragment_cell_right);
            holder.rightCover = (ImageSashView) convertView.findViewById(R.id.handsetkiosk_fragment_right_cover);
            holder.rightTitle = (TextView) convertView.findViewById(R.id.handsetkiosk_fragment_right_title);
            // Date views are looked up only when the kiosk date option is on at inflation time.
            // Otherwise they stay null, and the date steps below are skipped.
            if (AppConfig.getInstance().showLastDateKiosk()) {
                holder.leftDate = (TextView) convertView.findViewById(R.id.handsetkiosk_fragment_left_date);
                holder.rightDate = (TextView) convertView.findViewById(R.id.handsetkiosk_fragment_rigth_date);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The left entry always exists, since for any row below mCount the index 2n stays within
        // the list.
        PublicationType tpu = mPublicationTypes.get(position * 2);

        //L E F T    C E L L //
        holder.leftTitle.setText(tpu.getName());
        ResourceResolver.setStyleToTextViewByLevel(holder.leftTitle, "kiosko_name", ResourceResolver.Level.PUBLICATION_TYPE);

        if (holder.leftDate != null) {
            ResourceResolver.setStyleToTextViewByLevel(holder.leftDate, "dateMosaico", ResourceResolver.Level.GLOBAL_PAYLOAD);
            holder.leftDate.setVisibility(View.VISIBLE);
            holder.leftDate.setText(tpu.getLastPubDateFormatted());
        }

        String cover = tpu.getLastcoverthmbURL();
        ImageLoaderWrapper.displayImage(cover, holder.leftCover);
        // The band is shown only if sashes are on and this publication type is free.
        holder.leftCover.setShowBand((mCornerEnable && tpu.isFree()));
        holder.leftCover.setSashPosition(mCornerPosition);
        // The tag holds the absolute list index, so row 2 tags 4 on the left and 5 on the right,
        // and OnCoverClick reports that index.
        holder.leftCover.setTag(position * 2);
        holder.leftCover.setOnClickListener(onCoverClick);

        //R I G H T    C E L L //
        if (position == mCount - 1 && mPublicationTypes.size() % 2 != 0) {
            // With 5 entries mCount is 3 and row 2 holds only index 4, so its right cell is
            // hidden. A recycled view may still have the cell hidden, which is why the other
            // branch sets it back to VISIBLE.
            holder.rightCell.setVisibility(View.GONE);
        } else {
            holder.rightCell.setVisibility(View.VISIBLE);
            tpu = mPublicationTypes.get((position * 2) + 1);
            holder.rightTitle.setText(tpu.getName());
            ResourceResolver.setStyleToTextViewByLevel(holder.rightTitle, "kiosko_name", ResourceResolver.Level.PUBLICATION_TYPE);

            cover = tpu.getLastcoverthmbURL();
            ImageLoaderWrapper.displayImage(cover, holder.rightCover);
            holder.rightCover.setShowBand((mCornerEnable && tpu.isFree()));
            holder.rightCover.setSashPosition(mCornerPosition);
            holder.rightCover.setTag((position * 2) + 1);
            holder.rightCover.setOnClickListener(onCoverClick);

            if (holder.rightDate != null) {
                ResourceResolver.setStyleToTextViewByLevel(holder.rightDate, "dateMosaico", ResourceResolver.Level.GLOBAL_PAYLOAD);
                holder.rightDate.setVisibility(View.VISIBLE);
                holder.rightDate.setText(tpu.getLastPubDateFormatted());
            }
        }

        return convertView;
    }

    public void clear() {
        mListener = null;
        mPublicationTypes = null;
    }

    private static class ViewHolder {
        public ImageSashView leftCover;
        public TextView leftDate;
        public TextView leftTitle;
        public LinearLayout rightCell;
        public ImageSashView rightCover;
        public TextView rightDate;
        public TextView rightTitle;
    }

    public interface KioskListAdapterListener {
        public void onClick(int position);
    }

    private class OnCoverClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag was set as an int in getView and boxed to Integer, so the cast yields the
            // publication type's index in the list.
            mListener.onClick((Integer) v.getTag());

        }

    }


}
