/*
 * Factory that picks the video page-item view by platform level: the TextureView inline player on
 * Ice Cream Sandwich or higher, otherwise the full-screen-only variant.
 */
package com.galdaro.visor.views.pageitems.video;

import android.content.Context;

import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.utils.VersionUtils;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Video;

public class VideoViewCampat {
	
	public static VideoView newInstance(Context context, Video video, ViewPagerPage.ParentInfo parentInfo) {
		VideoView videoView;
		if(VersionUtils.isIceCreamSandwichOrHigher()){
			// Both branches pass the pager activity instance as context instead of the context
			// argument.
			videoView = new VideoView14(IPVDualPagerActivity.getInstance(), video, parentInfo);
		}else{
			videoView = new VideoView8(IPVDualPagerActivity.getInstance(), video, parentInfo);		
		}
		return videoView;
	}
	

}
