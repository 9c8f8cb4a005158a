/*
 * Describes a publication title in the catalogue: ids, cover and logo file names, the last issue
 * date, a sort order, the base URL for its files, a free flag, edition names, store product ids
 * and add-ons. getLastcoverthmbURL joins the base URL with the thumbnail file name.
 * getLastPubDateFormatted converts the stored compact date into a display form. compareTo orders
 * titles by their order field, so sorting a list of them uses that value.
 */
package com.galdaro.visor.xml.objects;

import android.text.TextUtils;

import com.galdaro.visor.utils.LogUtils;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PublicationType implements Comparable<PublicationType>, Serializable {

    private static final long serialVersionUID = -6856669654744250868L;
	private String id;
	private String idsys;
	private String lastcover;
	private String lastcoverthmb;
	private String logo;
	private String name;
	private String lastPubDate; // Indica la fecha de la última ISSUE. yyyyMMdd
	private Integer order;
	private String pubs;
	private URL urltpu;// url que apunta a la ruta de los ficheros
	private boolean free;

	private List<String> editions;

	private List<String> storeProductIdList;

	private List<Addons> addons;

	/**
	 * Lists start empty and free starts false; the setters can later replace any list, including
	 * with null.
	 */
	public PublicationType() {
	    editions = new ArrayList<String>();
	    storeProductIdList = new ArrayList<String>();
		free = false;
		addons = new ArrayList<Addons>();
	}

	public String getIdsys() {
		return idsys;
	}

	public void setIdsys(String idsys) {
		this.idsys = idsys;
	}

	public String getLastcover() {
		return lastcover;
	}

	public void setLastcover(String lastcover) {
		this.lastcover = lastcover;
	}

	public String getLastcoverthmb() {
		return lastcoverthmb;
	}

	/**
	 * Obtiene el lastcoverthmb como URL de internet
	 */
	public String getLastcoverthmbURL(){
		// An empty string is the result when urltpu is missing; the problem is logged rather than
		// thrown.
		String URLLastThumb="";
		if (urltpu == null) {
			LogUtils.wtf( "PublicationType","urltpu es null, esto no debe pasar nunca.");
		} else {
			// Plain concatenation with no separator added, so the base must already end in '/' for
			// a bare file name such as "t.jpg" to land under it.
			URLLastThumb = urltpu.toString() + lastcoverthmb;
		}
		return URLLastThumb;
	}
	
	public void setLastcoverthmb(String lastcoverthmb) {
		this.lastcoverthmb = lastcoverthmb;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getOrder() {
		return order;
	}

	public void setOrder(Integer order) {
		this.order = order;
	}

	public String getPubs() {
		return pubs;
	}

	public void setPubs(String pubs) {
		this.pubs = pubs;
	}

	public URL getUrltpu() {
		return urltpu;
	}

	public void setUrltpu(URL urltpu) {
		this.urltpu = urltpu;
	}

	public void setUrltpu(String url) {
		try {
			// A malformed string is logged and leaves urltpu null, so no earlier value is kept.
			urltpu = new URL(url);
		} catch (MalformedURLException e) {
			urltpu = null;
			LogUtils.wtf("PublicationType", e);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setFree(String free) {
		// Only the single character "1" yields true; null, "", "0", "10" and "true" all give
		// false.
		if (free == null || free.length() != 1) {
			this.free = false;
		} else {
			this.free = free.equalsIgnoreCase("1");
		}
	}

	public boolean isFree() {
		return this.free;
	}

	public List<String> getEditions() {
		return editions;
	}

	public void setEditions(List<String> editions) {
		this.editions = editions;
	}

	public List<String> getStoreProductIdList() {
		return storeProductIdList;
	}

	public void setStoreProductIdList(List<String> storeProductIdList) {
		this.storeProductIdList = storeProductIdList;
	}

	public List<Addons> getAddonslist() {
		return addons;
	}

	public void setAddonslist(List<Addons> addonlist) {
		this.addons = addonlist;
	}

	public void setLastPubDate(String lastDate) {
		this.lastPubDate = lastDate;
	}

	public String getLastPubDate() {
		return this.lastPubDate;
	}

	public String getLastPubDateFormatted() {
		String result = "";

		// A null or empty date gives an empty string.
		if (TextUtils.isEmpty(lastPubDate)) {
			result = "";
		} else {
			// SimpleDateFormat is lenient by default, so out-of-range parts such as month 13 roll
			// over into the next year instead of failing.
			SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			// The raw stored string is what comes back if parsing fails.
			result = getLastPubDate();
			Date date;
			try {
				date = fmt.parse(getLastPubDate());
				// The output has an unpadded day, a month abbreviation in the default locale, and
				// a four-digit year.
				SimpleDateFormat fmtOut = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
				result = fmtOut.format(date);
			} catch (ParseException e) {
				LogUtils.wtf("", e);
			}
		}

		return result;
	}

	@Override
	public String toString() {
		// The free flag is not printed.
		return "PublicationType [" +
				"id=" + id +
				", idsys=" + idsys +
				", lastcover=" + lastcover +
				", lastcoverthmb=" + lastcoverthmb +
				", logo=" + logo +
				", name=" + name + 
				", lastPubDate=" + lastPubDate +
				", order=" + order + 
				", pubs=" + pubs + 
				", urltpu=" + urltpu + 
				", editions=" + editions +
				", storeProductIdList=" + storeProductIdList +
				", addons=" + addons +
				"]";
	}

	@Override
	public int compareTo(PublicationType another) {
		// Sorts in ascending order of the Integer order value.
		return order.compareTo(another.getOrder());
	}


}
