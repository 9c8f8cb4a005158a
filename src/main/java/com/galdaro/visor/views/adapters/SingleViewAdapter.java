/*
 * Pages through a list of publications, building one SingleViewPage per position. Each
 * instantiation takes the publication's default dummy for the current edc and starts addon
 * downloads for it. It then builds an internal id from the context's system and TPU ids plus the
 * publication and dummy ids, and looks up the progressive download state under that id. Because
 * getItemPosition returns POSITION_NONE, setPublications rebuilds every page.
 */
package com.galdaro.visor.views.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.billing.VisorBillingService;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.utils.IDUtils;
import com.galdaro.visor.views.SingleViewPage;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;

import java.util.List;

public class SingleViewAdapter extends PagerAdapter {
	
	private List<Publication> mPublications;
	private Activity mActivity;
	public SingleViewAdapter(List<Publication> pubs, Activity activity) {
		mPublications = pubs;
		mActivity = activity;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		
	}

	@Override
	public int getCount() {
		return mPublications.size();
	}
	
    @Override
    public int getItemPosition(Object object) {
    	// POSITION_NONE makes the ViewPager recreate every page on notifyDataSetChanged.
    	return POSITION_NONE;
    }

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		Publication publication = mPublications.get(position);
		// dummy.getId() is read below, so a publication without a default dummy throws
		// NullPointerException here.
		DummyType dummy = publication.getDummyByDefault(VisorApp.getManager().getCurrentContext().getCurrentEdc());
	 	// Runs on every instantiation, including the recreations that follow notifyDataSetChanged.
	 	VisorApp.getManager().downloadAddonsForCurrentTPU(publication, dummy, VisorApp.getContext().getCurrentEdc(), position );
     	FlowContext currContext = VisorApp.getManager().getCurrentContext();
     	PublicationType pubType        = currContext.getCurrentTPU();
     	// This id keys both the download state lookup and the page view.
     	String internalID = IDUtils.generatedInternalId(currContext.getIdSys(), currContext.getIdTpu(),
     			publication.getId(), dummy.getId());
     	VisorBillingService billing = VisorBillingService.getInstance();
     	// When the billing service exists, it is given the current list on every instantiation.
     	if (!(billing==null)) {
     		billing.setPublications(mPublications);
     	}
     	ProgressiveDownload.DownloadStates pubState = ProgressiveDownload.getInstance().getStateForId(internalID);
     	
     	SingleViewPage view = new SingleViewPage(internalID, mActivity, pubType, publication,VisorApp.getManager().getUrlTPU(), pubState);

     	container.addView(view);
     	
     	return view;
     		
     	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page object is the view that instantiateItem added.
		return view == object;
	}
	
	public void setPublications(List<Publication> pubs) {
		mPublications = pubs;
		// The count and all pages are rebuilt from the new list.
		notifyDataSetChanged();
	}

}
