/*
 * Stand-in for JRSession of the social sign-in SDK (com.jalnoza.android.engage.session), which no
 * registry serves. Every provider name gives a JRProvider without art.
 */
package com.jalnoza.android.engage.session;

public class JRSession {

	private static final JRSession INSTANCE = new JRSession();

	public static JRSession getInstance() {
		return INSTANCE;
	}

	public JRProvider getProviderByName(String name) {
		return new JRProvider();
	}
}
