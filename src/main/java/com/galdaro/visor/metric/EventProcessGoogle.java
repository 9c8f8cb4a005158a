/*
 * Runs as a worker thread that delivers metric events through a hidden WebView. For each event it
 * transforms the event's XML with a metric XSL stylesheet into an HTML file, then loads that file.
 * The thread then blocks on a semaphore until the WebViewClient releases it, and the final URL
 * suffix (#OK, #KO, #CANCEL or anything else) decides whether the send succeeded. setup must be
 * called before run, because run uses the callback to fetch events, check the network and mark
 * events delivered. When no stylesheet exists, or an event is older than the configured TTL,
 * events are marked delivered without being sent. getEventSubscribeMask works out once, from the
 * app config, which event types this processor accepts.
 */
package com.galdaro.visor.metric;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.longevitysoft.android.xml.plist.domain.True;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.FlowManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.resourcesmanager.ResourcesManager;
import com.galdaro.visor.utils.IOUtils;
import com.galdaro.visor.utils.LangUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.SystemUtils;
import com.galdaro.visor.utils.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

@SuppressLint("SetJavaScriptEnabled")
public class EventProcessGoogle extends EventProcessAdapter {
    public static String LOG_TAG = "ProcessEventGoogle";

    /**
     * Assigned only in setup; run dereferences it with no null check.
     */
    private IEventProcessCallback mCallback;

    /**
     * Directory that receives the generated metric.html file. If the application directory cannot
     * be resolved, it falls back to external storage.
     */
    private String mAppDirectory;
    private WebView mWebView;
    /**
     * onPageStarted sets this to -1, each onLoadResource adds one, and onPageFinished subtracts
     * one, releasing the semaphore only at 0. For example, start gives -1, two resource loads give
     * 1, and an #OK finish drops it to 0, which releases the waiting thread.
     */
    private int mLoadResourceCount;
    /**
     * Starts with zero permits, so acquire blocks the worker until a WebView callback calls
     * release.
     */
    private Semaphore mWebViewSem;
    /**
     * WebView callbacks write this and the worker thread reads it after the semaphore is acquired.
     */
    private boolean mResultLastExecution;
    private boolean mErrorReceived;
    /**
     * Once a direct loadUrl has thrown, this stays true, and every later load is posted to the
     * main looper.
     */
    private boolean mNeedMainThread;

    private static boolean DEBUG = false;
    private boolean isRunning;
    /**
     * The default of 3 is passed to the config getter, which may return a different value.
     */
    private int retriesBeforeDiscard = 3;
    /**
     * The default is seven days expressed in seconds (604800). The constructor converts the
     * configured value to milliseconds.
     */
    private long eventsTTL = (7 * 24 * 60 * 60);
    /**
     * -1 marks the subscribe mask as not yet computed. Any other value is a cached result.
     */
    private long mEventMask = -1;

    @SuppressLint("NewApi")
    public EventProcessGoogle() {

        setName(LOG_TAG);

        LogUtils.info(LOG_TAG, "Iniciando EventProcessGoogle");

        isRunning = false;

        mWebViewSem = new Semaphore(0);
        retriesBeforeDiscard = VisorApp.getInstance().config
                .getRetriesBeforeDiscard(retriesBeforeDiscard);
        // The config value is read in seconds and multiplied by 1000L in long arithmetic. For
        // example, 604800 s becomes 604,800,000 ms, which run compares against event ages.
        eventsTTL = VisorApp.getInstance().config.getEventsTTL(eventsTTL) * 1000L;

        mWebView = new WebView(VisorApp.getInstance());
        mWebView.getSettings().setJavaScriptEnabled(true);
        if (VersionUtils.isJellyBeanOrHigher()) {
            // On Jelly Bean and later, JavaScript in the local file: page may access content from
            // any origin.
            mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onLoadResource(WebView view, String url) {
                mLoadResourceCount++;
                if (DEBUG) {
                    LogUtils.debugLog(LOG_TAG, "onLoadResource " + url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mLoadResourceCount = -1;
                mErrorReceived = false;
                if (DEBUG) {
                    LogUtils.debugLog(LOG_TAG, "onPageStarted (" + url + ")");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtils.errorLog(LOG_TAG, "onReceivedError(" + errorCode + "," + description + "," + failingUrl + ")");
                mResultLastExecution = false;
                mErrorReceived = true;
                mWebViewSem.release();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The error flag is consumed here, so only the one finish that follows an error is
                // ignored.
                if (mErrorReceived) {
                    mErrorReceived = false;
                    return;
                }
                mLoadResourceCount--;
                Boolean result = null;

                if (url != null && url.endsWith("#OK")) {
                    result = true;
                    if (DEBUG) {
                        LogUtils.info(LOG_TAG, "[#OK] " + url);
                    }
                    mResultLastExecution = true;
                } else if (url != null && url.endsWith("#KO")) {
                    result = false;
                    if (DEBUG) {
                        LogUtils.info(LOG_TAG, "[ KO] [" + url + "]");
                    }
                    mResultLastExecution = false;
                } else if (url != null && url.endsWith("#CANCEL")) {
                    if (DEBUG) {
                        LogUtils.info(LOG_TAG, "[CANCEL] [" + url + "]");
                    }
                    mLoadResourceCount = 0;
                    mResultLastExecution = true;
                } else {
                    // A finish URL with none of the three suffixes is reported as a handled
                    // exception but still treated as success and releases the worker.
                    SystemUtils.sendHandledException("onPageFinished(" + url + ")");
                    mLoadResourceCount = 0;
                    mResultLastExecution = true;
                }

                // The result is null for #CANCEL and for unknown URLs, which logs as "[---]".
                if (mLoadResourceCount == 0) {
                    LogUtils.info(LOG_TAG, ((result == null) ? "[---]" : result ? "[#OK]"
                            : "[ KO]"));
                    mWebViewSem.release();
                }
            }
        });

        try {
            mAppDirectory = ResourcesManager.getInstance().getApplicationDirectory();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.wtf(LOG_TAG, "", e);
            mAppDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
    }

    /**
     * Looks up a "metric" resource with the ".xsl" extension. Any IOException or
     * NameNotFoundException is logged and returns null, which run treats as "no stylesheet".
     */
    private InputStream getXSLTInputStream() {
        InputStream stream = null;

        try {
            stream = ResourceResolver.getFileByLevel(VisorApp.getInstance(), "metric",
                    ".xsl");
        } catch (IOException e) {
            LogUtils.wtf(LOG_TAG, "", e);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.wtf(LOG_TAG, "", e);
        }

        return stream;
    }

    /**
     * The load is started either directly or through the main looper. The method then blocks until
     * a WebView callback releases the semaphore and returns the outcome those callbacks recorded.
     */
    private boolean processWebViewOnBackground(final String url) {

        if (mNeedMainThread) {
            processWebViewOnMainThread(url);
        } else {
            try {
                mWebView.loadUrl(url);
            } catch (RuntimeException e) {
                e.printStackTrace();
                // A RuntimeException from loadUrl on this thread switches this and every later
                // load to the main thread.
                mNeedMainThread = true;
                processWebViewOnMainThread(url);
            }
        }

        // The wait is uninterruptible, so interrupt() does not wake a thread waiting here. Only a
        // release from the WebView callbacks does.
        mWebViewSem.acquireUninterruptibly();

        return mResultLastExecution;
    }

    /**
     * Posts the load and returns at once. The caller waits on the semaphore for the outcome.
     */
    private void processWebViewOnMainThread(final String url) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    /**
     * Writes the transform output to metric.html and returns its absolute path. Any failure
     * returns null, including a null stylesheet stream, because the final catch takes every
     * Throwable.
     */
    private String processXSLT(String xmlData, InputStream xslInputStream) {
        Source xmlSource;
        Source xsltSource;
        TransformerFactory transFact;
        Transformer trans = null;

        try {
            xmlSource = new StreamSource(new StringReader(xmlData));
            xsltSource = new StreamSource(new InputStreamReader(xslInputStream));

            transFact = TransformerFactory.newInstance();
            trans = transFact.newTransformer(xsltSource);

            if (trans != null) {
                // The same file name is used for every event, so each transform overwrites the
                // previous page.
                File file = new File(mAppDirectory + "/metric.html");
                StreamResult result = new StreamResult(file);
                trans.transform(xmlSource, result);

                return file.getAbsolutePath();
            } else {
                LogUtils.wtf(LOG_TAG, "La llamada newTransformer() ha devuelto null");
            }
        } catch (TransformerConfigurationException e) {
            LogUtils.errorLog(LOG_TAG, "", e);
        } catch (TransformerFactoryConfigurationError e) {
            LogUtils.errorLog(LOG_TAG, "", e);
        } catch (TransformerException e) {
            LogUtils.errorLog(LOG_TAG, "", e);
        } catch (Throwable t) {
            LogUtils.wtf(LOG_TAG, t);
        }
        return null;
    }

    @Override
    public void interrupt() {
        // Clearing the flag makes the main loop in run stop at its next condition check.
        isRunning = false;
        super.interrupt();
    }

    @Override
    public void run() {
        FlowManager flowManager = VisorApp.getInstance().manager;
        // Event processing starts only after the global payload download has finished.
        flowManager.waitForGlobalPayLoadEndDownload();

        InputStream stream = getXSLTInputStream();

        isRunning = stream != null;

        // With no stylesheet, the processor reports that it has terminated. It then drains the
        // events for its mask, and for the value DBWrapper.PROCESSING_STATE, marking each one
        // delivered. Each loop ends only when the callback returns null.
        if (!isRunning) {
            LogUtils.info(LOG_TAG, "No existe un metric.xsl");
            mCallback.eventProcessTerminated(getMask());
            List<EventFromDB> eventList;
            while ((eventList = mCallback.getEventForMask(getMask())) != null) {
                for (EventFromDB event : eventList) {
                    mCallback.eventDelivered(event);
                }
            }
            while ((eventList = mCallback.getEventForMask(DBWrapper.PROCESSING_STATE)) != null) {
                for (EventFromDB event : eventList) {
                    mCallback.eventDelivered(event);
                }
            }
        } else {
            LogUtils.info(LOG_TAG, "Listo para procesar eventos.");
        }

        // The loop runs while the network is available and interrupt() has not cleared isRunning.
        while (mCallback.checkNetworkAvailability() && isRunning) {
            if (DEBUG) {
                LogUtils.debugLog(LOG_TAG, "Recuperando eventos MASK ("
                        + LangUtils.Integer.displayBinaryString(getMask()) + ")");
            }
            List<EventFromDB> eventList = mCallback.getEventForMask(getMask());
            if (eventList != null && eventList.size() > 0) {
                for (EventFromDB event : eventList) {
                    if (DEBUG) {
                        LogUtils.debugLog(LOG_TAG, "Procesando el evento: " + event.getXML());
                    } else {
                        LogUtils.debugLog(LOG_TAG,
                                "Procesando evento: " + event.getMetricEvent().getType());
                    }

                    // Events older than the TTL are marked delivered without being sent. With the
                    // default TTL of 604,800,000 ms, an event inserted eight days ago (691,200,000
                    // ms) is skipped this way.
                    if (System.currentTimeMillis() - event.getDate() > eventsTTL) {
                        mCallback.eventDelivered(event);
                    } else {
                        // processXSLT consumes the stylesheet stream, and it is closed after each
                        // transform, so a fresh stream is opened for every event after the first.
                        if (stream == null) {
                            stream = getXSLTInputStream();
                        }
                        String metric = processXSLT(event.getXML(), stream);

                        IOUtils.silentClose(stream);

                        if (metric != null) {
                            // Reintentar evento si la respuesta no es OK
                            int retries = retriesBeforeDiscard;
                            String filePath = "file:///" + metric;
                            do {
                                if (mCallback.checkNetworkAvailability()
                                        && processWebViewOnBackground(filePath)) {
                                    retries = 0;
                                } else {
                                    retries--;
                                    LogUtils.errorLog(LOG_TAG, "Reintentar retryCount("
                                            + retries + ")");
                                }
                            } while (retries > 0);
                        }
                        // The event is marked delivered whether or not a send succeeded, so it is
                        // discarded once its retries run out. stream is null here only when the
                        // stylesheet could not be reopened, and then run returns at once, leaving
                        // the event undelivered.
                        if (stream != null) {
                            mCallback.eventDelivered(event);
                            stream = null;
                        } else {
                            return;
                        }
                    }
                } // END FOR

            } // END IF
        } // END WHILE

        IOUtils.silentClose(stream);
        LogUtils.info(LOG_TAG, "EventProcessGoogle terminated");
    }

    @Override
    public void setup(IEventProcessCallback callback) {
        mCallback = callback;
    }

    @Override
    public int getMask() {
        return 1;
    }

    @Override
    public long getEventSubscribeMask() {
        // The mask is computed on the first call and cached. Even a result of 0 is cached, because
        // it differs from -1.
        if (mEventMask != -1) {
            return mEventMask;
        } else {
            mEventMask = 0;

            Map<String, PListObject> mapEvents = VisorApp.getInstance().config.getEvents();
            // The instanceof test also covers a missing "allevents" key, since get then returns
            // null. A True value set to true subscribes to every event type.
            if (mapEvents.get("allevents") instanceof True) {
                True allEvent = (True) mapEvents.get("allevents");
                if (allEvent.getValue()) {
                    mEventMask = MetricEvent.EventType.allEventsMask();
                    return mEventMask;
                }
            }

            Set<String> listEventInIPV = null;
            // An exception from reading the send-events set is printed and handled like an empty
            // set, giving a mask of 0.
            try {
                listEventInIPV = VisorApp.getInstance().config.getSendEvents();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listEventInIPV == null || listEventInIPV.size() == 0)
                return 0;
            for (MetricEvent.EventType eventType : MetricEvent.EventType.values()) {
                String eventName = eventType.toString();
                // Each event type whose name, lowercased with Locale.ENGLISH so the device locale
                // cannot change the letters, appears in the configured set adds its bit. Two
                // listed types with masks 2 and 8 give a mask of 10.
                if (eventName != null
                        && listEventInIPV.contains(eventName.toLowerCase(Locale.ENGLISH)))
                    mEventMask = mEventMask | eventType.getMask();
            }
            return mEventMask;
        }
    }
}
