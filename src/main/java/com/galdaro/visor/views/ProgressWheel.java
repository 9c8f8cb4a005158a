/*
 * Draws a circular progress indicator. Setters only store state and request a redraw; setProgress
 * also ends spinning. Each onDraw fits a square ring into the view and paints a background disc
 * and a full rim. It then draws either a fixed arc that advances while spinning, or an arc
 * proportional to progress over max. An optional drawable is centred at half the square's size.
 */
package com.galdaro.visor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indicador circular de descarga: un aro de fondo, una barra con el progreso (o girando mientras
 * no se sabe el total) y un icono en el centro.
 */
public class ProgressWheel extends View {

	private static final int BAR_WIDTH = 6;
	private static final int SPIN_STEP = 10;
	private static final int SPIN_ARC = 60;

	private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private Drawable mDrawable;
	private long mMaxProgress = 100;
	private long mProgress;
	private int mSpinAngle;
	private boolean mSpinning;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBgPaint.setColor(Color.TRANSPARENT);
		mRimPaint.setColor(Color.LTGRAY);
		mBarPaint.setColor(Color.DKGRAY);
		for (Paint p : new Paint[] { mRimPaint, mBarPaint }) {
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(BAR_WIDTH);
		}
	}

	public void setBgColor(int color) {
		mBgPaint.setColor(color);
		invalidate();
	}

	public void setRimColor(int color) {
		mRimPaint.setColor(color);
		invalidate();
	}

	public void setBarColor(int color) {
		mBarPaint.setColor(color);
		invalidate();
	}

	public void setMaxProgress(long max) {
		mMaxProgress = max;
		invalidate();
	}

	public void setProgress(long progress) {
		mSpinning = false;
		mProgress = progress;
		invalidate();
	}

	public void setDrawable(Drawable drawable) {
		mDrawable = drawable;
		invalidate();
	}

	public void spin() {
		mSpinning = true;
		invalidate();
	}

	public void stopSpinning() {
		mSpinning = false;
		invalidate();
	}

	public boolean isSpinning() {
		return mSpinning;
	}

	public void resetCount() {
		mProgress = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = Math.min(getWidth(), getHeight());
		float left = (getWidth() - size) / 2f + BAR_WIDTH;
		float top = (getHeight() - size) / 2f + BAR_WIDTH;
		// The square is inset by the stroke width so the stroke stays inside the view. For a
		// 200x100 view, size is 100 and the bounds run from 56 to 144 across and 6 to 94 down.
		mBounds.set(left, top, left + size - 2 * BAR_WIDTH, top + size - 2 * BAR_WIDTH);
		canvas.drawOval(mBounds, mBgPaint);
		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		if (mSpinning) {
			canvas.drawArc(mBounds, mSpinAngle - 90, SPIN_ARC, false, mBarPaint);
			// The modulo keeps the angle in 0..350. Each spinning frame schedules the next one in
			// 30 ms, so the animation repeats until the spinning flag is cleared.
			mSpinAngle = (mSpinAngle + SPIN_STEP) % 360;
			postInvalidateDelayed(30);
		} else if (mMaxProgress > 0) {
			canvas.drawArc(mBounds, -90, 360f * mProgress / mMaxProgress, false, mBarPaint);
		}
		if (mDrawable != null) {
			int inset = size / 4;
			int cx = getWidth() / 2, cy = getHeight() / 2, half = size / 2 - inset;
			mDrawable.setBounds(cx - half, cy - half, cx + half, cy + half);
			mDrawable.draw(canvas);
		}
	}
}
