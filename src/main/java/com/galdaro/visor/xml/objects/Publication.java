/*
 * Holds one publication's catalogue data: identifiers, covers, date, store product ids, add-ons, a
 * link to its parent PublicationType, and a list of DummyType entries for its editions. The
 * edition helpers search dummiesList in three ways: by exact name through containsEdition, by
 * locale-aware collation in getDummyByDefault, or by id. getDummiesInPub combines containsEdition
 * with that list to intersect a set of edition names with the stored dummies. There are two
 * setDummies overloads: the String one sets the dummies field, and the List one sets dummiesList.
 */
package com.galdaro.visor.xml.objects;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Publication implements Serializable {

    private static final long serialVersionUID = -4826824083876853962L;
    private String consumid;
    private String cover;
    private String coverthmb;
    private String date;
    /**
     * Raw string form, separate from dummiesList, which is what the edition helpers search.
     */
    private String dummies;
    private String idPub;
    private String name;
    private String num;
    private String productid;
    private String storeproductid;
    /**
     * Starts empty, so the getter returns a list until the setter replaces it.
     */
    private List<String> storeProductIdList = new ArrayList<String>();
    /**
     * Starts null; only setDummies(List) fills it.
     */
    private List<DummyType> dummiesList; // lista de objetos dummies
    private PublicationType parent;
    private List<Addons> addonlist;

    public Publication() {
        addonlist = new ArrayList<Addons>();
    }

    public String getConsumid() {
        return consumid;
    }

    public void setConsumid(String consumid) {
        this.consumid = consumid;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverthmb() {
        return coverthmb;
    }

    public void setCoverthmb(String coverthmb) {
        this.coverthmb = coverthmb;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDummies() {
        return dummies;
    }

    public void setDummies(String dummies) {
        this.dummies = dummies;
    }

    public String getId() {
        return idPub;
    }

    /**
     * Stored under a different name than its getter; getId reads it back.
     */
    public void setIdPub(String id) {
        this.idPub = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getStoreproductid() {
        return storeproductid;
    }

    public void setStoreproductid(String storeproductid) {
        this.storeproductid = storeproductid;
    }

    public List<Addons> getAddonlist() {
        return addonlist;
    }

    public void setAddonlist(List<Addons> addonlist) {
        this.addonlist = addonlist;
    }

    public PublicationType getParent() {
        return parent;
    }

    public void setParent(PublicationType parent) {
        this.parent = parent;
    }

    /**
     * Returns the parent's id, or null when no parent is set.
     */
    public String getIDTPU() {
        return parent != null ? parent.getId() : null;
    }

    public void setDummies(List<DummyType> dummies) {
        this.dummiesList = dummies;
    }

    /**
     * Returns the position of the first dummy whose name equals edition exactly (compareTo is
     * case-sensitive), or -1. Dummies with null or empty names are skipped but still counted, so
     * the index lines up with dummiesList; e.g. names [null, "A"] searched for "A" returns 1.
     */
    public int containsEdition(String edition) {
        int idx = -1;
        for (DummyType dummy : getDummiesList()) {
            idx++;

            if (!TextUtils.isEmpty(dummy.getName()) && dummy.getName().compareTo(edition) == 0) {
                return idx;
            }
        }

        return -1;
    }

    public DummyType getDummyByDefault(String edition) {
        DummyType res = null;


        // With an edition and a non-empty list, the result starts as the first dummy and is
        // replaced by the first name that collates equal. Otherwise the result is just the first
        // dummy, or null when the list is missing or empty.
        if (edition != null && dummiesList != null && !dummiesList.isEmpty()) {
            res = dummiesList.get(0);
            for (DummyType auxdummy : dummiesList) {
                // A Collator for the default locale with canonical decomposition treats composed
                // and decomposed forms of the same accented character as equal, which a plain
                // string comparison would not. Its default tertiary strength still tells case
                // apart.
                Collator clt = Collator.getInstance(Locale.getDefault());
                clt.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
                if (clt.compare(edition, auxdummy.getName()) == 0) {
                    res = auxdummy;
                    break;
                }
            }
        } else {
            res = dummiesList != null && dummiesList.size() > 0 ? dummiesList.get(0) : null;
        }
        return res;
    }

    public DummyType getDummyType(String idDummy) {
        DummyType res = null;
        for (DummyType dum : dummiesList) {
            // Takes the first dummy with this id; the result stays null when none matches.
            if (dum.getId().equals(idDummy)) {
                res = dum;
                break;
            }
        }
        return res;
    }

    public List<DummyType> getDummiesList() {
        return dummiesList;
    }

    /**
     * Obtiene los dummies almacenados en esta publicación si estos están también en el array pasado por parámetro.
     */
    public List<DummyType> getDummiesInPub(List<String> edcsInTpu) {
        List<DummyType> edcsInPubAndTpu = new ArrayList<DummyType>();
        // The output follows the order of edcsInTpu, and a name repeated there adds the same dummy
        // more than once.
        for (String edcInTpu : edcsInTpu) {
            int edcInPubPos = containsEdition(edcInTpu);
            if (edcInPubPos != -1) {
                edcsInPubAndTpu.add(getDummiesList().get(edcInPubPos));
            }
        }
        return edcsInPubAndTpu;
    }

    public List<String> getStoreProductIdList() {
        return storeProductIdList;
    }

    public void setStoreProductIdList(List<String> storeProductIdList) {
        this.storeProductIdList = storeProductIdList;
    }

    public String toString() {

        // dummiesList, parent and storeProductIdList are left out of this text.
        StringBuffer sb = new StringBuffer("Publication [");

        sb.append("productid=" + productid);
        sb.append(", consumid=" + consumid);
        sb.append(", storeproductid=" + storeproductid);
        sb.append(", cover=" + cover);
        sb.append(", coverthmb=" + coverthmb);
        sb.append(", date=" + date);
        sb.append(", dummies=" + dummies);
        sb.append(", idPub=" + idPub);
        sb.append(", name=" + name);
        sb.append(", num=" + num);

        // Shows only the add-on count, or the word null when the list is missing.
        sb.append(", addonlist={" + (addonlist==null?"null":addonlist.size()) + "}" );

        sb.append("]");


        return sb.toString();
    }

}
