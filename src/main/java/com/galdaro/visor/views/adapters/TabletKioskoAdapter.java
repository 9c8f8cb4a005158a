/*
 * Binds one grid cell per PublicationType, showing its name, its last date, its cover thumbnail
 * and an optional "free" sash. initView reads the sash position from AppConfig: 0 turns the sash
 * off, and any other value picks a corner. The two-argument constructor runs initView a second
 * time after storing the list. Only that constructor sets the list that getCount and getItem read.
 */
package com.galdaro.visor.views.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.views.ImageCell;
import com.galdaro.visor.views.ImageSashView;
import com.galdaro.visor.xml.objects.PublicationType;

import java.util.List;

public class TabletKioskoAdapter extends BaseAdapter {

    public static String LOG_TAG = TabletKioskoAdapter.class.getSimpleName();

    /**
     * Cell type passed to ImageCell.newInstance whenever no recycled view is available.
     */
    private ImageCell.CellType mCellType;

    /**
     * Publication types shown as grid items.
     */
    private List<PublicationType> mPublicationTypes;

    private boolean mCornerEnable;

    ImageSashView.CORNER_POSITION mCornerPosition;


    public TabletKioskoAdapter(ImageCell.CellType cellType) {
        mCellType = cellType;
        initView();
    }

    public TabletKioskoAdapter(ImageCell.CellType cellType, List<PublicationType> tpus) {
        this(cellType);
        mPublicationTypes = tpus;
        initView();
    }

    void initView() {
        //Obtenemos la info de Corner
        int cornerPos = AppConfig.getFreeSashPosition();
        //La posicion 0 significa que no debemos poner la corner
        mCornerEnable = cornerPos != 0;
        // Config value n greater than 0 maps to corner index n-1, so 2 selects values()[1]; 0 maps
        // to index 0 but is never shown because the sash is disabled.
        mCornerPosition = ImageSashView.CORNER_POSITION.values()[cornerPos - (mCornerEnable ? 1 : 0)];
    }

    @Override
    public int getCount() {
        return mPublicationTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mPublicationTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled views are reused as they are, which assumes every view passed in is an
            // ImageCell.
            convertView = ImageCell.newInstance(parent.getContext(), mCellType);
        }

        PublicationType tpu = (PublicationType) getItem(position);

        ImageCell imageCell = (ImageCell) convertView;

        imageCell.setTitle(tpu.getName());
        // A sash appears only if it is enabled in the config and the publication is free.
        imageCell.setFree(mCornerEnable && tpu.isFree());
        imageCell.setSashPosition(mCornerPosition);

        imageCell.setLastDate(tpu.getLastPubDateFormatted());

        // The style is applied on every bind, because a recycled cell may carry earlier state.
        ResourceResolver.setStyleToTextViewByLevel(imageCell.getTitle(),
                "kiosko_name", ResourceResolver.Level.PUBLICATION_TYPE);

        ImageLoaderWrapper.displayImage(tpu.getLastcoverthmbURL(),imageCell.getImageView());

        return convertView;
    }

}
