package com.galdaro.visor.flowmanager;

import android.text.TextUtils;

import com.galdaro.visor.flowmanager.addonsmanager.DummyTypeListWrapper;
import com.galdaro.visor.metric.xml.IssueCtx;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.IDUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Estado del flujo: quioscos (TPU), el quiosco, la publicación y la edición actuales, sus addons y
 * las rutas que de ellos se derivan.
 * <ul>
 * <li>tpupayload: &lt;idSys&gt;/&lt;idTpu&gt; (bajo recursos/ y quioscos/)</li>
 * <li>issuepayload: tpupayload/&lt;idPub&gt; (bajo recursos/)</li>
 * <li>edición: tpupayload/&lt;idPub&gt;/&lt;idDummy&gt; (bajo quioscos/)</li>
 * </ul>
 */
public class FlowContext implements Serializable {

	private static final long serialVersionUID = -1603405574869335146L;

	private List<PublicationType> mPublicationTypes;
	private String mIdSys;
	private String mIdTpu;
	private String mIdPub;
	private String mIdDummy;
	private String mEdition;
	private String mNextPublications;
	/** Carpeta de la edición relativa a quioscos/, sólo en contextos creados de una descarga */
	private String mOutputPath;
	/** XML de la edición relativo a quioscos/, sólo en contextos creados de una descarga */
	private String mIssueXmlPath;
	private LinkedHashMap<String, Publication> mPublications = new LinkedHashMap<String, Publication>();
	private List<DummyTypeListWrapper> mAddons = new ArrayList<DummyTypeListWrapper>();
	private HashMap<String, Boolean> mCanDownloadAddon = new HashMap<String, Boolean>();
	private PubCtx mPubCtx = new PubCtx();
	private IssueCtx mIssueCtx = new IssueCtx();
	private int mIndexStackPage;

	public FlowContext() {
	}

	/**
	 * Contexto de una edición ya descargada.
	 */
	public FlowContext(String idSys, String idTpu, String idPub, String idDummy, String jsonPubCtx, String outputPath) {
		mIdSys = idSys;
		mIdTpu = idTpu;
		mIdPub = idPub;
		mIdDummy = idDummy;
		mOutputPath = outputPath;
		PubCtx pubCtx = PubCtx.fromJSON(jsonPubCtx);
		if (pubCtx != null) {
			mPubCtx = pubCtx;
		}
	}

	/********************************************************************************************
	 * TPU
	 ********************************************************************************************/

	public List<PublicationType> getPublicationTypes() {
		return mPublicationTypes;
	}

	public void setPublicationTypes(List<PublicationType> publicationTypes) {
		mPublicationTypes = publicationTypes;
	}

	public int getPublicationTypesSize() {
		return mPublicationTypes == null ? 0 : mPublicationTypes.size();
	}

	public String getIdTpu() {
		return mIdTpu;
	}

	/**
	 * Cambiar de TPU descarta sus publicaciones y la selección.
	 */
	public void setIdTpu(String idTpu) {
		mIdTpu = idTpu;
		mIdPub = null;
		mIdDummy = null;
		mNextPublications = null;
		mPublications.clear();
		mAddons.clear();
		PublicationType tpu = getCurrentTPU();
		if (tpu != null) {
			mIdSys = tpu.getIdsys();
			mPubCtx = new PubCtx().setTpu(new PubCtx.Tpu(tpu));
		}
	}

	public PublicationType getCurrentTPU() {
		if (mPublicationTypes != null) {
			for (PublicationType tpu : mPublicationTypes) {
				if (tpu.getId() != null && tpu.getId().equals(mIdTpu)) {
					return tpu;
				}
			}
		}
		return null;
	}

	public String getIdSys() {
		return mIdSys;
	}

	/**
	 * @return la URL de los ficheros del TPU actual, terminada en "/"
	 */
	public String getUrlBase() {
		String url = getCurrentTPU().getUrltpu().toString();
		return url.endsWith("/") ? url : url + "/";
	}

	/********************************************************************************************
	 * PUBLICACIONES
	 ********************************************************************************************/

	public void addPublication(Publication pub) {
		mPublications.put(pub.getId(), pub);
	}

	public void addAllPublication(Map<String, Publication> publications) {
		mPublications.putAll(publications);
	}

	/**
	 * @return las publicaciones, la más reciente (fecha yyyyMMdd) primero
	 */
	public List<Publication> getPublicationsOrdered() {
		List<Publication> list = new ArrayList<Publication>(mPublications.values());
		Collections.sort(list, new Comparator<Publication>() {
			@Override
			public int compare(Publication a, Publication b) {
				String da = a.getDate() == null ? "" : a.getDate();
				String db = b.getDate() == null ? "" : b.getDate();
				return db.compareTo(da);
			}
		});
		return list;
	}

	public String getNextPublications() {
		return mNextPublications;
	}

	public void setNextPublications(String nextPublications) {
		mNextPublications = nextPublications;
	}

	public void setIdPub(String idPub) {
		mIdPub = idPub;
		Publication pub = getCurrentPublication();
		if (pub != null) {
			mPubCtx.setPub(new PubCtx.Pub(pub)).setEdc(null).setAddon(null);
		}
	}

	public Publication getCurrentPublication() {
		return mPublications.get(mIdPub);
	}

	/********************************************************************************************
	 * EDICIONES Y ADDONS
	 ********************************************************************************************/

	public void setIdDummy(String idDummy) {
		mIdDummy = idDummy;
		DummyType dummy = getCurrentDummy();
		if (dummy != null) {
			mPubCtx.setEdc(new PubCtx.Edc(dummy.getId(), dummy.getName()));
		}
	}

	/**
	 * Un addon seleccionado pasa a ser la edición actual (claves y rutas).
	 */
	public void setIdAddon(String idAddon) {
		mIdDummy = idAddon;
		DummyType addon = getCurrentDummy();
		mPubCtx.setAddon(new PubCtx.Addon(idAddon, addon != null ? addon.getName() : null));
	}

	/**
	 * La edición actual, entre las de la publicación o entre sus addons.
	 */
	private DummyType getCurrentDummy() {
		Publication pub = getCurrentPublication();
		if (pub != null && pub.getDummiesList() != null) {
			for (DummyType dummy : pub.getDummiesList()) {
				if (dummy.getId().equals(mIdDummy)) {
					return dummy;
				}
			}
		}
		for (DummyTypeListWrapper wrapper : mAddons) {
			for (DummyType addon : wrapper.getDummyTypes()) {
				if (addon.getId().equals(mIdDummy)) {
					return addon;
				}
			}
		}
		return null;
	}

	public void setEdition(String edition) {
		mEdition = edition;
	}

	/**
	 * @return la edición elegida; si no, la de los ajustes para este TPU; si no, la de la
	 * configuración (edicionPorDefecto)
	 */
	public String getCurrentEdc() {
		if (mEdition != null) {
			return mEdition;
		}
		String edition = SharedPreferencesWrapper.getEditionByDefault(mIdSys + mIdTpu);
		return TextUtils.isEmpty(edition) ? AppConfig.getDefaultEdition() : edition;
	}

	public List<DummyTypeListWrapper> getAddons() {
		return mAddons;
	}

	public void setAddons(List<DummyTypeListWrapper> addons) {
		mAddons = addons != null ? addons : new ArrayList<DummyTypeListWrapper>();
	}

	public void clearAddonsMap() {
		mAddons.clear();
	}

	/**
	 * @param key IDUtils.generatedInternalId(idSys, idTpu, idPub, "")
	 */
	public void setCanDownloadAddon(boolean can, String key) {
		mCanDownloadAddon.put(key, can);
	}

	public boolean getCanDownloadAddon() {
		Boolean can = mCanDownloadAddon.get(IDUtils.generatedInternalId(mIdSys, mIdTpu, mIdPub, ""));
		return can != null && can;
	}

	/********************************************************************************************
	 * CLAVES Y RUTAS
	 ********************************************************************************************/

	public String getUniqueKeyOfCurrentDummy() {
		return IDUtils.generatedInternalId(mIdSys, mIdTpu, mIdPub, mIdDummy);
	}

	public ProgressiveDownload.DownloadStates getStateOfDummy(String idDummy) {
		return ProgressiveDownload.getInstance().getStateForId(
				IDUtils.generatedInternalId(mIdSys, mIdTpu, mIdPub, idDummy));
	}

	public String getTpupayloadPath() {
		return mIdSys + "/" + mIdTpu;
	}

	public String getIssuepayloadPath() {
		return getTpupayloadPath() + "/" + mIdPub;
	}

	/**
	 * @return la carpeta de la edición actual, relativa a quioscos/
	 */
	public String getPathForCurrentState() {
		return getIssuepayloadPath() + "/" + mIdDummy;
	}

	/**
	 * @return la carpeta de la edición, relativa a quioscos/ y terminada en "/"
	 */
	public String getOutputPath() {
		return (mOutputPath != null ? mOutputPath : getPathForCurrentState()) + "/";
	}

	public void setIssueXmlPath(String issueXmlPath) {
		mIssueXmlPath = issueXmlPath;
	}

	public String getFullPathOutputFolder() {
		return ResourcesManager.getInstance().getQuioscosLocalPath() + getOutputPath();
	}

	/**
	 * @return la ruta del XML de la edición, relativa a quioscos/
	 */
	public String getIssueXmlPath() {
		if (mIssueXmlPath != null) {
			return mIssueXmlPath;
		}
		String download = getCurrentDummy().getDownload();
		return getOutputPath() + download.substring(download.lastIndexOf('/') + 1);
	}

	/**
	 * @return la URL del XML de la edición (el atributo download de la dummy, relativo al TPU)
	 */
	public String getUrlIssueXml() throws UnsupportedEncodingException {
		StringBuilder url = new StringBuilder(getUrlBase());
		String[] segments = getCurrentDummy().getDownload().split("/");
		for (int i = 0; i < segments.length; i++) {
			url.append(i == 0 ? "" : "/").append(URLEncoder.encode(segments[i], "UTF-8").replace("+", "%20"));
		}
		return url.toString();
	}

	/********************************************************************************************
	 * CONTEXTOS DE MÉTRICAS
	 ********************************************************************************************/

	public PubCtx getPubCtx() {
		return mPubCtx;
	}

	public IssueCtx getIssueCtx() {
		return mIssueCtx;
	}

	public void updateIssueCtx(IssueCtx.Item item, IssueCtx.Page page) {
		mIssueCtx.setItem(item).setPage(page);
	}

	public void setIndexStackPage(int index) {
		mIndexStackPage = index;
	}
}
