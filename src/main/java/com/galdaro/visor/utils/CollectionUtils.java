package com.galdaro.visor.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Class util para metodos relacionados a colecciones
 *
 */
public final class CollectionUtils {

	/**
	 * Devuelve la interseccion de ambas listas
	 */
	public static <T> Collection<? extends T> intersect(Collection<? extends T> a, Collection<? extends T> b) {
		// Keeps the order and duplicates of b. Each element costs one a.contains call.
		ArrayList<T> result = new ArrayList<T>();
		for(T o : b) {
			boolean inA = a.contains(o);
			if(inA) {
				result.add(o);
			}
		}
		return result;
	}

	public static <T> boolean isEmpty(Collection<? extends T> a) {
		return (a == null || a.size() == 0);
	}

	/**
	 * Concatena los elementos de la coleccion como String, separados por el separador dado
	 * 
	 * @param c
	 *            la coleccion
	 * @param separator
	 *            el separador entre elementos
	 */
	public static <T> String toString(Collection<? extends T> c, String separator) {
		// An empty collection gives "". Elements must be non-null. Example: [1, 2, 3] with ", "
		// gives "1, 2, 3".
		String res = "";

		for (Iterator<? extends T> iterator = c.iterator(); iterator.hasNext();) {
			T t = iterator.next();
			res += t.toString();
			if (iterator.hasNext()) {
				res += separator;
			}
		}
		return res;
	}

}
