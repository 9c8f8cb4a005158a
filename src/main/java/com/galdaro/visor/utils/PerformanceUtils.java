package com.galdaro.visor.utils;

/**
 * Class PerformanceUtils is used to check the performance and execution times
 * of several elements inside the application.
 */
public class PerformanceUtils {

	/**
	 * DEBUG is a compile-time constant, so changing it needs a rebuild.
	 */
	public static final boolean DEBUG = false;

	public static void startIteration(final long[] times, final int index) {
	}

	public static void finishIteration(final long[] times, final int index) {
	}

	public static void printTimeLogs(final long[] times) {
	}
}
