package com.galdaro.visor.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Utilidades para textos con estilos (Spanned).
 */
public class RichTextUtils {

	/**
	 * Convierte un span en otro.
	 */
	public interface SpanConverter<A, B> {
		B convert(A span);
	}

	/**
	 * Cambia cada span de tipo A del texto por el que da el conversor, con el mismo rango y flags.
	 */
	public static <A, B> CharSequence replaceAll(Spanned original, Class<A> sourceType, SpanConverter<A, B> converter) {
		SpannableStringBuilder result = new SpannableStringBuilder(original);
		for (A span : result.getSpans(0, result.length(), sourceType)) {
			int start = result.getSpanStart(span);
			int end = result.getSpanEnd(span);
			int flags = result.getSpanFlags(span);
			result.removeSpan(span);
			result.setSpan(converter.convert(span), start, end, flags);
		}
		return result;
	}
}
