package com.galdaro.visor.views.utils;

/**
 * Base de los workers que mueven una view dentro de una caja, con el arrastre del dedo o con un
 * movimiento automatico, y avisan al listener de la zona (minimo, medio, maximo) en la que queda.
 */
public abstract class MovableWorker {

	public enum Movable {
		FREE, VERTICAL, HORIZONAL, HORIZONTAL_OR_VERTICAL
	}

	public enum MotionListenerPosition {
		MIN_POSITION, MID_POSITION, MAX_POSITION
	}

	public interface OnViewMotionListener {
		void onStartMotion();

		void onStopMotion();

		void onHorizontalPositionMove(MotionListenerPosition position);

		void onVerticalPositionMove(MotionListenerPosition position);

		void onDown();

		void onFling(float velocityX, float velocityY);
	}

	public static class SimpleOnViewMotionListener implements OnViewMotionListener {
		@Override
		public void onStartMotion() {
		}

		@Override
		public void onStopMotion() {
		}

		@Override
		public void onHorizontalPositionMove(MotionListenerPosition position) {
		}

		@Override
		public void onVerticalPositionMove(MotionListenerPosition position) {
		}

		@Override
		public void onDown() {
		}

		@Override
		public void onFling(float velocityX, float velocityY) {
		}
	}

	/**
	 * Banda de sensibilidad: la zona minima llega hasta min * mMinSensitivity y la maxima empieza
	 * en max * mMaxSensitivity. Con 1 y 1 solo cuentan los extremos.
	 */
	private float mMinSensitivity = 1f;
	private float mMaxSensitivity = 1f;

	public void setSensitivityLimits(float min, float max) {
		mMinSensitivity = min;
		mMaxSensitivity = max;
	}

	protected boolean isInMinZone(int min, int coord) {
		return coord <= min * mMinSensitivity;
	}

	protected boolean isInMaxZone(int max, int coord) {
		return coord >= max * mMaxSensitivity;
	}

	public abstract boolean isMoving();
}
