package com.galdaro.visor.ant;

import java.util.Random;

/**
 * KeyCoder
 * <br><br>
 * Clase que codifica una cadena
 *
 */
public class KeyCoder {
	
	/**
	 * encrypt
	 * <br><br>
	 * Destructor de cadenas
	 * 
	 * @param key Cadena de texto
	 * @return String Valor resultante de la destrucción
	 */
	public static String encrypt (String key) {
		int length = key.length();
		// Padding that rounds the length up to a multiple of 10. It is always 0–9, so it fits the
		// single leading digit. Example: length 13 → 7 chars, 20 total.
		int charsToComplete = (10 - length % 10) % 10;
		return charsToComplete + KeyDecoder.mix(key + generateRandomChars(key, charsToComplete));
	}
	
	/**
	 * generateRandomChars
	 * <br><br>
	 * Genera caracteres aleatorios
	 * 
	 * @param key Caradena de texto con el que se genera la aleatoriedad
	 * @param numChar Número de caracteres que se van a generar
	 * @return String Caracteres generados
	 */
	public static String generateRandomChars (String key, int numChar) {
		int keyLength = key.length();
		StringBuffer result = new StringBuffer();

		Random r = new Random();

		for (int i=0; i < numChar; i++) {
			// Padding is drawn from the key's own characters. An empty key works only because
			// numChar is then 0.
			result.append(key.charAt(r.nextInt(keyLength)));
		}

		return result.toString();
	}
}
