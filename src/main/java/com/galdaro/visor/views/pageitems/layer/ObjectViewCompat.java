/*
 * Picks the layer for the platform version: ObjectView11, with animators and dragging, on
 * Honeycomb or later, and ObjectView8 otherwise. Both take the activity from
 * IPVDualPagerActivity.getInstance() as their context.
 */
package com.galdaro.visor.views.pageitems.layer;

import android.content.Context;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.ObjectOverlay;

public class ObjectViewCompat {

    public static ObjectView newInstance(Context context, ObjectOverlay pageItem, ViewPagerPage.ParentInfo parentInfo) {

        ObjectView objView;

        if (VersionUtils.isHoneycombOrHigher()) {
            objView = new ObjectView11(IPVDualPagerActivity.getInstance(), pageItem, parentInfo);
        } else {
            objView = new ObjectView8(IPVDualPagerActivity.getInstance(), pageItem, parentInfo);
        }

        return objView;
    }
}
