package com.galdaro.visor.views.pageitems;

import com.galdaro.visor.xml.objects.Button;
import com.galdaro.visor.xml.objects.PageItem;

/**
 * Zona destino de un boton: la region que el boton muestra u oculta al pulsarlo. Los efectos de
 * mostrar y ocultar son los del boton que la posee.
 */
public class TargetButton extends PageItem {

	private static final long serialVersionUID = -3527319870722401377L;

	public interface TargetButtonListener {
		void onTapConfirmed();
	}

	private final Button mButton;
	private transient TargetButtonListener mTargetButtonListener;

	public TargetButton(Button button) {
		mButton = button;
	}

	public TargetButtonListener getTargetButtonListener() {
		return mTargetButtonListener;
	}

	public void setTargetButtonListener(TargetButtonListener listener) {
		mTargetButtonListener = listener;
	}

	public Button.ShowFxType getShowfx() {
		return mButton.getShowfx();
	}

	public Button.HideFxType getHidefx() {
		return mButton.getHidefx();
	}

	public Integer getShowfxtime() {
		return mButton.getShowfxtime();
	}

	public Integer getHidefxtime() {
		return mButton.getHidefxtime();
	}

	@Override
	public String getIconName() {
		return mButton.getIconName();
	}
}
