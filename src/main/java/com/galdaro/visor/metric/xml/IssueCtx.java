/*
 * Records where an event occurred in the content: an optional Page and an optional Item, each
 * rendered as a self-closing element with attributes inside <issuectx>. Unlike the other context
 * classes it and its nested types are Serializable. Fluent setters build an instance step by step.
 * clone copies Page and Item deeply so the copy can be changed independently. toJSON nests each
 * part as an object, and fromJSON reads each back as text and hands it to the part's own fromJSON.
 */
package com.galdaro.visor.metric.xml;

import android.text.TextUtils;

import com.galdaro.visor.utils.LogUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueCtx extends AbstractEvent implements Cloneable, Serializable {

    /**
     * Fixed stream ids keep previously serialized instances readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -9010932675929276011L;

    public static String LOG_TAG = "IssueCtx";

    private Page mPage;
    private Item mItem;

    public Page createPage() {
        return new Page();
    }

    public Item createItem() {
        return new Item();
    }

    public IssueCtx() {
    }

    public IssueCtx(Page page, Item item) {
        mPage = page;
        mItem = item;
    }

    /**
     * Returning this allows chained calls such as new IssueCtx().setPage(p).setItem(i).
     */
    public IssueCtx setPage(Page page) {
        mPage = page;
        return this;
    }

    public IssueCtx setItem(Item item) {
        mItem = item;
        return this;
    }

    public Page getPage() {
        return mPage;
    }

    public Item getItem() {
        return mItem;
    }

    public String getPageValue() {
        return (this.mPage != null) ? this.mPage.toString() : "";
    }

    public String getItemValue() {
        return (this.mItem != null) ? this.mItem.toString() : "";
    }

    /**
     * Each part is cloned rather than shared, and a null part stays null in the copy.
     */
    public Object clone() throws CloneNotSupportedException {
        IssueCtx newClone = new IssueCtx();
        newClone.setPage((this.mPage != null) ? (Page) this.mPage.clone() : null);
        newClone.setItem((this.mItem != null) ? (Item) this.mItem.clone() : null);
        return newClone;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // A missing part contributes nothing, so with neither set the result is
        // "<issuectx></issuectx>".
        sb.append("<issuectx>").append(this.getPageValue()).append(this.getItemValue()).append("</issuectx>");
        return sb.toString();
    }

    public static IssueCtx fromJSON(String json) {
        IssueCtx result;
        if (json == null) {
            result = null;
        } else {
            result = new IssueCtx();
            try {
                JSONObject obj = new JSONObject(json);
                // Android's getString returns a nested object as its JSON text, which
                // Page.fromJSON parses again. A missing key gives null, and Page.fromJSON(null)
                // returns null.
                result.mPage = Page.fromJSON(getJsonString(obj, "page"));
                result.mItem = Item.fromJSON(getJsonString(obj, "item"));
            } catch (JSONException e) {
                LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", e);
            }
        }
        return result;
    }

    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            // putOpt drops the key when the part is null, matching fromJSON reading a missing key
            // as null.
            result.putOpt("page", (this.mPage != null) ? this.mPage.toJSON() : null);
            result.putOpt("item", (this.mItem != null) ? this.mItem.toJSON() : null);
        } catch (JSONException e) {
            LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", e);
        }
        return result;
    }

    /**
     * The two index fields are carried by the constructor and clone but never written to XML or
     * JSON.
     */
    public static class Page implements Cloneable, Serializable {

        private static final long serialVersionUID = -5866666163631682924L;

        public String mId;
        public String mName;
        public String mPagnum;
        public String mPageGlbPagnum;
        public String mHorzPageIndex;
        public String mVertPageIndex;

        public Page() {
        }

        public Page(String id, String name, String pagnum, String pageGlbPagnum, String horzPageIndex, String vertPageIndex) {
            mId = id;
            mName = name;
            mPagnum = pagnum;
            mPageGlbPagnum = pageGlbPagnum;
            mHorzPageIndex = horzPageIndex;
            mVertPageIndex = vertPageIndex;
        }

        public String getIdValue() {
            // Each attribute ends with a space so the next one can follow directly. Only the name
            // is escaped; the id and page numbers are inserted raw.
            return (this.mId != null) ? "id=\"" + this.mId + "\" " : "";
        }

        public String getNameValue() {
            return (this.mName != null) ? "name=\"" + TextUtils.htmlEncode(this.mName) + "\" " : "";
        }

        public String getPagnumValue() {
            return (this.mPagnum != null) ? "pagnum=\"" + this.mPagnum + "\" " : "";
        }

        public String getPageGlbPagnumValue() {
            return (this.mPageGlbPagnum != null) ? "glbPagnum=\"" + this.mPageGlbPagnum + "\" " : "";
        }

        public Object clone() throws CloneNotSupportedException {
            Page newClone = new Page(this.mId, this.mName, this.mPagnum, this.mPageGlbPagnum, this.mHorzPageIndex, this.mVertPageIndex);
            return newClone;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            // For example, with id "3" and pagnum "5" set, the output is "<page id="3" pagnum="5"
            // />".
            sb.append("<page ").append(this.getIdValue()).append(this.getNameValue()).append(this.getPagnumValue()).append(this.getPageGlbPagnumValue()).append("/>");
            return sb.toString();
        }

        public JSONObject toJSON() {
            JSONObject result = new JSONObject();
            try {
                result.putOpt("id", this.mId);
                result.putOpt("name", this.mName);
                result.putOpt("pagnum", this.mPagnum);
                // The JSON key is pageGlbPagnum, while the XML attribute is glbPagnum.
                result.putOpt("pageGlbPagnum", this.mPageGlbPagnum);
            } catch (JSONException e) {
                LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", e);
            }
            return result;
        }

        public static Page fromJSON(String json) {
            Page result;
            if (json == null) {
                result = null;
            } else {
                // Unlike the outer fromJSON, this starts from an empty Page, so on a parse error
                // all fields stay null.
                result = new Page();
                try {
                    JSONObject obj = new JSONObject(json);
                    result.mId = getJsonString(obj, "id");
                    result.mName = getJsonString(obj, "name");
                    result.mPagnum = getJsonString(obj, "pagnum");
                    result.mPageGlbPagnum = getJsonString(obj, "pageGlbPagnum");
                } catch (JSONException e) {
                    LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", e);
                }
            }
            return result;
        }
    }

    public static class Item implements Cloneable, Serializable {

        private static final long serialVersionUID = 8902750067213084792L;

        public String mId;
        public String mName;
        public String mSect;

        public Item() {
        }

        public Item(String id, String name, String sect) {
            mId = id;
            mName = name;
            mSect = sect;
        }

        public String getIdValue() {
            return (this.mId != null) ? "id=\"" + this.mId + "\" " : "";
        }

        public String getNameValue() {
            return (this.mName != null) ? "name=\"" + TextUtils.htmlEncode(this.mName) + "\" " : "";
        }

        public String getSectValue() {
            // Name and section go through htmlEncode because they are written inside double-quoted
            // attributes. The id is inserted as it is.
            return (this.mSect != null) ? "sect=\"" + TextUtils.htmlEncode(this.mSect) + "\" " : "";
        }

		public String getSect() {
			return this.mSect;
		}

        public Object clone() throws CloneNotSupportedException {
            Item newClone = new Item(this.mId, this.mName, this.mSect);
            return newClone;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            // For example, id "7" and section "A&B" give "<item id="7" sect="A&amp;B" />".
            sb.append("<item ").append(this.getIdValue()).append(this.getNameValue()).append(this.getSectValue()).append("/>");
            return sb.toString();
        }

        public JSONObject toJSON() {
            JSONObject result = new JSONObject();
            try {
                result.putOpt("id", this.mId);
                result.putOpt("name", this.mName);
                result.putOpt("sect", this.mSect);
            } catch (JSONException e) {
                LogUtils.errorLog(LOG_TAG, "Error al convertir a JSONObject", e);
            }
            return result;
        }

        /**
         * A null argument, such as a missing "item" key, returns null instead of an empty Item.
         */
        public static Item fromJSON(String json) {
            Item result;
            if (json == null) {
                result = null;
            } else {
                result = new Item();
                try {
                    JSONObject obj = new JSONObject(json);
                    result.mId = getJsonString(obj, "id");
                    result.mName = getJsonString(obj, "name");
                    result.mSect = getJsonString(obj, "sect");
                } catch (JSONException e) {
                    LogUtils.errorLog(LOG_TAG, "Error al convertir String a JSONObject", e);
                }
            }
            return result;
        }
    }
}
