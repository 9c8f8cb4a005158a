/*
 * Link item on a page: an href, an id, four string attributes and a set of rectangular tap
 * regions. addRegion parses string coordinates into Rects, grows a bounding box over all of them
 * and indexes each rect by its right edge in a sorted map. intoRegion and intoSmallestRegion
 * reject points outside that box, then scan only rects whose right edge is at or past the point. A
 * single tap resolves the href against the current output folder and, if that file exists, opens
 * it in WebActivity.
 */
package com.galdaro.visor.xml.objects;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;

import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.views.ViewPagerPage;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ArtLink extends PageItem implements Serializable {
    public static final String TAG = "ArtLink";
    public static final String ARTLINK_EVENT = "artlinkevent";
    private static final long serialVersionUID = 4643440728242704429L;

    private String hRef;

    private String id;
    private String b;

    private String l;
    private String r;

    private String t;

    /**
     * Holds every successfully parsed region in insertion order; getRegionList hands out this same
     * list.
     */
    private List<Rect> regionList = new ArrayList<Rect>();
    /**
     * Bounding box of all regions, which stays null until the first successful addRegion, so
     * regions must be added before either hit-test method is called.
     */
    private Rect globalRegion = null;
    private SortedMap<Integer, List<Rect>> cachePosXRegionList = new TreeMap<Integer, List<Rect>>();

    public String gethRef() {
	return hRef;
    }

    public void sethRef(String hRef) {
	this.hRef = hRef;
    }

    public String getId() {
	return id;
    }

    public void setId(String id) {
	this.id = id;
    }

    public String getB() {
	return b;
    }

    public void setB(String b) {
	this.b = b;
    }

    public String getL() {
	return l;
    }

    public void setL(String l) {
	this.l = l;
    }

    public String getR() {
	return r;
    }

    public void setR(String r) {
	this.r = r;
    }

    public String getT() {
	return t;
    }

    public void setT(String t) {
	this.t = t;
    }

    @Override
    public String getIconName() {
	return null;
    }

    @Override
    public List<Rect> getRegionList() {
	return regionList;
    }

    /**
     * All four values are parsed before any state changes, so a non-numeric or null string returns
     * false and leaves the list, the map and the bounding box untouched. Example: (10, 20, 30, 40)
     * stores Rect(10, 20, 40, 60), keyed under right edge 40.
     */
    public boolean addRegion(String sx, String sy, String sw, String sh) {
	try {
	    int x = Integer.valueOf(sx);
	    int y = Integer.valueOf(sy);
	    int width = Integer.valueOf(sw);
	    int height = Integer.valueOf(sh);
	    Rect region = new Rect(x, y, x + width, y + height);
	    regionList.add(region);

	    if (globalRegion == null) {
		globalRegion = new Rect(x, y, x + width, y + height);
	    } else {
		globalRegion.left = Math.min(globalRegion.left, x);
		globalRegion.top = Math.min(globalRegion.top, y);
		globalRegion.right = Math.max(globalRegion.right, x + width);
		globalRegion.bottom = Math.max(globalRegion.bottom, y + height);

	    }

	    // Regions indexed by their right edge, so tailMap(x) skips those ending before x
	    List<Rect> listRegionX = cachePosXRegionList.get(x + width);
	    if (listRegionX == null) {
		listRegionX = new ArrayList<Rect>();
		cachePosXRegionList.put(x + width, listRegionX);
	    }
	    listRegionX.add(region);
	    return true;
	} catch (NumberFormatException nfe) {
	}
	return false;
    }

    @Override
    public Rect intoRegion(int x, int y) {
	if (globalRegion.contains(x, y)) {
	    // tailMap(x) keeps only keys at or above x, so rects that end before x are never scanned.
	    // Example: with right edges 10 and 30 and a tap at x=15, only the second rect is checked;
	    // a rect ending exactly at x is still scanned, but Rect.contains excludes its right edge.
	    SortedMap<Integer, List<Rect>> subRegion = cachePosXRegionList.tailMap(x);

	    // Returns the first containing rect in order of increasing right edge, then insertion
	    // order, which need not be the smallest one.
	    for (List<Rect> listRect : subRegion.values()) {
		for (Rect rect : listRect) {
		    if (rect.contains(x, y))
			return rect;
		}
	    }
	}
	return null;
    }

    public Rect intoSmallestRegion(int x, int y) {
	Rect smallestRect = null;
	if (globalRegion.contains(x, y)) {
	    SortedMap<Integer, List<Rect>> subRegion = cachePosXRegionList.tailMap(x);
	    int smallestArea = Integer.MAX_VALUE;
	    for (List<Rect> listRect : subRegion.values()) {
		for (Rect rect : listRect) {
		    if (rect.contains(x, y)) {
			int currentArea = rect.width() * rect.height();
			// The strict comparison keeps the rect found first when two areas are equal.
			if (currentArea < smallestArea) {
			    smallestArea = currentArea;
			    smallestRect = rect;
			}
		    }
		}
	    }
	}
	return smallestRect;
    }

    @Override
    public void onSingleTap(ViewPagerPage pagerPage) {
	Activity activity = pagerPage.getParentActivity();
	String uri_web = VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder() + this.gethRef();
	File file = new File(uri_web);
	// When the file is missing, the method only logs and returns, so no activity is started.
	if(!file.exists()){
	    LogUtils.info("ArtLink","No existe el recurso ArtLink: "+uri_web);
	    return;
	}
	
	// The id is sent under both id_artlink and pageItemId, together with the item's articles.
	Intent next = new Intent(activity, WebActivity.class);
	next.putExtra("uri_web", "file://" + uri_web);
	next.putExtra("fromartLink", true);
	next.putExtra("id_artlink", this.getId());
	next.putExtra("artlink", this.getArticles());
	next.putExtra("pageItemId", this.getId());
	activity.startActivity(next);
    }

    @Override
    public String toString() {
	String o = "ArtLink " + "href[" + hRef + "] " + "id[" + id + "] " + "showicon[" + this.showIcon + "] " + "b[" + b + "] " + "l[" + l + "] " + "r[" + r + "] " + "t[" + t + "]\n";

	if (regionList != null) {

	    for (Rect r: regionList ) {
		o += r + "\n";
	    }
	    
	}
	return o;
    }
}
