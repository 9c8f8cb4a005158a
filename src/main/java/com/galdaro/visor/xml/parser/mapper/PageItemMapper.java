package com.galdaro.visor.xml.parser.mapper;

import android.text.TextUtils;

/**
 * Mapper para Items de Página.
 */
public abstract class PageItemMapper<Result, Param> implements Mapper<Result, Param> {

    /**
     * Convierte un String(id_1, id_2) de artículos en un array de Artículos ids.
     *
     * @param articlesIdStr String con los ids de los artículos.
     * @return Devuelve un array con los ids de los artículos.
     * @throws NumberFormatException
     */
    protected int[] parseArticlesId(String articlesIdStr) throws NumberFormatException {
        // Example: " 3, 7" gives {3, 7}. A null or empty input returns null, not an empty array.
        int[] articlesId = null;
        if (!TextUtils.isEmpty(articlesIdStr)) {
            String[] articlesIdStrings = articlesIdStr.split(",");
            articlesId = new int[articlesIdStrings.length];
            for (int i = 0; i < articlesIdStrings.length; i++) {
                // A blank segment, as in "3,,7", throws and aborts the whole array. A trailing
                // comma yields no element because split drops trailing empty strings.
                articlesId[i] = Integer.valueOf(articlesIdStrings[i].trim());
            }
        }
        return articlesId;
    }
}
