package com.galdaro.visor.billing;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

/**
 * Pestaña "compra" del diálogo de compras: la lista de artículos de DialogBillingFragment.mBillingItems.
 * Al elegir uno se avisa al diálogo con su SKU y el id original de la publicación.
 */
public class BillingListTab extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new BillingItemListAdapter(getActivity(), DialogBillingFragment.mBillingItems));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String sku = (String) l.getItemAtPosition(position);
		DialogBillingFragment.onSelectedItem(sku, DialogBillingFragment.mBillingItems.getOriginalIdForSKU(sku));
	}
}
