/*
 * A list row that inflates a title and a cover image into itself and styles the title. The cover
 * is sized from dimension resources chosen by the static SingleViewFragment.isWeekly flag at
 * construction time. updateRow fills the row, and detaching from the window cancels any pending
 * image load.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.fragments.SingleViewFragment;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ImageLoaderWrapper;

public class EditionRowView extends RelativeLayout {

	TextView mTitle;
	AutoCropImageView mCover;

	public EditionRowView(Context context) {
		super(context);
		initView();
	}

	void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.edition_row, this, true);
		setPadding(5, 0, 0, 5);
		mTitle = (TextView) findViewById(R.id.edition_row_title);
		ResourceResolver.setStyleToTextViewByLevel(mTitle,
                "single_edition_page_title", ResourceResolver.Level.PUBLICATION_TYPE);
		mCover = (AutoCropImageView) findViewById(R.id.edition_row_cover);

        // The flag is read only here, so a row keeps the size it was built with even if the flag
        // changes later; getDimension gives pixels and the casts truncate them.
        int cover_width, cover_height;
        if(SingleViewFragment.isWeekly) {
            cover_width = (int) this.getResources().getDimension(R.dimen.weekly_addon_cover_width);
            cover_height = (int) this.getResources().getDimension(R.dimen.weekly_addon_cover_height);
        } else {
            cover_width = (int) this.getResources().getDimension(R.dimen.single_addon_cover_width);
            cover_height = (int) this.getResources().getDimension(R.dimen.single_addon_cover_height);
        }

        // The cast assumes that the cover's parent in edition_row is a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCover.getLayoutParams();
        lp.width = cover_width;
        lp.height = cover_height;
        mCover.setLayoutParams(lp);
    }

	public void updateRow(String title, String url) {
		mTitle.setText(title);
		// With a null or empty url no load starts, and the cover keeps whatever image it already
		// shows.
		if (url!=null&&url.length() > 0)
			ImageLoaderWrapper.displayImage(url, mCover);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mCover!=null)
			ImageLoaderWrapper.cancelDisplayTask(mCover);
		super.onDetachedFromWindow();
	}

}
