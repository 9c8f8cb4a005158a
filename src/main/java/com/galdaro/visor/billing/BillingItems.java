/*
 * Groups the store SKUs offered for one publication and answers list-style questions about them.
 * The constructor matches each SKU, ignoring case, against the ids in the publication and its
 * type, and records the pairing in two maps. Later queries read each SKU's type from the Inventory
 * to split the SKUs into in-app and subscription lists. Subscriptions are only offered when this
 * publication has the latest date among mPublications. getItemCount, getSKUForIndex and toString
 * rebuild these lists on every call, so their counts and positions stay consistent with each
 * other.
 */
package com.galdaro.visor.billing;

import android.text.TextUtils;

import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.onepf.oms.appstore.googleUtils.Inventory;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

/**
 * Clase agrupadora de los SKU para una publicación.
 *
 */
public class BillingItems {

    private static final String LOG_TAG = "BillingItems";

    /**
     * Day counts read from the last dot-separated segment of a subscription SKU; getLiteralForSKU
     * turns 30 and 365 into the monthly and annual texts.
     */
    private final int SUFFIX_MONTHLY = 30;
    private final int SUFFIX_ANNUAL = 365;

    private List<String> mSKUList;
    private Inventory mInv;
    private Publication mPublication;
    private List<Publication> mPublications;
    /**
     * These two maps link the store SKU to the id as spelled in the publication data; the two
     * spellings differ only in letter case, e.g. store "pub.sus.30" and listed "PUB.SUS.30".
     */
    private Hashtable<String, String> mSKUtoOriginalId;
    private Hashtable<String, String> mOriginalIdToSKU;

    public BillingItems(List<String> skuList, Inventory inv, Publication pub, PublicationType pt, List<Publication> publications) {
        // skuList and inv are required; pub, pt and publications may be null here, although
        // publicationIsFirst later reads the publication and the list.
        if (skuList == null || inv == null) {
            LogUtils.wtf(LOG_TAG, "Los parametros skuList [" + skuList + "] e inv [" + inv +
                    "] no pueden ser null");
            throw new IllegalArgumentException();
        }

        mSKUList = skuList;
        mInv = inv;
        mPublication = pub;
        mPublications = publications;
        mSKUtoOriginalId = new Hashtable<String, String>();
        mOriginalIdToSKU = new Hashtable<String, String>();

        // For each SKU, later matches overwrite earlier ones, so the publication's own product id
        // list wins over the type's list, and both win over consumid or storeproductid.
        for (String sku : skuList) {
            if (pub != null) {
                // consumid is checked before storeproductid; if both match the SKU, only consumid
                // is recorded by this branch.
                if (pub.getConsumid() != null && sku.equalsIgnoreCase(pub.getConsumid())) {
                    mSKUtoOriginalId.put(sku, pub.getConsumid());
                    mOriginalIdToSKU.put(pub.getConsumid(), sku);
                } else if (pub.getStoreproductid() != null && sku.equalsIgnoreCase(pub.getStoreproductid())) {
                    mSKUtoOriginalId.put(sku, pub.getStoreproductid());
                    mOriginalIdToSKU.put(pub.getStoreproductid(), sku);
                }
            }

            if (pt != null && pt.getStoreProductIdList() != null) {
                for (String skuOne : pt.getStoreProductIdList()) {
                    if (sku.equalsIgnoreCase(skuOne)) {
                        mSKUtoOriginalId.put(sku, skuOne);
                        mOriginalIdToSKU.put(skuOne, sku);
                    }
                }
            }

            if (pub != null) {
                for (String skuOne : pub.getStoreProductIdList() ) {
                    if (sku.equalsIgnoreCase(skuOne)) {
                        mSKUtoOriginalId.put(sku, skuOne);
                        mOriginalIdToSKU.put(skuOne, sku);
                    }
                }
            }
        }
    }

    /**
     * Devuelve el SKU original para un tipo de producto determinado.
     * @param type Tipo de producto. inapp|subs
     * @return
     */
    public List<String> getOriginalIdForType(String type) {
        List<String> returnSKUList = null;

        // Returns the original ids whose Inventory type equals type, in mSKUList order, or null
        // when none match, so callers never get an empty list. When type is null, every SKU found
        // in the Inventory is included.
        if (mInv == null || mSKUList == null) {
            LogUtils.errorLog(LOG_TAG, "Los parametros skuList (" + mSKUList + ") e inv (" + mInv +
                    ") no pueden ser null en la llamada a retrieveSKUproduct");
            returnSKUList = null;
        } else if ("subs".equals(type) && !publicationIsFirst()) {
            // Si no es la primera publicación no hacemos el getOriginalIds de Suscripción
            return null;
        }
        else {
            for (String sku : mSKUList) {
                // Obtenemos el SkuDetail del SKU
                SkuDetails skuDetails = mInv.getSkuDetails(sku);

                if (skuDetails != null) {
                    // Tipo de producto, si es null ponemos el campo obsoleto item type
                    String typeSKU = skuDetails.getType();

                    // The type field is preferred, and the item type field is used only when the
                    // type is null.
                    if (typeSKU == null) {
                        typeSKU = skuDetails.getItemType();
                    }

                    // Si es de nuestro tipo añadimos el SKU de tipo original a la lista
                    if (  (type == null && type == null) || (type != null && type.equals(typeSKU))  ) {
                        if (returnSKUList == null) {
                            returnSKUList = new ArrayList<String>();
                        }

                        // A SKU that matched nothing in the constructor adds null here.
                        returnSKUList.add(mSKUtoOriginalId.get(sku));
                    }
                } else {
                    // A SKU missing from the Inventory is logged and left out, so it never counts
                    // toward the list size.
                    LogUtils.wtf(LOG_TAG, "No existe en el market el SKU [" + sku + "]");
                }
            }
        }
        return returnSKUList;
    }

    /**
     * Devuelve si la publicación que representa este grupo de SKUs es la más reciente.
     * @return
     */
    public boolean publicationIsFirst() {
        // Dates are parsed as integers and compared numerically. The result is true unless some
        // publication has a strictly greater date, so a tie still counts as first: own date 5
        // against 3 and 5 gives true, and against 6 gives false. A date that is not an integer
        // throws NumberFormatException.
        boolean result = true;

        int pubDate = Integer.valueOf(mPublication.getDate()).intValue();

        for (Publication pub : mPublications) {
            int dateInt = Integer.valueOf(pub.getDate()).intValue();

            if (dateInt > pubDate) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Devuelve el SKU para la posición i
     * @param i
     * @return
     */
    public String getSKUForIndex(int i) {
        // Positions run over in-app items first and then subscriptions. For example, with 2 in-app
        // items and 1 subscription, positions 0 and 1 are in-app, and position 2 is subscription
        // index 2 − 2 = 0. The original id is then mapped back to the store SKU.
        String sku;

        List<String> listInApp = this.getOriginalIdForType("inapp");
        if (listInApp != null) {
            if (i < listInApp.size()) {
                sku = mOriginalIdToSKU.get(listInApp.get(i));
            } else {
                List<String> listSus = this.getOriginalIdForType("subs");
                sku = mOriginalIdToSKU.get(listSus.get(i - listInApp.size()));
            }
        } else {
            List<String> listSus = this.getOriginalIdForType("subs");
            sku = mOriginalIdToSKU.get(listSus.get(i));
        }

        return sku;
    }

    /**
     * Devuelve si hay items suscritos
     * @return
     */
    public boolean areThereSuscription() {
        List<String> listSKU = this.getOriginalIdForType("subs");
        return listSKU != null && listSKU.size() > 0;
    }

    /**
     * Devuelve si hay items INAPP
     * @return
     */
    public boolean areThereInApp() {
        List<String> listSKU = this.getOriginalIdForType("inapp");
        return listSKU != null && listSKU.size() > 0;
    }

    /**
     * Devuelve el id de Original de una publicación según el sku.
     * @param sku
     * @return
     */
    public String getOriginalIdForSKU(String sku) {
        return mSKUtoOriginalId != null? mSKUtoOriginalId.get(sku)  : null;
    }

    /**
     * Devuelve el detalle de un SKU
     * @param sku
     * @return
     */
    public SkuDetails getDetail(String sku) {
        return mInv.getSkuDetails(sku);
    }

    /**
     * Devuelve la publicación
     * @return
     */
    public Publication getPublication() {
        return mPublication;
    }

    /**
     * Devuelve el número de elementos de la lista. Modificar si se modifican
     * las funciones getView y getItem.
     * @return
     */
    public int getItemCount() {
        int count = 0;

        // The total is subscriptions plus in-app items, the same two lists that getSKUForIndex
        // walks; the count and the index lookup must change together.
        List<String> listSus = this.getOriginalIdForType("subs");
        if (listSus != null && this.publicationIsFirst()) {
            count += listSus.size();
        }

        List<String> listInApp = this.getOriginalIdForType("inapp");
        if (listInApp != null) {
            count += listInApp.size();
        }


        return count;
    }

    /**
     * Devuelve un String identificativo para un SKU.
     * @param sku
     * @return
     */
    public String getLiteralForSKU(String sku) {
        // The SKU itself is returned when its type is unknown or the text lookup finds nothing
        // better. An in-app item uses the store description, then the publication name, then the
        // SKU.
        String value = sku;

        if (sku != null) {
            Boolean isSus = this.isSubscription(sku);
            if (isSus != null) {
                if (!isSus) {
                    String literal = "";
                    SkuDetails skuDetail = this.getDetail(sku);

                    if (skuDetail != null) {
                        literal = skuDetail.getDescription();
                    }

                    if (TextUtils.isEmpty(literal)) {
                        literal = this.getPublication().getName();
                    }

                    if (TextUtils.isEmpty(literal)) {
                        literal = sku;
                    }

                    value = literal;
                } else {
                    // The dot is escaped because split takes a regex. A SKU without dots gives one
                    // part, the whole SKU. For example, "pub.sus.30" gives the monthly text,
                    // "pub.sus.7" keeps the SKU, and a non-numeric suffix is caught and also keeps
                    // the SKU.
                    String part[] = sku.split("\\.");

                    if (part != null && part.length > 0) {
                        String days = part[part.length - 1];

                        try {
                            Integer intValue = Integer.valueOf(days);

                            switch (intValue) {
                                case SUFFIX_MONTHLY:
                                    value = ResourceResolver.getTextByLevel("text_billing_sus_monthly");
                                    break;
                                case SUFFIX_ANNUAL:
                                    value = ResourceResolver.getTextByLevel("text_billing_sus_annual");
                                    break;
                                default:
                                    break;
                            }
                        } catch(NumberFormatException e) {   }
                    }
                }
            }
        }

        return value;
    }

    /**
     * Devuelve el valor verdadero si, y solo sí, se trata de una suscripción.
     * @param sku
     * @return
     */
    private Boolean isSubscription(String sku) {
        // Returns null when neither type field says subs or inapp, compared ignoring case. When
        // the type field is non-null, the item type field is not consulted, even if the type value
        // is not recognised.
        if (sku != null) {
            SkuDetails skuDetail = mInv.getSkuDetails(sku);

            if (skuDetail.getType() != null) {
                String skuType = skuDetail.getType();

                if (skuType.equalsIgnoreCase("subs")) {
                    return true;
                } else if (skuType.equalsIgnoreCase("inapp")) {
                    return false;
                }
            } else if (skuDetail.getItemType()  != null) {
                String skuType = skuDetail.getItemType();

                if (skuType.equalsIgnoreCase("subs")) {
                    return true;
                } else if (skuType.equalsIgnoreCase("inapp")) {
                    return false;
                }
            }
        }

        return null;
    }

    /**
     * Devuelve un String identificativo de la instancia.
     * @return
     */
    @Override
    public String toString() {
        // Gives, for example, "INAPP (2)[a, b] SUBS (1)[c]"; a null list is left out, so with no
        // items the result is the empty string.
        List<String> inapps = this.getOriginalIdForType("inapp");
        List<String> subs = this.getOriginalIdForType("subs");
        String toret = "";

        if (inapps != null) {
            toret += "INAPP (" + inapps.size() + ")" + inapps + " ";
        }

        if (subs != null) {
            toret += "SUBS (" + subs.size() + ")" + subs;
        }

        return toret;
    }
}
