/*
 * Renders a category header row that displays a plain category name as text. It uses item view
 * type 0, next to type 1 for NotificationPush rows. isEnabled answers false, and clicks do
 * nothing. By default it inflates the preference_category layout, and a second constructor accepts
 * another layout.
 */
package com.galdaro.visor.views.adapters.renders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.views.adapters.SimpleRenderer;

public class NotificationPushGroup extends SimpleRenderer<String> {

	public static final int ITEM_VIEW_TYPE = 0;

	public NotificationPushGroup(String categoryName) {
		this(categoryName, R.layout.preference_category);
	}

	public NotificationPushGroup(String categoryName, int layoutId) {
		super(categoryName, layoutId);
	}

	@Override
	public boolean isEnabled() {
		// False, unlike NotificationPush, because headers are not selectable.
		return false;
	}

	@Override
	public int getItemViewType() {
		return ITEM_VIEW_TYPE;
	}

	@Override
	public View render(LayoutInflater inflater, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(mLayoutId, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}
		populateView(convertView);
		return convertView;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public String getValue() {
		// Headers carry no id, so their value is null.
		return null;
	}

	private void populateView(View v) {
		ViewHolder holder = ViewHolder.from(v.getTag());
		// Needs the ViewHolder that render stores in the tag.
		holder.name.setText(mData);
	}

	static class ViewHolder {
		TextView name;

		public ViewHolder(View v) {
			this.name = (TextView) v.findViewById(R.id.title);
		}

		public static ViewHolder from(Object tag) {
			return (ViewHolder) tag;
		}

	}
}
