/*
 * Renders one selectable push-notification row with a title, a subtitle and a checkbox, tagged as
 * item view type 1 to tell it apart from group headers of type 0. Selection is kept in mIsSelected
 * rather than in the view, so populateView re-syncs the checkbox whenever a row is recycled.
 * onClick flips the checkbox and the flag together. getValue exposes the model's id.
 */
package com.galdaro.visor.views.adapters.renders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.resourcesmanager.networktask.model.NotificationPushModel;
import com.galdaro.visor.views.adapters.SimpleRenderer;

public class NotificationPush extends SimpleRenderer<NotificationPushModel> {

	public static final int ITEM_VIEW_TYPE = 1;
	
	/**
	 * Source of truth for selection, since recycled row views are reused for other items.
	 */
	private boolean mIsSelected = false;
	
	public NotificationPush(NotificationPushModel object) {
		super(object, R.layout.pushnotification_row);
	}

	public void setIsSelected(boolean isSelected) {	
		mIsSelected = isSelected;
	}
	
	public boolean isSelected() {
		return mIsSelected;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public int getItemViewType() {
		return ITEM_VIEW_TYPE;
	}

	@Override
	public View render(LayoutInflater inflater, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(mLayoutId, parent, false);
			// The holder is stored in the tag so lookups run only once per inflated view; onClick
			// and populateView both depend on this tag.
			convertView.setTag(new ViewHolder(convertView));
		}
		populateView(convertView);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		ViewHolder holder = ViewHolder.from(v.getTag());
		// Flipping the checkbox directly avoids a rebind; the flag is flipped right after to stay
		// in step.
		holder.checkBox.setChecked(!holder.checkBox.isChecked());
		setIsSelected(!isSelected());
	}

	@Override
	public String getValue() {
		String value = mData.getId();
		return value;
	}


	private void populateView(View v) {
		ViewHolder holder = ViewHolder.from(v.getTag());
		holder.title.setText(mData.getTitle());
		holder.subtitle.setText(mData.getSubtitle());
		// Restores the checkbox from the flag, not from whatever the recycled view last showed.
		holder.checkBox.setChecked(isSelected());
	}
	
	static class ViewHolder {
		TextView title, subtitle;
		CheckBox checkBox;

		public ViewHolder(View v) {
			this.title = (TextView) v.findViewById(R.id.title);
			this.subtitle = (TextView) v.findViewById(R.id.summary);
			this.checkBox = (CheckBox) v.findViewById(R.id.checkbox);
		}

		public static ViewHolder from(Object tag) {
			return (ViewHolder) tag;
		}

	}
}
