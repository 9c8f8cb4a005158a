/*
 * An ImageView that resizes its RelativeLayout params to each new drawable, fitting it into a box
 * whose size comes from the single-cover dimensions. When the drawable is larger than the box on
 * at least one side, it keeps the drawable's aspect ratio by dividing both sides by one scaling
 * factor; when it is smaller on both sides, the view takes the box size.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galdaro.R;

public class AutoAdjustImageView extends ImageView {

    /**
     * Box size in pixels; stays 0 until initView() runs, and at 0 no resizing happens.
     */
    private int originalWidth = 0;
    private int originalHeight = 0;

    public AutoAdjustImageView(Context context) {
        super(context);
        initView(context);
    }

    public AutoAdjustImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {

        originalHeight = getResources().getDimensionPixelSize(R.dimen.single_cover_height);
        originalWidth = getResources().getDimensionPixelSize(R.dimen.single_cover_width);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);

        if (drawable != null) {

            // Assumes the parent is a RelativeLayout; params are null before the view gets layout
            // params, and then nothing changes.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();

            if (params != null && originalWidth > 0 && originalHeight > 0) {
                // Ratio of intrinsic size to box size per axis; a drawable without intrinsic size
                // reports -1, gives a negative factor and ends in the box-size branch.
                float scalingWidth = ((float) drawable.getIntrinsicWidth()) / ((float) originalWidth);
                float scalingHeight = ((float) drawable.getIntrinsicHeight()) / ((float) originalHeight);

                if (scalingWidth >= 1 && scalingHeight >= 1) {
                    // Dividing by the larger factor fits both sides: box 200x300 and drawable
                    // 800x900 give factors 4 and 3, so the size is 200x225.
                    if (scalingWidth >= scalingHeight) {
                        params.width = originalWidth;
                        params.height = (int) (drawable.getIntrinsicHeight() / scalingWidth);
                    } else {
                        params.width = (int) (drawable.getIntrinsicWidth() / scalingHeight);
                        params.height = originalHeight;
                    }

                    setLayoutParams(params);
                } else {
                    if (scalingWidth >= 1 || scalingHeight >= 1) {
                        // Only one side exceeds the box, so that side gets the box size and the
                        // other is scaled by the same factor: box 200x300 and drawable 400x150
                        // give 200x75.
                        if (scalingWidth >= 1) {
                            params.width = originalWidth;
                            params.height = (int) (drawable.getIntrinsicHeight() / scalingWidth);
                        } else {
                            params.width = (int) (drawable.getIntrinsicWidth() / scalingHeight);
                            params.height = originalHeight;
                        }
                    } else {
                        // Both sides are smaller than the box; the box size is used without
                        // keeping the drawable's ratio.
                        params.height = originalHeight;
                        params.width = originalWidth;
                    }

                    setLayoutParams(params);
                }
            }
        }
    }
}
