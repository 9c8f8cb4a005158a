/*
 * Background thread that drives the view's two-layer animation by calling onDraw(float, float)
 * about 40 times a second, with one progress value per layer. setRunning(true) must come before
 * start(), or run() ends at once. startAnimation then installs the Animation that run() waits for
 * on waitObject. Both setters notify waitObject, so a waiting loop wakes either to begin drawing
 * or to exit. The back layer's timeline is the main one shifted by two overlap periods, so the two
 * layers overlap and can cross-fade.
 */
package com.galdaro.visor.views;

import android.annotation.SuppressLint;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * Kenburns loop animation
 */
@SuppressLint("WrongCall")
public class KenBurnsLoopThread extends Thread {
	static final long FPS = 40;
	private KenBurnsView view;
	private volatile boolean running = false;
	private Object waitObject = new Object();
	private Animation currentAnimation;
	/**
	 * Gap added after each cycle, during which a layer's progress is 0. With a duration of 8000
	 * one cycle lasts 10000 ms.
	 */
	private long OVERLAPED_TIME = 2000;

	public KenBurnsLoopThread(KenBurnsView view) {
		this.view = view;
	}
	public void stopAnimation() {
		setRunning(false);
	}

	public void setRunning(boolean run) {
		running = run;
		synchronized (waitObject) {
			waitObject.notify();
		}
	}

	public boolean isRunning() {
		return running;
	}

	public void startAnimation(long duration, boolean repeat) {
		currentAnimation = new Animation();
		currentAnimation.duration = duration;
		currentAnimation.repeat = repeat;
		synchronized (waitObject) {
			waitObject.notify();
		}
	}

	/**
	 * Elapsed time is folded into the cycle. Inside the duration it maps through the interpolator,
	 * and in the trailing gap it yields 0, which the view reads as a finished run. Example,
	 * duration 8000: 5000 ms after start gives the interpolation of 0.625, and 9000 ms gives 0.
	 */
	private float getMainInterpolator(long time) {
		float res = 0;
		time -= currentAnimation.startTime;
		time = time % (currentAnimation.duration + OVERLAPED_TIME);
		if (time <= currentAnimation.duration) {
			res = currentAnimation.interpolator
					.getInterpolation((float) time
							/ (float) currentAnimation.duration);
		}
		return res;
	}

	/**
	 * Same as the main curve, but delayed by twice the overlap and held at 0 until then. Example,
	 * duration 8000: at 5000 ms the back time is 1000, giving the interpolation of 0.125.
	 */
	private float getBackInterpolator(long time) {
		float res = 0;
		time -= currentAnimation.startTime + (OVERLAPED_TIME * 2);
		if (time > 0) {
			time = time % (currentAnimation.duration + OVERLAPED_TIME);
		} else {
			time = 0;
		}
		if (time <= currentAnimation.duration) {
			res = currentAnimation.interpolator
					.getInterpolation((float) time
							/ (float) currentAnimation.duration);
		}
		return res;
	}

	@Override
	public void run() {
		long start = 0;
		// 25 ms per frame. The sleep subtracts the time the frame took, with 10 ms as a floor when
		// the frame overran.
		long ticksPS = 1000 / FPS;
		long sleepTime;

		while (running) {
			if (currentAnimation == null) {
				try {
					synchronized (waitObject) {
						// Loops so a spurious wakeup goes back to waiting. It leaves only when an
						// animation is set or running is cleared.
						while (currentAnimation == null && running) {
							waitObject.wait();
						}
					}

					if (!running) {
						return;
					}
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
			}

			currentAnimation.startTime = System.currentTimeMillis();

			// startTime is a wall-clock time and stays positive, so this loop ends only once
			// running is cleared.
			while (currentAnimation.startTime > 0 && running) {
				start = System.currentTimeMillis();
				view.onDraw(getMainInterpolator(start), getBackInterpolator(start));
				sleepTime = ticksPS - (System.currentTimeMillis() - start);
				try {
					if (sleepTime > 0) {
						sleep(sleepTime);
					} else {
						sleep(10);
					}
				} catch (Exception e) {
				}
			}

			// For a non-repeating animation the thread parks here until the next notify.
			if (!currentAnimation.repeat) {
				try {
					synchronized (waitObject) {
						waitObject.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected class Animation {
		long duration;
		long fullDuration = duration + (duration - (OVERLAPED_TIME * 2));
		final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		long startTime;
		boolean repeat = true;
	}
}
