/*
 * Builds a composite id by joining four parts with "_", and reads a part back by its position. A
 * missing position returns null.
 */
package com.galdaro.visor.utils;

public class IDUtils {
	
	private static String ID_SEPARATOR = "_";
	
	public static String generatedInternalId(String idSys, String idTPU, String idPub, String idDummy) {
		return idSys + ID_SEPARATOR + idTPU + ID_SEPARATOR + idPub + ID_SEPARATOR + idDummy;
	}
	
	public static String getIdSys(String internalId) {
		return splitId(internalId, 0);
	}
	
	public static String getIdTPU(String internalId) {
		return splitId(internalId, 1);
	}
	
	public static String getIdPub(String internalId) {
		return splitId(internalId, 2);
	}
	
	public static String getIdDummy(String internalId) {
		return splitId(internalId, 3);
	}
	
	private static String splitId(String internalId, int pos) {
		// A part that contains "_" shifts the positions of the parts after it. split drops
		// trailing empty strings, so "s_t_p_" (empty last part) yields null from getIdDummy.
		String[] aux = internalId.split(ID_SEPARATOR);
		if (pos < aux.length) {
			return aux[pos];
		}
		else {
			return null;
		}
	}

}
