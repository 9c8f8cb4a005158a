package com.galdaro.visor.views;

/**
 * Vistas de una página que deciden si un gesto es suyo o puede pasar al ViewPager que las
 * contiene. Las coordenadas son las del contenido de la vista que pregunta.
 */
public interface PMTouchHandler {

	/**
	 * @return true si la vista se queda el desplazamiento vertical dy en (x, y)
	 */
	public boolean isAbleToScrollVertically(float x, float y, float dy, int numPointers);

	/**
	 * @return true si la vista se queda el desplazamiento horizontal dx en (x, y)
	 */
	public boolean isAbleToScrollHorizontally(float x, float y, float dx, int numPointers);

	/**
	 * @return false si el ViewPager no debe interceptar un toque en (x, y)
	 */
	public boolean canViewPagerIntercept(float x, float y);
}
