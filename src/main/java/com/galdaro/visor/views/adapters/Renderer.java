package com.galdaro.visor.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Un elemento de una lista que sabe pintarse y responder a su pulsacion.
 */
public interface Renderer<T> {

	boolean isEnabled();

	int getItemViewType();

	View render(LayoutInflater inflater, View convertView, ViewGroup parent);

	void onClick(View view);

	String getValue();
}
