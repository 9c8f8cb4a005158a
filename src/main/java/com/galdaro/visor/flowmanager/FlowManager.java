/*
 * Fetches, parses and keeps track of kiosk content, from publication types down to publications,
 * dummies and issue items. The network and XML work runs on new threads and reports back through
 * an AdapterFlowManagerCallback. All state lives in the FlowContext returned by getCurrentContext,
 * and earlier contexts are kept on a stack for createContextFrom, popContext and the Bundle save
 * and restore. init must run first, because it creates the context and stack that every other call
 * reads. It also releases a semaphore so other threads can block until the global payload step
 * ends. Two Observables tell listeners about finished addons and about issues deleted from the
 * bookstore.
 */
package com.galdaro.visor.flowmanager;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import com.galdaro.mas.android.library.v3.MASClient;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBClasses;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.flowmanager.addonsmanager.AddonsManager;
import com.galdaro.visor.flowmanager.addonsmanager.DummyTypeListWrapper;
import com.galdaro.visor.mas.VisorMASHelper;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.resourcesmanager.FileDescriptor;
import com.galdaro.visor.resourcesmanager.IResourcesManager;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.xml.objects.DummyType;
import com.galdaro.visor.xml.objects.IssueItems;
import com.galdaro.visor.xml.objects.Item;
import com.galdaro.visor.xml.objects.Publication;
import com.galdaro.visor.xml.objects.PublicationType;
import com.galdaro.visor.xml.objects.Publications;
import com.galdaro.visor.xml.objects.RsrcType;
import com.galdaro.visor.xml.parser.InvalidateXMLException;
import com.galdaro.visor.xml.parser.dummies.PublicationDummiesParserSax2;
import com.galdaro.visor.xml.parser.issue.IssueParserSax2;
import com.galdaro.visor.xml.parser.publication.PublicationParserSax2;
import com.galdaro.visor.xml.parser.publicationtype.PublicationTypesParserSax2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;
import java.util.concurrent.Semaphore;

import org.apache.http.client.HttpResponseException;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implements IFlowManager; the constructor creates no FlowContext, so getCurrentContext returns
 * null until init, restoreFlowContext or createContextFrom sets one.
 */
public class FlowManager implements IFlowManager {

    private static final String LOG_TAG = "FlowManager";

    /**
     * Contexts set aside by createContextFrom or restoreFlowContext, and brought back by
     * popContext; it stays null until init, createContextFrom or a two-key restore creates it.
     */
    private Stack<FlowContext> mContextStack;
    /**
     * The context every getter and background task reads; init, createContextFrom, popContext and
     * restoreFlowContext replace it.
     */
    private FlowContext mCurrentContext;

    private IFlowManagerCallback managerCallback;

    /**
     * Bundle key for the context to resume; when a bookmark context is on top of the stack, this
     * key holds the stacked context and FLOWCONTEXT_BK_BUNDLE_ID holds the current one.
     */
    private final String FLOWCONTEXT_BUNDLEI_ID = "FlowContextBundle";
    // Nombre clave para el objeto bundle del bookmark de default
    private final String FLOWCONTEXT_BK_BUNDLE_ID = "FlowContextBkBundle";

    /**
     * java.util.Observable delivers nothing unless its changed flag is set, so setChanged is
     * called before every notify; without it, onAddonsCompleted would reach no observer.
     */
    private Observable mAddonsObservable = new Observable() {
        @Override
        public void notifyObservers(Object data) {
          setChanged();
          super.notifyObservers(data);
        }
    };


    /**
     * Same setChanged override as the addons observable; deleteDummys notifies it once per deleted
     * id.
     */
    private Observable mBookstoreObservable = new Observable() {
        @Override
        public void notifyObservers(Object data) {
          setChanged();
          super.notifyObservers(data);
        }
    };

    /**
     * Parses and tracks addon lists per publication type, publication and dummy; it is keyed by
     * the position and edition values passed in here.
     */
    private AddonsManager mAddonsManager;

    /**
     * Becomes true once init has passed its global payload step; the semaphore starts with zero
     * permits so waitForGlobalPayLoadEndDownload blocks until then.
     */
    private boolean mGlobalPayLoadEndDownload;
    private Semaphore mWaitForGlobalPayLoadEndDownload;

    public FlowManager() {
        mAddonsManager = new AddonsManager();
        initGlobalPayLoadEndDownload();
    }

    /**
     * Counts the publication types parsed by init: 2 or more gives true, 0 or 1 gives false.
     */
    @Override
    public boolean isMultiKiosk() {
        return getCurrentContext().getPublicationTypesSize() > 1;
    }

    /**
     * The ordered list that getPublicationsForTPU and getNextPublicationsForLastTPU fill.
     */
    @Override
    public List<Publication> getPublicationsForLastTPU() {
        return getCurrentContext().getPublicationsOrdered();
    }

    /**
     * Lets the background threads send a failure to the caller when there is one, and only log it
     * when the callback is null.
     */
    private void onCallbackError(final Throwable t, IFlowManagerCallback callback) {
        if (callback != null) {
            callback.onError(t);
        } else {
            LogUtils.errorLog(LOG_TAG, "", t);
        }
    }

    /**
     * On a new thread, stores the TPU id, parses the TPU's addons at position 0, then downloads
     * the publications XML and each publication's dummies XML. A publication whose dummies return
     * an HTTP error is skipped with a log entry; one with a parse error is reported through
     * onError while the loop goes on. So a single call can send onError for one publication and
     * still end in onSuccess.
     */
    @Override
    public void getPublicationsForTPU(final String idTPU, final AdapterFlowManagerCallback callback) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                // Set first, because every getCurrentTPU call below runs after this point.
                getCurrentContext().setIdTpu(idTPU);
                ResourcesManager resManager = ResourcesManager.getInstance();
                mAddonsManager.parseAddonsOfPublicationType(idTPU, getCurrentContext().getCurrentTPU().getAddonslist(), getCurrentContext().getUrlBase(),0);

                InputStream isPublications = null;
                try {
                    isPublications = resManager.getResourceFromURL(getCurrentContext().getUrlBase() + getCurrentContext().getCurrentTPU().getPubs());
                    List<?> listPublications = new PublicationParserSax2(isPublications).parse();
                    // The parser returns a list whose first element is the Publications root.
                    Publications publications = (Publications) listPublications.get(0);
                    // Stored for getNextPublicationsForLastTPU, which fetches this link, and for
                    // hasNext.
                    getCurrentContext().setNextPublications(publications.getNext());

                    for (Publication pub : publications.getPublications()) {

                        InputStream isDummies = null;
                        try {

                            isDummies = resManager.getResourceFromURL(getCurrentContext().getUrlBase() + pub.getDummies());
                            PublicationDummiesParserSax2 dummyParser = new PublicationDummiesParserSax2(isDummies);
                            pub.setDummies(dummyParser.parse());
                            // Only publications whose dummies were downloaded and parsed reach the
                            // context.
                            getCurrentContext().addPublication(pub);

                            IOUtils.silentClose(isDummies);

                        } catch (HttpResponseException e) {
                            LogUtils.wtf(LOG_TAG, "idTPU [" + idTPU + "] HttpResponseException (" + e.getStatusCode() + ")[" + e.getMessage() + "]");
                        } catch (SAXParseException e) {
                            LogUtils.debugLog(LOG_TAG, "idTPU [" + idTPU + "] SAXParseException [" + e.getMessage() + "]");
                            onCallbackError(e, callback);
                        } finally {
                            IOUtils.silentClose(isDummies);
                        }
                    }

                    // FIXME : se descarga y descomprime tpupayload cada vez que se descagan las publicaciones de un TPU. Se debe de colocar un if
                    resManager.deleteTPUpayload(getCurrentContext().getTpupayloadPath());

                    // The old TPU payload is deleted first, then the zip is unpacked under
                    // recursos/ plus the TPU payload path. Any failure is only logged, so a
                    // missing payload does not stop the publication list from loading.
                    try {
                        resManager.downloadFromURLAndUnzip(getCurrentContext().getUrlBase() + "tpupayload_appandroid.zip",
                                "recursos/" + getCurrentContext().getTpupayloadPath(),
                                true);
                    } catch (Throwable e) {
                        LogUtils.info(LOG_TAG, getCurrentContext().getUrlBase() + "tpupayload_appandroid.zip", e);
                    }

                    // This selects the first ordered publication. If no publication was added,
                    // the error callback is called instead.
                    if (getCurrentContext().getPublicationsOrdered().isEmpty()) {
                        onCallbackError(new IOException("No publications for TPU [" + idTPU + "]"), callback);
                        return;
                    }
                    getCurrentContext().setIdPub(getCurrentContext().getPublicationsOrdered().get(0).getId());

                    if (callback != null) {
                        callback.onSuccess();
                    }

                } catch (IOException e) {
                    // HttpResponseException is an IOException, so an HTTP error on the main
                    // publications XML ends here and goes to onError.
                    onCallbackError(e, callback);
                } catch (SAXException e) {
                    onCallbackError(e, callback);
                } catch (InvalidateXMLException e) {
                    onCallbackError(e, callback);
                } finally {
                    // Closes the publications stream on every path, including the early return
                    // when no publication was added.
                    IOUtils.silentClose(isPublications);
                }

            }
        });

        t.start();

    }


    /**
     * Fetches the next page from the link saved by the previous page and replaces that link with
     * the new page's next link. It then attaches dummies to each publication and merges the page
     * into the context. The TPU's addons are parsed again at position 0 before onSuccess.
     */
    @Override
    public void getNextPublicationsForLastTPU(final AdapterFlowManagerCallback callback) {
        this.managerCallback = callback;

        Thread t = new Thread(new Runnable() {

            @Override
            @SuppressLint("UseSparseArrays")
            public void run() {

                ResourcesManager resManager = ResourcesManager.getInstance();
                InputStream isPublications = null;
                try {
                    isPublications = resManager.getResourceFromURL(getCurrentContext().getUrlBase() + getCurrentContext().getNextPublications());
                    List<?> listPublications = new PublicationParserSax2(isPublications).parse();
                    Publications publications = (Publications) listPublications.get(0);
                    getCurrentContext().setNextPublications(publications.getNext());

                    // Keyed by id, so if a page lists the same id twice, the later entry replaces
                    // the earlier one.
                    Map<String, Publication> newPubs = new HashMap<String, Publication>();
                    for (Publication pub : publications.getPublications()) {
                        try {
                            InputStream isDummies = resManager.getResourceFromURL(getCurrentContext().getUrlBase() + pub.getDummies());

                            PublicationDummiesParserSax2 dummyParser = new PublicationDummiesParserSax2(isDummies);
                            pub.setDummies(dummyParser.parse());

                            newPubs.put(pub.getId(), pub);

                            IOUtils.silentClose(isDummies);

                        } catch (HttpResponseException e) {
                            LogUtils.wtf(LOG_TAG, "idTPU [" + getCurrentContext().getIdTpu() + "] HttpResponseException (" + e.getStatusCode() + ")[" + e.getMessage() + "]");
                        } catch (SAXParseException e) {
                            LogUtils.debugLog(LOG_TAG, "idTPU [" + getCurrentContext().getIdTpu() + "] SAXParseException [" + e.getMessage() + "]");
                            onCallbackError(e, callback);
                        }

                    }

                    // The page is merged only after the loop, so an IOException on one dummy that
                    // is not an HttpResponseException goes to the outer catch and leaves out the
                    // whole page.
                    getCurrentContext().addAllPublication(newPubs);
                    mAddonsManager.parseAddonsOfPublicationType(getCurrentContext().getCurrentTPU().getId(), getCurrentContext().getCurrentTPU().getAddonslist(), getCurrentContext().getUrlBase(),0);
                    if (callback != null) {
                        callback.onSuccess();
                    }

                } catch (IOException e) {
                    onCallbackError(e, callback);
                } catch (SAXException e) {
                    onCallbackError(e, callback);
                } catch (InvalidateXMLException e) {
                    onCallbackError(e, callback);
                } finally {
                    IOUtils.silentClose(isPublications);
                }
            }
        });

        t.start();

    }


    /**
     * Callers get an empty list instead of null before the types are parsed.
     */
    @Override
    public List<PublicationType> getPublicationTypes() {
        return getCurrentContext().getPublicationTypes() == null ? new LinkedList<PublicationType>()
                : getCurrentContext().getPublicationTypes();
    }

    public String getUrlTPU() {
        return getCurrentContext().getUrlBase();
    }

    /**
     * On a new thread, starts a fresh stack and context and clears the downloaded config. It
     * copies web assets once, refreshes the global payload when online and loads it, then signals
     * that the payload step is done. Last, it downloads and parses quioscos.xml. onSuccess comes
     * only after the types are parsed; any failure in that last step returns early after onError.
     */
    @Override
    public void init(final AdapterFlowManagerCallback callback) {

        this.managerCallback = callback;

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // Replaced without a check, so a context restored or created before init is
                // discarded here.
                mContextStack = new Stack<FlowContext>();
                mCurrentContext = new FlowContext();
                IResourcesManager resManager = ResourcesManager.getInstance();

                //Remove Configuration
                AppConfig.getInstance().clearConfigDownloaded();
                Context context = VisorApp.getInstance().getApplicationContext();

                int lastVC = SharedPreferencesWrapper.getLastVersionCodeApp();

                // With a stored value of 0, or anything below 11, the four asset folders are
                // copied and 11 is saved, so later runs skip the copy.
                if (11 > lastVC) {
                    SharedPreferencesWrapper.saveLastVersionCodeApp(11);
                    IOUtils.copyAssets("webapp/css", context);
                    IOUtils.copyAssets("webapp/img", context);
                    IOUtils.copyAssets("webapp/js", context);
                    IOUtils.copyAssets("webapp/templates", context);
                }

                // When offline, the payload already on disk is kept and loaded below.
                if (NetworkUtils.isConnected()) {
                    resManager.deleteGlobalpayload();

                    final String url = AppConfig.getInstance().getQuioscoBaseURL() + "/globalpayload_appandroid.zip";
                    try {
                        // Both catches only log, so a failed download still goes on to load
                        // whatever payload is on disk.
                        resManager.downloadFromURLAndUnzip(url, "recursos", true);
                    } catch (IOException e) {
                        LogUtils.errorLog(LOG_TAG, "Globalpayload no encontrado " + url);
                    } catch (Throwable e) {
                        LogUtils.wtf(LOG_TAG, e);
                    }

                }

                // Cargar payload global
                VisorApp.getInstance().config.loadPayloadInLevel(ResourceResolver.Level.GLOBAL_PAYLOAD);

                MASClient.MAS().isNotificationEnabled(true);

                //FLAG de descarga de payload global
                updateGlobalPayLoadDownload();
                // Reached whether the download worked, failed or was skipped, so waiting threads
                // are released in each of these cases.
                if (callback != null)
                    callback.onGlobalPayloadDownloaded();

                try {
                    // Downloads quioscos.xml from the kiosk URL to a local file; the parser then
                    // reads that file by its absolute path.
                    File f = resManager.getResourceFromURL(AppConfig.getInstance().getQuioscoUrl(), "", "quioscos.xml");

                    PublicationTypesParserSax2 publicationTypesParser = new PublicationTypesParserSax2(
                            f.getAbsolutePath());
                    getCurrentContext().setPublicationTypes(publicationTypesParser.parse());

                } catch (IOException e) {
                    // With no callback, an IOException is only logged; the return keeps onSuccess
                    // from being sent after a failure.
                    if (callback != null)
                        callback.onError(e);
                    else
                        LogUtils.wtf(LOG_TAG, e);
                    return;
                } catch (InvalidateXMLException e) {
                    if (callback != null)
                        callback.onError(e);
                    LogUtils.wtf(LOG_TAG, e);
                    return;
                } catch (Throwable e) {
                    if (callback != null)
                        callback.onError(e);
                    LogUtils.wtf(LOG_TAG, e);
                    return;
                }

                // onSuccess comes only after the publication types are stored.
                if (callback != null)
                    callback.onSuccess();
            }
        });
        t.start();
    }

    /**
     * On a new thread, records the dummy, refreshes the issue payload (failures only logged) and
     * finds the DummyType. It then hands ProgressiveDownload a provider that lists the issue
     * files, writes the download row and fetches the cover.
     */
    @Override
    public void getIssueItemsForDummy(final String idDummy,final boolean isAddon,
            final AdapterFlowManagerCallback callback) {
        this.managerCallback = callback;
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                // Captured as finals at call time; the provider methods run later, and these
                // objects do not change even if the current context is replaced meanwhile.
                final FlowContext currentCxt = getCurrentContext();
                final Publication currentPublication = currentCxt.getCurrentPublication();
                final PubCtx currentPubCtx = currentCxt.getPubCtx();

                currentCxt.setIdDummy(idDummy);

                final ResourcesManager resManager = ResourcesManager.getInstance();
                resManager.deleteIssuepayload(currentCxt.getIssuepayloadPath());

                

                String url = null;
                try {
                    // The payload URL is the base URL, the parent folder of the publication's
                    // dummies path, and /issuepayload_appandroid.zip.
                    url = currentCxt.getUrlBase()
                            + IOUtils.getParentFolderOfPath(currentPublication.getDummies())
                            + "/issuepayload_appandroid.zip";

                    resManager.downloadFromURLAndUnzip(url, "recursos/"
                                    + currentCxt.getIssuepayloadPath(), true);
                    
                } catch (HttpResponseException e) {
                    LogUtils.wtf(LOG_TAG, "HttpResponseException url [" + url + "] code ["
                            + e.getStatusCode() + "] " + e.getMessage());
                } catch (Throwable e) {
                    LogUtils.wtf(LOG_TAG, "Error al descargar " + url, e);
                }
                
                final String tpuName = currentCxt.getCurrentTPU().getName();

                
                DummyType auxDummy = null;
                // For addons, every list is scanned and the break only leaves the inner loop, so
                // if two lists share the id the later match wins. If nothing matches, currentDummy
                // stays null and the provider steps that read it fail into their catch blocks.
                if(isAddon){
                    for(DummyTypeListWrapper addonsList:currentCxt.getAddons()){
                        for(DummyType dum: addonsList.getDummyTypes()){
                            if(dum.getId().equals(idDummy)){
                                auxDummy = dum;
                                break;
                            }
                        }
                    }
                }else{
                    auxDummy = currentCxt.getCurrentPublication().getDummyType(idDummy);
                }
                final DummyType currentDummy = auxDummy;

                final String issuePath = currentCxt.getIssueXmlPath();
                final String pathRelative = getCurrentContext().getTpupayloadPath();
                final String pathForCurrentState = getCurrentContext().getPathForCurrentState();
                final String urlBase = getCurrentContext().getUrlBase();
                // Names this download in ProgressiveDownload and in the download event sent after
                // the row is saved.
                final String callId = getCurrentContext().getUniqueKeyOfCurrentDummy();

                String directory = "quioscos/" + pathForCurrentState;
                final String urlIssueXml;
                // If the issue XML URL cannot be built, the method ends before any download starts
                // and reports the error.
                try {
                    urlIssueXml = getCurrentContext().getUrlIssueXml();
                } catch (UnsupportedEncodingException e1) {
                    LogUtils.wtf(LOG_TAG, e1);
                    if (callback != null) {
                        callback.onError(e1);
                    }
                    return;
                }

                // The directory is quioscos/ followed by the path for the current state, the same
                // folder the issue XML is saved into below.
                ProgressiveDownload.getInstance().start(callId, directory, new ProgressiveDownload.ProviderFilesDescriptor() {


                    @Override
                    public void newFilesDescriptor(ProgressiveDownload.FilesDescriptorStatus fDescriptorNew) throws Throwable {

                        try {

                            String issueXmlRelativePath = "quioscos/" + pathForCurrentState;

                            File issueXml = resManager
                                    .getResourceFromURL(urlIssueXml, issueXmlRelativePath);

                            FileInputStream isIssueXml = new FileInputStream(issueXml);
                            List<?> listIssueItems;
                            try {
                                listIssueItems = new IssueParserSax2(isIssueXml).parse();
                            } finally {
                                // Closes the stream right after parsing, whether or not the parser
                                // throws.
                                IOUtils.silentClose(isIssueXml);
                            }

                            IssueItems issueItems = (IssueItems) listIssueItems.get(0);

                            // Generar la lista de ficheros a descargar

                            String urlZips = IOUtils.getParentFolderOfPath(urlIssueXml);

                            // The list belongs to the status object, so entries added here reach
                            // ProgressiveDownload without a return value.
                            List<FileDescriptor> filesDescriptor = fDescriptorNew.getListFileDescriptor();
                            for (Item item : issueItems.getItems()) {

                                FileDescriptor fileDescriptor = new FileDescriptor(urlZips + "/"
                                        + item.getId() + ".zip", item.getSize().intValue(),
                                        ProgressiveDownload.FileTypeEnum.ITEM);

                                fileDescriptor.setItemId(item.getId());

                                filesDescriptor.add(fileDescriptor);
                            }

                            for (RsrcType rSrc : issueItems.getListRsrc()) {

                                FileDescriptor fileDescriptor = new FileDescriptor(urlZips + "/"
                                        + rSrc.getId() + ".zip", rSrc.getSize().intValue(),
                                        ProgressiveDownload.FileTypeEnum.OTHERS);

                                filesDescriptor.add(fileDescriptor);
                            }

                        } catch (Throwable e) {
                            if (callback != null) {
                                callback.onError(e);
                            }
                            throw e;
                        }

                    }

                    @Override
                    public void saveDataBase(ProgressiveDownload.FilesDescriptorStatus fDescriptorStatus) {
                        // Builds the downloads row from the values captured at call time. A
                        // publication date that cannot be read as yyyyMMdd in UTC becomes 0
                        // milliseconds, and an empty or null publication name falls back to the
                        // TPU name.
                        try {
                            
                            String pubName = currentPublication.getName();

                            // Guardar datos de la descarga en la base de datos

                            long dateInMiliseconds = LangUtils.parseDateWithDefault(
                                    currentPublication.getDate(), "yyyyMMdd", "UTC", 0L);

                            String dateISO8601 =
                                    LangUtils.Date
                                            .dateToStringInISO8601(new Date(dateInMiliseconds));

                            ContentValues values = new ContentValues();

                            // Stored relative to the TPU payload path, the same folder
                            // downloadCover saves the cover under.
                            values.put("coverpath", pathRelative + "/"
                                    + currentDummy.getCoverOrCoverThumb());
                            values.put("issuepath", issuePath);
                            values.put("publicationname", pubName != null && pubName.length() != 0 ? pubName : tpuName);
                            values.put("editionname", currentDummy.getName());
                            values.put("publicationdate", dateISO8601);
                            values.put("pubctx", currentPubCtx.toJSON().toString());

                            // The row is keyed by the call id carried on the status object, which
                            // deleteDummys later matches as internalId.
                            DBWrapper.insertDownload(fDescriptorStatus.getCallId(), values);

                            // Enviar el evento de MAS de descarga realizada
                            VisorMASHelper.sendDownloadEvent(callId);

                        } catch (Throwable e) {
                            // Errors here are logged and reported but not rethrown.
                            LogUtils.wtf(LOG_TAG, e);
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }
                    }

                    @Override
                    public void downloadCover() {
                        // The cover URL is the base URL plus the cover path; the file goes under
                        // quioscos/, the TPU payload path and the cover's parent folder. A failure
                        // is only logged.
                        try {
                            String url = urlBase + currentDummy.getCoverOrCoverThumb();
                            String saveToRelativeDir = "quioscos/" + pathRelative + "/"
                                    + IOUtils.getParentFolderOfPath(currentDummy.getCoverOrCoverThumb());
                            ResourcesManager.getInstance().getResourceFromURL(url,
                                    saveToRelativeDir);
                        } catch (Throwable e) {
                            LogUtils.wtf(LOG_TAG, e);
                        }
                    }
                });

            }
        });
        t.start();
    }

    @Override
    public ProgressiveDownload.DownloadStates getStateOfDummy(String idDummy)
    {
        return getCurrentContext().getStateOfDummy(idDummy);
    }

    /**
     * Sets which publication the current context treats as current.
     */
    @Override
    public void setPublicationSelected(String idPub) {
        getCurrentContext().setIdPub(idPub);
    }

    /**
     * Also clears the addon on the publication context, so it no longer names an addon picked
     * earlier.
     */
    @Override
    public void setIdDummySelected(String idDummy) {
        getCurrentContext().setIdDummy(idDummy);
        getCurrentContext().getPubCtx().setAddon(null);
    }

    @Override
    public void setIdAddonSelected(final String idDummy){
        getCurrentContext().setIdAddon(idDummy);
    }

    public void addAddonsObserver(Observer obs) {
        mAddonsObservable.addObserver(obs);
    }

    public void removeAddonsObserver(Observer obs) {
        mAddonsObservable.deleteObserver(obs);
    }

    /**
     * Does nothing when this position, edition, publication and dummy were already added.
     * Otherwise each level with a non-empty addon list is parsed, and a level with no addons is
     * marked done at once.
     */
    @Override
    public void downloadAddonsForCurrentTPU(final Publication pub, final DummyType dummy,final String edicion,final int position) {
        String idTPU = getCurrentContext().getIdTpu();
        String urlBase = getCurrentContext().getUrlBase();

        if (!mAddonsManager.alreadyAdded(position,edicion,pub.getId(),dummy.getId())) {
            if (pub.getAddonlist() != null && !pub.getAddonlist().isEmpty()) {
                mAddonsManager.parseAddonsOfPublication(idTPU, pub.getId(), pub.getAddonlist(), urlBase,position);
            } else {
                mAddonsManager.setAddonsOfPublicationDone(position,pub.getId());
            }
    
            if (dummy.getAddonlist() != null && !dummy.getAddonlist().isEmpty()) {
                mAddonsManager.parseAddonsOfDummy(idTPU,pub.getId(), dummy.getId(), dummy.getAddonlist(), urlBase,edicion,position);
            } else {
                mAddonsManager.setAddonsOfDummyDone(position,edicion,dummy.getId());
            }
        }
    }

    /**
     * Returns null when no publication is current. Otherwise it reads the addons for the default
     * dummy of the current edition, where the edition comes from VisorApp.getInstance().manager's
     * context. The result is stored on the context, where getIssueItemsForDummy searches it when
     * isAddon is true.
     */
    @Override
    public List<DummyTypeListWrapper> getCurrentAddons(int position) {
        List<DummyTypeListWrapper> res = null;

        FlowContext context = getCurrentContext();
        Publication currentPublication = context.getCurrentPublication();

        if (currentPublication != null) {
            DummyType dummy = currentPublication
                    .getDummyByDefault(getCurrentContext().getCurrentEdc());

            Publication pub = getCurrentContext().getCurrentPublication();

            res = mAddonsManager.getAddonsFor(getCurrentContext().getIdTpu(), pub.getId(), dummy.getId(), VisorApp.getInstance()
                    .manager.getCurrentContext().getCurrentEdc());

            getCurrentContext().setAddons(res);
        }

        return res;
    }

    /**
     * Observers receive an int array; position 2 with idTpu "15" gives {2, 15}. An idTpu that is
     * not a number throws NumberFormatException.
     */
    public void onAddonsCompleted(int position,String idTpu) {
        mAddonsObservable.notifyObservers(new int[]{position,Integer.valueOf(idTpu)});
    }

    public FlowContext getCurrentContext() {
        return mCurrentContext;
    }

    /**
     * Returns the text of the frame at index 4 of the current thread's stack trace, or null when
     * the trace has 4 or fewer frames.
     */
    private String getLastMethodCalled() {
        final int LAST_METHOD = 4;
        String lastMethodNameCalled = null;

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace != null && stackTrace.length > LAST_METHOD
                && stackTrace[LAST_METHOD] != null) {
            lastMethodNameCalled = stackTrace[LAST_METHOD].toString();
        }

        return lastMethodNameCalled;
    }


    /**
     * When exactly one context is stacked, the current context goes under the bookmark key and the
     * stacked one under the main key. Otherwise only the current context is saved, so contexts
     * deeper in the stack are not kept.
     */
    public void saveFlowContext(Bundle bundle) {
        // Si tiene marcado como bookmark de default
        if(mContextStack != null && mContextStack.size() == 1) {
            bundle.putSerializable(FLOWCONTEXT_BK_BUNDLE_ID, mCurrentContext);
            bundle.putSerializable(FLOWCONTEXT_BUNDLEI_ID, mContextStack.elementAt(0));
        }else {
            bundle.putSerializable(FLOWCONTEXT_BUNDLEI_ID, mCurrentContext);
        }
    }


    /**
     * Restores only when no context is loaded, as after the process was recreated. If both keys
     * are present it rebuilds the one-deep stack that saveFlowContext wrote; if only the main key
     * is present, it becomes the current context.
     */
    public void restoreFlowContext(Bundle bundle) {

        // Al no ser nulo, mCurrentContext es el contexto ultimo y no se debe tocar
        if(mCurrentContext == null) {

            FlowContext context = (FlowContext)bundle.getSerializable(FLOWCONTEXT_BUNDLEI_ID);
            FlowContext contextBk = (FlowContext)bundle.getSerializable(FLOWCONTEXT_BK_BUNDLE_ID);

            // Recuperar el context del bundle y apilarlo
            if(contextBk != null && context != null) {
                if (mContextStack == null) {
                    mContextStack = new Stack<FlowContext>();
                }
                mContextStack.push(context);
                mCurrentContext = contextBk;
            } else if(context != null) {
                mCurrentContext = context;
            }else {
                LogUtils.wtf(LOG_TAG,	"No existe la key [" + FLOWCONTEXT_BUNDLEI_ID
                        + "] en el objeto Bundle, no se pudo recuperar FlowContext");
            }

        }
    }


    /**
     * Pushes the current context, which is null if called before init, then builds a new one from
     * the ids and the JSON publication context. Its output folder is the parent folder of the
     * issue XML path.
     */
    @Override
    public void createContextFrom(String idSys, String idTpu, String idPub, String idDummy,
            String relativePathIssueXml, String jsonPubCtx) {

        if (mContextStack == null)
        {
            mContextStack = new Stack<FlowContext>();
        }

        mContextStack.push(mCurrentContext);

        String outputPath = IOUtils.getParentFolderOfPath(relativePathIssueXml);
        mCurrentContext = new FlowContext(idSys, idTpu, idPub, idDummy, jsonPubCtx, outputPath);
        mCurrentContext.setIssueXmlPath(relativePathIssueXml);

    }

    /**
     * Joins the local kiosk root and the context's relative issue XML path with no separator
     * added.
     */
    @Override
    public String getCurrentIssue()
    {
        return ResourcesManager.getInstance().getQuioscosLocalPath()
                + getCurrentContext().getIssueXmlPath();
    }


    /**
     * True only when a next link exists and is not empty.
     */
    public boolean hasNext() {
        return getCurrentContext().getNextPublications() != null && getCurrentContext().getNextPublications().length() != 0;
    }

    /**
     * Needs an earlier push; Stack.pop on an empty stack throws EmptyStackException.
     */
    @Override
    public void popContext() {
        if(mContextStack != null) {
            mCurrentContext = mContextStack.pop();
        }
    }

    public void moveTo(int currentItem) {
        mAddonsManager.moveTo(currentItem);
    }

    /**
     * Stores the permission on the current context under the given key.
     */
    @Override
    public void downloadAddonAllowed(boolean can,String key) {
        getCurrentContext().setCanDownloadAddon(can,key);
    }

    @Override
    public boolean canDownloadAddon() {
        return getCurrentContext().getCanDownloadAddon();
    }

    // Eliminar para del Bookstore
    public void deleteDummys(String[] ids){

        // Ids are bound as selection arguments, one placeholder each
        String[] selectionArgs = ids != null ? ids : new String[0];
        // Builds one placeholder per id so the ids are bound as selection arguments; three ids
        // give internalId IN (?, ?, ?).
        StringBuilder placeholders = new StringBuilder();
        for (int n = 0; n < selectionArgs.length; n++) {
            if (n > 0) {
                placeholders.append(", ");
            }
            placeholders.append('?');
        }

        // The projection order fixes the column indexes used below: 0 is internalId, 1 is
        // issuepath, 2 is pubctx.
        ContentResolver cr = VisorApp.getInstance().getContentResolver();
        //Get data from DB
        Cursor c = cr.query(
                DBClasses.DownloadEntry.CONTENT_URI,
                new String[] {  "internalId",
                                "issuepath",
                                "pubctx"},
                "internalId IN (" + placeholders + ")",
                selectionArgs,
                null);

        try {
            // For each row: send the deletion metric with the row's publication context, delete
            // the DB row, delete the issue files, remove the bookmark and notify bookstore
            // observers with the id. The metric uses values read from the cursor, so deleting the
            // row does not affect it.
            if (c.moveToFirst()) {
                do{
                    //Send ISSUEDELETION Metric
                    String pubCtxStr = c.getString(2);
                    MetricEvent currentEvent = MetricManager.getInstance().newEvent(MetricEvent.EventType.ISSUEDELETION);
                    currentEvent.setPubCtx(PubCtx.fromJSON(pubCtxStr));
                    currentEvent.send();
                    //Delete data from DB
                    String id = c.getString(0);
                    DBWrapper.deletePublicationById(id);
                    //Delete resources
                    ResourcesManager.getInstance().deleteDummy(c.getString(1));
                    //Delete bookmark
                    SharedPreferencesWrapper.deleteBookmark(id);
                    //Notify delete event
                    mBookstoreObservable.notifyObservers(id);
                }while (c.moveToNext());
            }
        } finally {
            // The cursor is closed even when a step inside the loop throws.
            c.close();
        }
    }


    /**
     * Observers receive each deleted internalId as a String.
     */
    public void addBookstoreObserver(Observer obs) {
        mBookstoreObservable.addObserver(obs);
    }

    public void removeBookstoreObserver(Observer obs) {
        mBookstoreObservable.deleteObserver(obs);
    }


    @Override
    public void resetAddonsManager() {
        mAddonsManager.reset();
    }

    /**
     * Clears the flag and installs a new semaphore with zero permits, so later waiters block until
     * the next updateGlobalPayLoadDownload.
     */
    public void initGlobalPayLoadEndDownload() {
        this.mGlobalPayLoadEndDownload = false;
        this.mWaitForGlobalPayLoadEndDownload = new Semaphore(0);
    }

    /**
     * Only the first call after a reset releases a permit; later calls see the flag and do
     * nothing.
     */
    public void updateGlobalPayLoadDownload() {
        if(!mGlobalPayLoadEndDownload) {
            mGlobalPayLoadEndDownload = true;
            mWaitForGlobalPayLoadEndDownload.release();
        }
    }

    /**
     * Returns at once if the flag is already set or the semaphore was never created; otherwise it
     * blocks until a permit is released, and it also returns when interrupted.
     */
    public void waitForGlobalPayLoadEndDownload() {
        if(mWaitForGlobalPayLoadEndDownload != null && !mGlobalPayLoadEndDownload) {
            try {
                mWaitForGlobalPayLoadEndDownload.acquire();
            } catch (InterruptedException e) {
            }
        }
    }
}
