package com.galdaro.visor.pdfrender;

/**
 * Cola de tareas por posición del ViewPager: sólo sirve las tareas de la posición actual y sus
 * vecinas.
 */
public interface IViewPagerBlockingQueue {

	/**
	 * Indica a la cola la nueva posición actual del ViewPager.
	 */
	public void moveTo(int position);
}
