/*
 * Turns a BillingItems group into list rows: the row count and row order come from BillingItems,
 * and each row shows the readable label and the store price for the SKU at that position.
 */
package com.galdaro.visor.billing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdaro.R;

public class BillingItemListAdapter extends BaseAdapter {
    private Context mContext;
    private BillingItems mBillingItems;

    public BillingItemListAdapter(Context context, BillingItems billingItems) {
        mContext = context;
        mBillingItems = billingItems;
    }

    @Override
    public int getCount() {
        return mBillingItems.getItemCount();
    }

    @Override
    public Object getItem(int i) {
        return mBillingItems.getSKUForIndex(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the recycled view passed in is not reused.
        View rowView = inflater.inflate(R.layout.billing_list_item, viewGroup, false);

        // Descripción
        TextView description = (TextView) rowView.findViewById(R.id.billingDescriptionListItem);
        // getItem gives the store SKU for this position, with in-app items first and then
        // subscriptions; the same SKU keys both the label and the price lookups below.
        String sku = (String) this.getItem(i);
        String descriptionStr = mBillingItems.getLiteralForSKU(sku);

        description.setText(descriptionStr);

        description.setSelected(true);

        // Precio
        TextView price = (TextView) rowView.findViewById(R.id.billingPriceListItem);
        String priceStr = mBillingItems.getDetail(sku).getPrice();
        price.setText(priceStr);

        return rowView;
    }
}
