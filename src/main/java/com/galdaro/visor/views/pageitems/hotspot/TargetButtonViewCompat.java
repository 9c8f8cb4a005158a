/*
 * Picks the animated TargetButtonView11 on Honeycomb or later, and TargetButtonView8 on older
 * versions.
 */
package com.galdaro.visor.views.pageitems.hotspot;

import android.content.Context;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.views.pageitems.TargetButton;

public class TargetButtonViewCompat {

	public static TargetButtonView newInstance(final Context context, final TargetButton btn, final ViewPagerPage.ParentInfo parentInfo) {
		TargetButtonView targetButtonView;
		// Both branches build the view with the activity returned by
		// IPVDualPagerActivity.getInstance().
		if (VersionUtils.isHoneycombOrHigher()) {
			targetButtonView = new TargetButtonView11(IPVDualPagerActivity.getInstance(), btn, parentInfo);
		} else {
			targetButtonView = new TargetButtonView8(IPVDualPagerActivity.getInstance(), btn, parentInfo);
		}
		return targetButtonView;

	}	
}
