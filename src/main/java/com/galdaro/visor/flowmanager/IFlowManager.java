/*
 * Declares the flow operations that screens reach through VisorApp.getManager(). These cover
 * loading a kiosk's (TPU) publications, marking the selected publication, dummy or addon, reading
 * addons for each pager position, and pushing or popping a reading context. Methods that take an
 * AdapterFlowManagerCallback return void, so their outcome can only arrive through that callback.
 */
package com.galdaro.visor.flowmanager;

import com.galdaro.visor.flowmanager.addonsmanager.DummyTypeListWrapper;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;

import java.util.List;

/**
 * Flujo de la aplicación: quioscos, publicaciones, ediciones y addons.
 */
public interface IFlowManager {

	boolean isMultiKiosk();

	List<Publication> getPublicationsForLastTPU();

	void getPublicationsForTPU(String idTPU, AdapterFlowManagerCallback callback);

	void getNextPublicationsForLastTPU(AdapterFlowManagerCallback callback);

	List<PublicationType> getPublicationTypes();

	void init(AdapterFlowManagerCallback callback);

	void getIssueItemsForDummy(String idDummy, boolean isAddon, AdapterFlowManagerCallback callback);

	ProgressiveDownload.DownloadStates getStateOfDummy(String idDummy);

	void setPublicationSelected(String idPub);

	void setIdDummySelected(String idDummy);

	void setIdAddonSelected(String idDummy);

	void downloadAddonsForCurrentTPU(Publication pub, DummyType dummy, String edicion, int position);

	/**
	 * position is a publication pager index. SingleViewFragment passes the page it shows, and its
	 * addons observer matches notifications against that same index.
	 */
	List<DummyTypeListWrapper> getCurrentAddons(int position);

	/**
	 * BookstoreFragment calls this before opening the reader and calls popContext on its next
	 * onResume, so each push is paired with one pop.
	 */
	void createContextFrom(String idSys, String idTpu, String idPub, String idDummy,
			String relativePathIssueXml, String jsonPubCtx);

	String getCurrentIssue();

	void popContext();

	void downloadAddonAllowed(boolean can, String key);

	boolean canDownloadAddon();

	void resetAddonsManager();

	interface IFlowManagerCallback {
		void onError(Throwable exception);

		void onSuccess();

		void onGlobalPayloadDownloaded();
	}

	/**
	 * Callback con cuerpos vacíos: se sobrescribe sólo lo que interesa.
	 */
	class AdapterFlowManagerCallback implements IFlowManagerCallback {
		@Override
		public void onError(Throwable exception) {
		}

		@Override
		public void onSuccess() {
		}

		@Override
		public void onGlobalPayloadDownloaded() {
		}
	}
}
