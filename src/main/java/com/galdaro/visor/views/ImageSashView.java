/*
 * Draws a sash bitmap over one corner of the picture an ImageView shows. onDraw lets the ImageView
 * draw first. It then works out the empty margin the picture leaves when it is scaled uniformly to
 * fit and centred. getFinalX and getFinalY turn that margin into the sash's top-left point for the
 * chosen corner. The setters only store values, so a change shows on the next draw.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galdaro.R;

public class ImageSashView extends ImageView {

	public static enum CORNER_POSITION {TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT};

	/**
	 * Decoded from a resource when the view is built. setSashBitmap can replace it, and a null
	 * bitmap just skips the sash.
	 */
	Bitmap sashBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.kiosk_sash_free);

	Paint paint = new Paint();
	CORNER_POSITION position = CORNER_POSITION.TOP_RIGHT;

	private boolean showBand = true;


	public ImageSashView(Context context) {
		super(context);
	}

	public ImageSashView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageSashView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	/**
	 * Sets whether to display the band in the image displayed
	 *
	 * @param display
	 */
	public void setShowBand(boolean display) {
		showBand = display;
	}

	/**
	 * Indicates whether this view is showing the band or not.
	 *
	 * @return
	 */
	public boolean isShowingBand() {
		return showBand;
	}


	/**
	 * Sets the Bitmap to use as a band.
	 *
	 * @param bmp
	 */
	public void setSashBitmap(Bitmap bmp) {
		sashBitmap = bmp;
	}


	/**
	 * Sets the position of the band.
	 *
	 * @param position
	 */
	public void setSashPosition(CORNER_POSITION position) {
		this.position = position;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Drawable drawable = getDrawable();

		if (showBand && sashBitmap != null && drawable != null) {
			float padding_y = 0, padding_x = 0;

			int w, h;

			w = drawable.getBounds().width();
			h = drawable.getBounds().height();

			// Each ratio is how much the view exceeds the drawable on that axis. The smaller ratio
			// is the fit scale, and the other axis gets a centred margin. Example: a 400x300 view
			// and a 200x200 drawable give 2 and 1.5, so padding_x = (400 - 1.5 * 200) / 2 = 50 and
			// padding_y stays 0.
			float ar_x = (float)getWidth() / (float)w,
					ar_y = (float)getHeight() / (float)h;

			if (ar_x < ar_y) {
				padding_y = ar_x * h;
				padding_y = (getHeight() - padding_y) / 2;
			} else if (ar_x > ar_y) {
				padding_x = ar_y * w;
				padding_x = (getWidth() - padding_x) / 2;
			}

			canvas.drawBitmap(sashBitmap, getFinalX(padding_x), getFinalY(padding_y), paint);
		}
	}



	/**
	 * Left corners use the margin as the x. Right corners place the sash so its right edge meets
	 * the picture's right edge, e.g. 400 - 50 - a 60-wide sash = 290.
	 */
	float getFinalX(float paddingX) {
		switch(position) {
			case BOTTOM_LEFT:
			case TOP_LEFT:
				break;
			case BOTTOM_RIGHT:
			case TOP_RIGHT:
				paddingX = Math.abs((getWidth() - paddingX - sashBitmap.getWidth()));
				break;
			default:
				paddingX = 0;
				break;
		}

		return paddingX;
	}



	/**
	 * Same rule on the vertical axis: top corners use the margin, and bottom corners line the
	 * sash's bottom edge up with the picture's bottom.
	 */
	float getFinalY(float paddingY) {
		switch(position) {
			case BOTTOM_LEFT:
			case BOTTOM_RIGHT:
				paddingY = Math.abs((getHeight() - paddingY - sashBitmap.getHeight()));
				break;
			case TOP_LEFT:
			case TOP_RIGHT:
				break;
			default:
				paddingY = 0;
				break;
		}

		return paddingY;
	}
}
