/*
 * Shows a text bar, with an optional action button, along the bottom of the activity's content
 * frame. show sets the text and makes the bar visible. Unless the message is permanent, it also
 * schedules mHideRunnable to hide the bar after five seconds. clear cancels that and detaches the
 * bar. The message, action and permanent fields hold what is shown, so onSaveInstanceState and
 * onRestoreInstanceState can put a visible message back after the activity is recreated.
 */
package com.galdaro.visor.views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Barra de mensajes al pie de la actividad, con un boton de accion opcional. Un mensaje permanente
 * queda visible hasta {@link #clear()}; su estado se guarda y restaura con el de la actividad.
 */
public class MessageBar {

	public interface OnMessageClickListener {
		void onMessageClick(Parcelable token);
	}

	private static final String STATE_MESSAGE = "messagebar_message";
	private static final String STATE_ACTION = "messagebar_action";
	private static final String STATE_PERMANENT = "messagebar_permanent";
	/**
	 * Milliseconds that a non-permanent message stays visible.
	 */
	private static final long HIDE_DELAY = 5000;

	private final LinearLayout mContainer;
	private final ViewGroup mContent;
	private final TextView mTextView;
	private final Button mButton;
	private OnMessageClickListener mClickListener;
	private String mMessage;
	private String mAction;
	private boolean mPermanent;

	/**
	 * Only hides the bar; it stays attached, so a later show can reuse it.
	 */
	private final Runnable mHideRunnable = new Runnable() {
		@Override
		public void run() {
			mContainer.setVisibility(View.GONE);
		}
	};

	public MessageBar(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		mContent = content;
		mContainer = new LinearLayout(activity);
		mContainer.setBackgroundColor(Color.parseColor("#DD222222"));
		mContainer.setGravity(Gravity.CENTER_VERTICAL);
		mTextView = new TextView(activity);
		mTextView.setTextColor(Color.WHITE);
		mButton = new Button(activity);
		mContainer.addView(mTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mContainer.addView(mButton);
		mContainer.setVisibility(View.GONE);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mClickListener != null) {
					// The button always reports a null token.
					mClickListener.onMessageClick(null);
				}
			}
		});
		// Gravity BOTTOM in the FrameLayout params pins the full-width bar to the bottom of the
		// content frame.
		content.addView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void setOnClickListener(OnMessageClickListener listener) {
		mClickListener = listener;
	}

	public void show(String message, String actionMessage, boolean permanent) {
		mMessage = message;
		mAction = actionMessage;
		mPermanent = permanent;
		mTextView.setText(message);
		mButton.setText(actionMessage);
		mButton.setVisibility(actionMessage == null ? View.GONE : View.VISIBLE);
		// Cancelling a pending hide first keeps an earlier timed message from hiding this one
		// early. For example, a permanent message shown two seconds after a timed one stays up.
		mContainer.removeCallbacks(mHideRunnable);
		// After clear the bar is detached, so it is added back here to the saved content view.
		if (mContainer.getParent() == null) {
			mContent.addView(mContainer);
		}
		mContainer.setVisibility(View.VISIBLE);
		if (!permanent) {
			mContainer.postDelayed(mHideRunnable, HIDE_DELAY);
		}
	}

	public boolean isShowing() {
		return mContainer.getVisibility() == View.VISIBLE;
	}

	public void clear() {
		mContainer.removeCallbacks(mHideRunnable);
		mContainer.setVisibility(View.GONE);
		ViewGroup parent = (ViewGroup) mContainer.getParent();
		if (parent != null) {
			parent.removeView(mContainer);
		}
	}

	public Bundle onSaveInstanceState() {
		Bundle state = new Bundle();
		// Only a visible message is saved. An empty bundle makes onRestoreInstanceState do
		// nothing.
		if (isShowing()) {
			state.putString(STATE_MESSAGE, mMessage);
			state.putString(STATE_ACTION, mAction);
			state.putBoolean(STATE_PERMANENT, mPermanent);
		}
		return state;
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state != null && state.containsKey(STATE_MESSAGE)) {
			show(state.getString(STATE_MESSAGE), state.getString(STATE_ACTION), state.getBoolean(STATE_PERMANENT));
		}
	}
}
