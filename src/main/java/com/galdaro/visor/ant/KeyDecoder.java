package com.galdaro.visor.ant;

/**
 * KeyDecoder
 * <br><br>
 * Clase que dencodifica una cadena
 *
 */
public class KeyDecoder {
	
	/**
	 * decrypt
	 * <br><br>
	 * Restaura una cadena
	 * 
	 * @param keyEncrypted Cadena a restaurar
	 * @return String Cadena resturada
	 */
	public static String decrypt (String keyEncrypted) {
		String s = null;

		try {

			if ((keyEncrypted == null) || (keyEncrypted.length() == 0)) {
				return "";
			}

			int charsCompleted = Integer.parseInt(keyEncrypted.charAt(0) + "");
			// Drops the leading digit, swaps the blocks back and cuts the padding. Example: 21
			// chars starting with "7" → 20 mixed → first 13 kept.
			s = mix(keyEncrypted.substring(1)).substring(0, keyEncrypted.length() - charsCompleted - 1);
		}
		catch (Throwable e) {
			// Cadena mal formada: se devuelve null
		}

		return s;
	}

	/**
	 * Swaps the two 5-char halves of every 10-char block, so applying it twice returns the input.
	 * The length must be a multiple of 10 or substring throws.
	 */
	public static String mix (String value) {
		StringBuffer buffer = new StringBuffer();
		int length = value.length();

		for (int index = 0; index < length; index += 10) {
			buffer.append(value.substring(index + 5, index + 10));
			buffer.append(value.substring(index + 0, index + 5));
		}

		return buffer.toString();
	}
}
