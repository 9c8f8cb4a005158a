package com.galdaro.visor.fragments;

/**
 * Lo implementa el fragment del menu lateral que quiere saber cuando se cierra el menu.
 */
public interface SlideMenuFragmentListener {

	void onSlideMenuClosing();
}
