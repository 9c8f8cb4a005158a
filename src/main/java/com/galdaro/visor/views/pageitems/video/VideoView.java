/*
 * Abstract base for video page items that records the play-event data and resolves where the video
 * is read from. The lifecycle and network hooks do nothing here, and both scroll checks return
 * false.
 */
package com.galdaro.visor.views.pageitems.video;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.xml.eventdata.EventDataPlay;
import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.Video;

@SuppressLint("ViewConstructor")
public abstract class VideoView extends PageItemView<Video> {

    protected EventDataPlay mEventDataPlay;
    
	public VideoView(Context context, Video video, ViewPagerPage.ParentInfo parentInfo) {
		super(context, video, parentInfo);
        // The id is passed as its decimal string and the autoplay flag is true only when its value
        // is exactly 1.
        this.mEventDataPlay =
                new EventDataPlay(String.valueOf(mPageItem.getId().intValue()), mPageItem.getUrlMP4().toString(),
                		mPageItem.getAutoplay().intValue() == 1);
	}
	
	 protected String getVideoUri() {
	    	String uriVideo;
	    	if(mPageItem.getLocal()){
	    		uriVideo = "file://"+VisorApp.getInstance().manager.getCurrentContext().getFullPathOutputFolder()+mPageItem.getUrl().toString();
	    	}else{
	    		// Remote videos use the MP4 URL as given, ignoring getUrl.
	    		uriVideo = mPageItem.getUrlMP4().toString();
	    	}
	    	return uriVideo;
	    }
	    

	@Override
	protected void onAutoplay() {

	}

	@Override
	protected void onRestart() {

	}
	
	@Override
	protected void onPageLeave() {
		
	}


	@Override
	protected void onNetworkReEstablished() {
	}

	@Override
	protected void onNetworkDisconnected() {

	}
	
	@Override
	public boolean isAbleToScrollHorizontally(float x, float y, float dx, int numPointers) {
		// Always reports that it cannot scroll horizontally, whatever the position, distance or
		// pointer count.
		return false;
	}

	@Override
	public boolean isAbleToScrollVertically(float x, float y, float dy, int numPointers) {
		return false;
	}

}
