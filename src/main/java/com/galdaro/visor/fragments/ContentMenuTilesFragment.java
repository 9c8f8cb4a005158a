package com.galdaro.visor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdaro.R;
import com.galdaro.visor.billing.VisorBillingService;
import com.galdaro.visor.custombutton.AccessChecker;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.resourcesmanager.ResourceResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de tiles del menu lateral, construida con los customButtons de la configuracion, mas el
 * de herramientas (opcion "herramientas") que la configuracion no crea. La seleccion se entrega a
 * la activity, que debe implementar OnSelectedListener; un enlace web sin acceso muestra su
 * NAMessage.
 */
public class ContentMenuTilesFragment extends Fragment implements AdapterView.OnItemClickListener {

	public static final String TAG = ContentMenuTilesFragment.class.getSimpleName();
	private static final String ARG_HAS_DETAIL = "hasDetailFragment";

	public interface OnSelectedListener {
		void onSelectedItem(TileMenu tileMenu);
	}

	private final List<TileMenu> mTiles = new ArrayList<TileMenu>();
	private TilesAdapter mAdapter;
	private AccessChecker mAccessChecker;

	/**
	 * @param hasDetailFragment true when the selection opens in a detail pane beside the list, so
	 *                          the selected tile stays marked.
	 */
	public static ContentMenuTilesFragment newInstance(boolean hasDetailFragment) {
		ContentMenuTilesFragment fragment = new ContentMenuTilesFragment();
		Bundle args = new Bundle();
		args.putBoolean(ARG_HAS_DETAIL, hasDetailFragment);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.content_menu_tiles, container, false);
		mAdapter = new TilesAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		loadInventory();
		return list;
	}

	/**
	 * Rebuilds the tiles from the configuration's custom buttons; hidden ones are left out. The
	 * store inventory of the current publication screen, if any, gates the web links.
	 */
	public void loadInventory() {
		VisorBillingService billing = VisorBillingService.getInstance();
		mAccessChecker = new AccessChecker(billing != null ? billing.getInventory() : null);
		mTiles.clear();
		boolean hasTools = false;
		List<TileMenu> buttons = AppConfig.getInstance().getCustomButtons();
		if (buttons != null) {
			for (TileMenu tile : buttons) {
				hasTools |= tile.getType() == TileMenu.TileType.TOOLS;
				if (tile.isVisible()) {
					mTiles.add(tile);
				}
			}
		}
		if (!hasTools && AppConfig.getInstance().displayTools()) {
			mTiles.add(new TileMenu(TileMenu.TileType.TOOLS, null, ResourceResolver.getTextByLevel("text_tools_title"),
					"menu_herramientas_icon_off.png", "menu_herramientas_icon_on.png"));
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TileMenu selected = mTiles.get(position);
		if (!mAccessChecker.isAccesible(selected)) {
			Toast.makeText(getActivity(), selected.getNoAccessMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		boolean keepSelection = getArguments() != null && getArguments().getBoolean(ARG_HAS_DETAIL, false);
		for (TileMenu tile : mTiles) {
			if (tile == selected && keepSelection) {
				tile.on();
			} else {
				tile.off();
			}
		}
		mAdapter.notifyDataSetChanged();
		((OnSelectedListener) getActivity()).onSelectedItem(selected);
	}

	private class TilesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTiles.size();
		}

		@Override
		public Object getItem(int position) {
			return mTiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView != null ? convertView
					: LayoutInflater.from(parent.getContext()).inflate(R.layout.content_menu_tiles_row, parent, false);
			TileMenu tile = mTiles.get(position);
			TextView title = (TextView) row.findViewById(R.id.content_menu_tiles_row_title);
			title.setText(tile.getDisplayText());
			ImageView icon = (ImageView) row.findViewById(R.id.content_menu_tiles_row_icon);
			icon.setImageBitmap(ResourceResolver.getImageByLevel(parent.getContext(), tile.getIcon(),
					ResourceResolver.Level.GLOBAL_PAYLOAD));
			return row;
		}
	}
}
