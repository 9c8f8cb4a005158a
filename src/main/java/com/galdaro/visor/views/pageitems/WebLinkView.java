package com.galdaro.visor.views.pageitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.galdaro.visor.views.PageItemView;
import com.galdaro.visor.views.ViewPagerPage;
import com.galdaro.visor.xml.objects.WebLink;

/**
 * Zona de un enlace web en la página (con su icono si showicon): un toque abre el enlace.
 */
@SuppressLint("ViewConstructor")
public class WebLinkView extends PageItemView<WebLink> {

	public WebLinkView(Context context, WebLink webLink, ViewPagerPage.ParentInfo parentInfo) {
		super(context, webLink, parentInfo);
	}

	@Override
	public void onTapConfirmed() {
		mPageItem.onSingleTap(mParentInfo.getRootParent());
	}

	public static Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
		return WebLink.newEmailIntent(context, address, subject, body, cc);
	}
}
