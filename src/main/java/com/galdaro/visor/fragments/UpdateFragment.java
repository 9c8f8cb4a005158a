package com.galdaro.visor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdaro.R;

/**
 * Aviso de que el quiosco usa un formato mas nuevo que el de la aplicacion: hay que actualizarla.
 */
public class UpdateFragment extends Fragment {

	public static final String TAG = UpdateFragment.class.getSimpleName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView message = new TextView(getActivity());
		message.setGravity(Gravity.CENTER);
		message.setText(R.string.update_message);
		return message;
	}
}
