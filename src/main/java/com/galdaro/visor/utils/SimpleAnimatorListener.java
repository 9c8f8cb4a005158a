package com.galdaro.visor.utils;

import com.nineoldandroids.animation.Animator;

/**
 * AnimatorListener que no hace nada: se sobreescribe solo el callback que interesa.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
