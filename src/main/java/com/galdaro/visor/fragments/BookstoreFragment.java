/*
 * Lists the downloaded editions from the DownloadEntry content provider through a CursorLoader,
 * with the newest download first. The list is reloaded whenever the flow manager notifies its
 * bookstore observers. A row tap opens the edition in IPVDualPagerActivity only when its download
 * state allows reading, after pushing a reading context built from the row's stored ids and paths;
 * the mContextPushed flag lets the following onResume pop that context once. Each row's button
 * deletes its edition through the manager, and menu visibility changes call the library-visit
 * event's init and send methods.
 */
package com.galdaro.visor.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.activities.IPVDualPagerActivity;
import com.galdaro.visor.activities.ProtecFragmentActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBClasses.DownloadEntry;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.IDUtils;
import com.galdaro.visor.utils.LogUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * "Mi carpeta": las ediciones descargadas de la base de datos. Pulsar una la abre en el lector
 * (en un contexto creado desde la descarga, que se retira al volver); su boton la borra.
 * La lista se recarga al abrir el menu (loader 0) y tras cada borrado.
 */
public class BookstoreFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, Observer,
		AdapterView.OnItemClickListener, ProtecFragmentActivity.MenuFragmentVisibilityListener {

	private static final String LOG_TAG = "BookstoreFragment";

	/**
	 * Column order is relied on by index elsewhere: 1 internal id, 2 publication name, 3 edition
	 * name, 4 publication date, 5 cover path, 6 issue path and 7 publication context. _ID comes
	 * first because CursorAdapter needs an _id column.
	 */
	private static final String[] PROJECTION = new String[] { DownloadEntry._ID, DownloadEntry.COLUMN_NAME_ID,
			DownloadEntry.COLUMN_NAME_PUBNAME, DownloadEntry.COLUMN_NAME_EDITIONNAME,
			DownloadEntry.COLUMN_NAME_PUBDATE, DownloadEntry.COLUMN_NAME_COVERPATH,
			DownloadEntry.COLUMN_NAME_ISSUEPATH, DownloadEntry.COLUMN_NAME_PUBCTX };

	private DownloadsAdapter mAdapter;
	private TextView mEmpty;
	/** Hay un contexto apilado por createContextFrom que se retira al volver del lector */
	private boolean mContextPushed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_bookstore, container, false);
		mEmpty = (TextView) v.findViewById(R.id.bookstore_empty);
		mEmpty.setText(ResourceResolver.getTextByLevel("text_bookstore_empty"));
		mAdapter = new DownloadsAdapter(getActivity());
		ListView list = (ListView) v.findViewById(R.id.bookstore_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and removed in onDestroyView, so deletions reach update only while the
		// view exists.
		VisorApp.getManager().addBookstoreObserver(this);
		// Loader id 0 is the same id that update restarts.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs on first display and on every return to the fragment. The flag makes
		// popContext run only once, after onItemClick has pushed a context.
		if (mContextPushed) {
			mContextPushed = false;
			VisorApp.getManager().popContext();
		}
	}

	@Override
	public void onDestroyView() {
		VisorApp.getManager().removeBookstoreObserver(this);
		super.onDestroyView();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// No selection, so every download row is loaded, ordered by download date descending.
		return new CursorLoader(getActivity(), DownloadEntry.CONTENT_URI, PROJECTION, null, null,
				DownloadEntry.COLUMN_NAME_DOWNLOADDATE + " DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
		// The empty label shows both for a null cursor and for zero rows.
		mEmpty.setVisibility(data == null || data.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the old cursor.
		mAdapter.swapCursor(null);
	}

	/**
	 * Aviso de FlowManager.deleteDummys (tambien desde AutoDeleteService, en otro hilo).
	 */
	@Override
	public void update(Observable observable, Object data) {
		// update can arrive on another thread, so the restart is posted to the UI thread. isAdded
		// is checked again because the fragment may detach between posting and running.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isAdded()) {
						getLoaderManager().restartLoader(0, null, BookstoreFragment.this);
					}
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor c = (Cursor) mAdapter.getItem(position);
		// Column 1 is the internal id; IDUtils splits it into system, kiosk, publication and dummy
		// ids.
		String internalId = c.getString(1);
		ProgressiveDownload.DownloadStates state = ProgressiveDownload.getInstance().getStateForId(internalId);
		// Como en la portada: solo se lee lo ya descargado o listo para leer
		if (state != ProgressiveDownload.DownloadStates.READ
				&& state != ProgressiveDownload.DownloadStates.DOWNLOADING_AND_READY_FOR_READING) {
			// Any other state, including a null one from getStateForId, only logs and leaves the
			// list as it is.
			LogUtils.info(LOG_TAG, "Edicion no lista para leer " + internalId + " (" + state + ")");
			return;
		}
		ProtecFragmentActivity.sendEventLibraryInteraction();
		// Columns 6 and 7 give the issue XML relative path and the publication context JSON for
		// the new context.
		VisorApp.getManager().createContextFrom(IDUtils.getIdSys(internalId), IDUtils.getIdTPU(internalId),
				IDUtils.getIdPub(internalId), IDUtils.getIdDummy(internalId), c.getString(6), c.getString(7));
		// Set before startActivity so the onResume after returning from the reader pops this
		// context.
		mContextPushed = true;
		Intent i = new Intent(getActivity(), IPVDualPagerActivity.class);
		i.putExtra(IPVDualPagerActivity.EXTRA_PDF_SECURITY_VERSION, DBWrapper.getSecurityVersionFor(internalId));
		startActivity(i);
		// Runs right after startActivity has returned, while the reader is still being launched.
		DBWrapper.markDummyAsRead(internalId);
	}

	@Override
	public void onVisibilityChange(boolean visible) {
		// Visible starts the visit event and hidden sends it, so each visibility change pairs one
		// init with one send.
		if (visible) {
			ProtecFragmentActivity.initEventVisitLibraryEnd();
		} else {
			ProtecFragmentActivity.sendEventVisitLibraryEnd();
		}
	}

	private class DownloadsAdapter extends CursorAdapter {

		DownloadsAdapter(Context context) {
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.bookstore_row, parent, false);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Held in a final local so the click listener captures this row's id. The listener is
			// replaced on every bind because row views are recycled.
			final String internalId = cursor.getString(1);
			((TextView) view.findViewById(R.id.bookstore_row_title)).setText(cursor.getString(2));
			// A date of ten or more characters is cut to its first ten, the YYYY-MM-DD part of an
			// ISO 8601 value. A null or shorter date adds nothing to the subtitle.
			String date = cursor.getString(4);
			// publicationdate en ISO 8601: se muestra el dia
			((TextView) view.findViewById(R.id.bookstore_row_subtitle)).setText(cursor.getString(3)
					+ (date != null && date.length() >= 10 ? " " + date.substring(0, 10) : ""));
			((ImageView) view.findViewById(R.id.bookstore_row_cover)).setImageBitmap(BitmapFactory
					.decodeFile(ResourcesManager.getInstance().getQuioscosLocalPath() + cursor.getString(5)));
			Button delete = (Button) view.findViewById(R.id.bookstore_row_delete);
			delete.setText(ResourceResolver.getTextByLevel("text_bookstore_delete"));
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProtecFragmentActivity.sendEventLibraryInteraction();
					// Deletion goes through the manager, whose notification reaches update and
					// reloads the list.
					VisorApp.getManager().deleteDummys(new String[] { internalId });
				}
			});
		}
	}
}
