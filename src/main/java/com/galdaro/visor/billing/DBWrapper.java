package com.galdaro.visor.billing;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBClasses;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper para el acceso de las compras a través de la BD.
 */

public class DBWrapper {
    /**
     * Stateless helpers. All access goes through the application's ContentResolver on the billing
     * content URI.
     */
    private static final String LOG_TAG = "billing.DBWrapper";

    private static ContentResolver getContentResolver() {
        return VisorApp.getInstance().getContentResolver();
    }

    /**
     * Inserta un nuevo elemento en la tabla.
     * @param bp Elemento a insertar
     * @return true si se insertó el resistro y se devolvió un Id de elemento, false en otro caso.
     */
    public static boolean insertPurchased(BillingPurchase bp) {
        ContentValues values = new ContentValues();
        values.put("date", bp.getDate());
        values.put("sku", bp.getSKU());
        values.put("pubdate", bp.getPubDateStr());
        values.put("json", bp.getJSON());
        values.put("signature", bp.getSignature());
        values.put("type", bp.getType());
        // The consumed flag is not among the stored columns and only lives in memory. Verified is
        // stored as a boolean and read back as the integer 1.
        values.put("verified", bp.isVerified());

        Uri res = getContentResolver().insert(DBClasses.BillingEntry.CONTENT_URI, values);
        // A missing or unparsable row id becomes -1. That value is written into bp and also makes
        // the method return false.
        int id = LangUtils.Integer.valueOfWithDefaultValue(DBClasses.BillingEntry.getBillingId(res), -1);

        bp.setId(id);

        return id != -1;
    }

    public static int updatePurchased(BillingPurchase bp) {
        int mUpdatedRows = 0;

        if (bp != null) {
            // Updates match on row id only, so bp must carry the id obtained from insert or
            // select.
            String mSelection = "_id = ? ";
            String[] mSelectionArgs = {"" + bp.mId};

            ContentValues values = new ContentValues();
            values.put("date", bp.getDate());
            values.put("sku", bp.getSKU());
            values.put("pubdate", bp.getPubDateStr());
            values.put("json", bp.getJSON());
            values.put("signature", bp.getSignature());
            values.put("type", bp.getType());
            values.put("verified", bp.isVerified());

            mUpdatedRows = getContentResolver().update(
                    DBClasses.BillingEntry.CONTENT_URI,   // URI de las compras
                    values,                     // the columns to update
                    mSelection,                 // the column to select on
                    mSelectionArgs              // the value to compare to
            );
        }

        return mUpdatedRows;
    }

    /**
     * Selecciona una lista de elementos según sku y pubDateStr.
     * Si uno de ellos no está vacío es obligatorio añadirlo a la consulta.
     * @param sku Id SKU publicación
     * @param pubDateStr Fecha de publicación
     * @return Lista de elementos. null en caso de error o no haber resultados.
     */
    public static List<BillingPurchase> selectPurchased(String sku, String pubDateStr) {
        // Columnas que queremos traernos.
        final String[] projection = {
                "_id",
                "date",
                "sku",
                "pubdate",
                "json",
                "signature",
                "type",
                "verified"
        };

        String query = null;
        // Un argumento por cada condición que se añada a la consulta
        String[] preSelectedArgs = new String[(!TextUtils.isEmpty(sku) ? 1: 0) + (!TextUtils.isEmpty(pubDateStr) ? 1 : 0)];
        int i = 0;

        // Parámetros de selección
        if (!TextUtils.isEmpty(sku)) {
            // "like" without wildcards matches the whole value, ignoring ASCII case in SQLite. Any
            // % or _ inside the values acts as a wildcard.
            query = "sku like ? ";
            preSelectedArgs[i++] = sku;
        }

        if (!TextUtils.isEmpty(pubDateStr)) {
            query = (query == null ? "" : query + " AND ")
                    + "pubdate" + " like ? ";
            preSelectedArgs[i++] = pubDateStr;
        }

        List<BillingPurchase> result = null;

        // Retorno
        Cursor cursor = getContentResolver().query(
                DBClasses.BillingEntry.CONTENT_URI,       // El URI de acceso al content provider
                projection,                     // Las  columnas a retornar
                query,                          // Las columnas para la cláusula WHERE
                preSelectedArgs,                // Los valores para la cláusula WHERE
                "date");

        if (cursor != null) {
            int id,
                    date,
                    sku_index,
                    pubdate_index,
                    json_index,
                    signature_index,
                    purchasetype_index,
                    verified_index;

            // An empty result returns null, not an empty list.
            if (cursor.moveToFirst()) {
                id = cursor.getColumnIndex("_id");
                date =  cursor.getColumnIndex("date");
                sku_index = cursor.getColumnIndex("sku");
                pubdate_index = cursor.getColumnIndex("pubdate");
                json_index = cursor.getColumnIndex("json");
                signature_index = cursor.getColumnIndex("signature");
                purchasetype_index = cursor.getColumnIndex("type");
                verified_index = cursor.getColumnIndex("verified");

                result = new ArrayList<BillingPurchase>();

                do {
                    BillingPurchase bp = new BillingPurchase();

                    bp.setId(cursor.getInt(id));
                    bp.setDate(cursor.getLong(date));
                    bp.setSKU(cursor.getString(sku_index));
                    bp.setPubDateStr(cursor.getString(pubdate_index));
                    bp.setJSON(cursor.getString(json_index));
                    bp.setSignature(cursor.getString(signature_index));
                    bp.setType(cursor.getString(purchasetype_index));
                    bp.setVerified(cursor.getInt(verified_index) == 1);

                    result.add(bp);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Selecciona el único elemento que cumpla los parámetros.
     * Si uno de ellos no está vacío es obligatorio añadirlo a la consulta.
     * @param sku Id SKU publicación
     * @param pubDateStr Fecha de publicación
     * @return El elemento si se encontró exactamente uno, null en otro caso.
     */
    public static BillingPurchase selectOnePurchased(String sku, String pubDateStr) {
        BillingPurchase result = null;

        List<BillingPurchase> list = selectPurchased(sku, pubDateStr);

        // No rows gives null without logging. More than one row also gives null, but is logged.
        if (list != null && list.size() == 1) {
            result = list.get(0);
        } else {
            if (list != null) {
                // Estaría mal, tendría que haber 1
                LogUtils.wtf(LOG_TAG, "La llamada a selectOnePurchased(" + sku + "," + pubDateStr +
                        ") ha devuelto " + list.size() + " elementos.");
            }
        }

        return result;
    }

    /**
     * Método que comprueba en la base de datos si se ha realizado alguna compra (o suscripción)
     * en las horas anteriores indicadas por hoursAvaliable.
     * @param skuList  SKUs a buscar en la base de datos.
     * @param hoursAvaliable Número de horas hacia atrás en las que buscar.
     * @return - Verdadero si hay un resultado - Falso, si no hay resultados.
     */

    public static boolean havePurchasedSomething(List<String> skuList, String hoursAvaliable) {
        final String[] projection = {
                "sku",
        };

        // The hours are spliced into a SQLite modifier: "24" gives date('now','-24 hours'). date()
        // keeps only the day part, as 'YYYY-MM-DD' text.
        final String pub1hour = "date > date('now', '-' || ? || ' hours') AND sku IN (";
        // Primer argumento: horas; el resto: un SKU por posición
        final String[] selectionArgs = new String[skuList.size() + 1];
        selectionArgs[0] = hoursAvaliable;
        boolean isFirst = true;
        int i = 1;

        String selection = pub1hour;

        for (String sku : skuList) {
            if (!isFirst) {
                selection += " ,";
            }

            selection += "?";
            selectionArgs[i] = sku;
            ++i;

            isFirst = false;
        }

        selection += ")";

        Cursor curs = getContentResolver().query(DBClasses.BillingEntry.CONTENT_URI, projection, selection, selectionArgs, null);
        // Only reports whether at least one row matched.
        return curs.moveToFirst();
    }

    /**
     * Removes every billing row and returns the number deleted.
     */
    public static int deleteAll() {
        return getContentResolver().delete(
                DBClasses.BillingEntry.CONTENT_URI,   // URI de las compras
                null,                // the column to select on
                null                // the value to compare to
        );
    }

    /**
     * In-memory form of one billing row. mId is -1 after a failed insert.
     */
    public static class BillingPurchase {
        private int mId;
        private long mDate;
        private String mSKU;
        private String mPubDate;
        private boolean mConsumed;
        private String mJSON;
        private String mSignature;
        private String mType;
        private boolean mVerified;

        public BillingPurchase() {

        }

        ///////////////////////////////////////////////////////////////////////////
        // Getters
        ///////////////////////////////////////////////////////////////////////////
        public int getId() {
            return mId;
        }

        public long getDate() {
            return mDate;
        }

        public String getSKU() {
            return mSKU;
        }

        public String getPubDateStr() {
            return mPubDate;
        }

        public boolean isConsumed() {
            return mConsumed;
        }

        public String getJSON() {
            return mJSON;
        }

        public String getSignature() {
            return mSignature;
        }

        public String getType() {
            return mType;
        }

        public boolean isVerified() {
            return mVerified;
        }

        ///////////////////////////////////////////////////////////////////////////
        // Setters
        ///////////////////////////////////////////////////////////////////////////
        public void setId(int id) {
            mId = id;
        }

        public void setDate(long date) {
            mDate = date;
        }

        public void setSKU(String sku) {
            mSKU = sku;
        }

        public void setPubDateStr(String pubDate) {
            mPubDate = pubDate;
        }

        public void setConsumed(boolean consumed) {
            mConsumed = consumed;
        }

        public void setJSON(String json) {
            mJSON = json;
        }

        public void setSignature(String signature) {
            mSignature = signature;
        }

        public void setType(String type) {
            mType = type;
        }

        public void setVerified(boolean mVerified) {
            this.mVerified = mVerified;
        }

        ///////////////////////////////////////////////////////////////////////////
        // toString
        ///////////////////////////////////////////////////////////////////////////
        @Override
        public String toString() {
            String result = "id [" + mId + "] date [" + mDate + "] sku [" + mSKU +
                    "] pubDate [" + mPubDate + "] consumed [" + mConsumed +
                    "] type [" + mType + "] verified [" + mVerified +
                    "] json[" + mJSON + "] signature [" + mSignature + "]";

            return result;
        }
    }
}
