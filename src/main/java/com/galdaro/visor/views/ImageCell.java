/*
 * A cell view that inflates the image_cell layout and wires its cover image, its loading spinner
 * and one of two title views, chosen by CellType. The plain factory also shows a last-date label
 * when AppConfig enables it; the holder factory does not, so setLastDate then does nothing. The
 * sash setters act only when the inflated cover view is an ImageSashView. createHolder packs the
 * wired views into a ViewHolder kept as the view's tag.
 */
package com.galdaro.visor.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.VersionUtils;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class ImageCell extends RelativeLayout {

	// ----------------------------------------------------------------------------------------------------
	// Variables
	// ----------------------------------------------------------------------------------------------------

	public ImageView mCoverThumb;
	public ProgressBar mLoadingSpiner;
	public TextView mLastDate;
    public TextView mTitle;
    /**
     * The same object as mCoverThumb when that view is an ImageSashView, otherwise null.
     */
    private ImageSashView mImagenRibete;

	/**
	 * IMAGE_BOTTOM_TITLE shows the title below the cover; both top types show it above.
	 */
	public enum CellType {
	    IMAGE_TOP_TITLE,
	    IMAGE_BOTTOM_TITLE,
	    IMAGE_TOP_TITLE_BOTTONS
	}
	
	// ----------------------------------------------------------------------------------------------------
	// Public static methods
	// ----------------------------------------------------------------------------------------------------

    public static ImageCell newInstance(Context ctx, CellType cellType) {
    	return new ImageCell(ctx, cellType);
    }
    
    public static ImageCell newInstance(Context ctx, CellType cellType, ViewHolder holder) {
    	return new ImageCell(ctx, cellType, holder);
    }

	// ----------------------------------------------------------------------------------------------------
	// Constructors and helper methods
	// ----------------------------------------------------------------------------------------------------
    
    private ImageCell(Context context) {
        super(context);
    }

    private ImageCell(Context ctx, CellType cellType) {
        super(ctx);
        initImageCell();
        // Picks one of the two title views in the layout and makes it visible; the other is left
        // as the layout has it.
        switch (cellType) {
            case IMAGE_BOTTOM_TITLE:
                mTitle = (TextView) findViewById(R.id.title_bottom);
                break;
            case IMAGE_TOP_TITLE_BOTTONS:
            case IMAGE_TOP_TITLE:
                mTitle = (TextView) findViewById(R.id.title_top);
                break;
            default:
                break;
        }
        mTitle.setVisibility(VISIBLE);
        // setTextAlignment is only available from API 17, so it is called only when this runtime
        // check passes.
        if(VersionUtils.isJellyBeanMr1OrHigher()){
	        mTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        // Only this constructor reads the setting; when the setting is off, mLastDate stays null.
        if (AppConfig.getInstance().showLastDateKiosk()) {
            mLastDate = (TextView) findViewById(R.id.title_date);
            ResourceResolver.setStyleToTextViewByLevel(mLastDate,
                    "dateMosaico", ResourceResolver.Level.GLOBAL_PAYLOAD);
            mLastDate.setVisibility(VISIBLE);
        }
        mCoverThumb = (ImageView) findViewById(R.id.cover_image);
        if (mCoverThumb instanceof ImageSashView) {
            mImagenRibete = (ImageSashView) mCoverThumb;
        }
        mLoadingSpiner = (ProgressBar) findViewById(R.id.loading_spinner);
    }

    /**
     * Same wiring as the constructor above but without the last-date label, so mLastDate stays
     * null.
     */
    private ImageCell(Context ctx, CellType cellType, ViewHolder holder) {
    	super(ctx);
    	initImageCell();
        switch (cellType) {
		case IMAGE_BOTTOM_TITLE:
			mTitle = (TextView) findViewById(R.id.title_bottom);
			break;
		case IMAGE_TOP_TITLE_BOTTONS:
		case IMAGE_TOP_TITLE:
			mTitle = (TextView) findViewById(R.id.title_top);
			break;
		default:
			break;
		}
    	mTitle.setVisibility(VISIBLE);
    	if(VersionUtils.isJellyBeanMr1OrHigher()){
	        mTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    	}
        mCoverThumb = (ImageView) findViewById(R.id.cover_image);
        if (mCoverThumb instanceof ImageSashView) {
            mImagenRibete = (ImageSashView) mCoverThumb;
        }
        mLoadingSpiner = (ProgressBar) findViewById(R.id.loading_spinner);
    }
    
    private void initImageCell() {
        // Attaches the layout's views to this cell, so findViewById in the constructors can find
        // them.
        LayoutInflater.from(getContext()).inflate(R.layout.image_cell, this, true);
    }

	// ----------------------------------------------------------------------------------------------------
	// Public methods
	// ----------------------------------------------------------------------------------------------------

    public TextView getTitle() {
        return mTitle;
    }
    
    public void setTitle(String text) {
    	mTitle.setText(text);
    }

    /**
     * Does nothing on cells without the last-date label.
     */
    public void setLastDate(String text) {
        if (mLastDate != null) {
        	mLastDate.setText(text);
        }
    }
    
    /**
     * Shows or hides the band on a sash image; it has no effect when the cover is a plain
     * ImageView.
     */
    public void setFree(boolean isFree) {
    	if (mImagenRibete!=null) {
    		mImagenRibete.setShowBand(isFree);
    	}
    }

    public void setSashPosition(ImageSashView.CORNER_POSITION position) {
        if (mImagenRibete != null) {
            mImagenRibete.setSashPosition(position);
        }
    }

    public ImageView getImageView() {
        return this.mCoverThumb;
    }

	// ----------------------------------------------------------------------------------------------------
	// View Holder
	// ----------------------------------------------------------------------------------------------------

	public static class ViewHolder{
		public TextView mTitle;
        public TextView mLastDate;
		public ImageView mCoverThumb;
		public ProgressBar mLoadingSpinner;
		
		/**
		 * The argument order is title, last date, cover, spinner, which differs from the field
		 * order.
		 */
		public ViewHolder(TextView tittle,TextView lastDate, ImageView coverImage,ProgressBar loadginSpiner){
			mTitle=tittle;
            mCoverThumb=coverImage;
            mLoadingSpinner=loadginSpiner;
            mLastDate=lastDate;
		}
	}

	/**
	 * Replaces any existing tag. The holder's fields are the cell's current views, so its
	 * mLastDate is null when the cell has no date label.
	 */
	public ViewHolder createHolder(){
		setTag(new ViewHolder(this.mTitle,this.mLastDate, this.mCoverThumb, this.mLoadingSpiner));
		return (ImageCell.ViewHolder) this.getTag();
	}
}
