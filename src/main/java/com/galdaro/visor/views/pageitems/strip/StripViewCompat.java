/*
 * Builds the strip view for the running platform: StripView11 on Honeycomb or later, otherwise
 * StripView8. Both are created with the IPVDualPagerActivity instance as their context.
 */
package com.galdaro.visor.views.pageitems.strip;

import android.content.Context;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Strip;

public class StripViewCompat {
	
	public static StripView newInstance(Context context, Strip strip, ViewPagerPage.ParentInfo parentInfo) {
		StripView  imageView;
		if (VersionUtils.isHoneycombOrHigher()) {
				imageView = new StripView11(IPVDualPagerActivity.getInstance(), strip, parentInfo);
		} else {
				imageView = new StripView8(IPVDualPagerActivity.getInstance(), strip, parentInfo);
		}
		return imageView;
	
	}

}
