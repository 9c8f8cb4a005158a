/*
 * Shows a splash screen while the app starts up, then chooses and launches the first kiosk
 * screens. onCreate locks the orientation on small devices, draws the splash images and starts the
 * launch metric. It reads a default TPU from preferences, which a link path of TPU, publication
 * and dummy ids can override, and then initialises the flow manager. The flow manager callbacks
 * queue intents on mTaskStack and call startNextActivity. If the global payload configures an ad
 * server, startNextActivity first blocks on a semaphore until the interstitial ad errors or is
 * dismissed, and only then starts the stacked screens and finishes the splash.
 */
package com.galdaro.visor.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.galdaro.R;
import com.galdaro.mas.android.library.v3.model.notification.MASNotification;
import com.galdaro.mas.android.library.v3.model.notification.MASNotificationHandleListener;
import com.galdaro.mas.android.library.v3.model.notification.URLNotification;
import com.galdaro.visor.ads.InstertitialWrapper;
import com.galdaro.visor.ads.InterstitialAds;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.flowmanager.IFlowManager;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.services.AutoDeleteService;
import com.galdaro.visor.settings.DefaultKioskPreference;
import com.galdaro.visor.utils.AppUtils;
import com.galdaro.visor.utils.ArrayUtils;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.ViewCompat;
import com.galdaro.visor.xml.objects.PublicationType;
import com.galdaro.visor.xml.parser.InvalidateXMLException;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends MetricFragmentActivity implements InterstitialAds.onInterstitialAdsListener {
    private static final String LOG_TAG = "SplashActivity";

    /**
     * Empty-string sentinel meaning no TPU, publication or dummy was chosen; the ids are compared
     * to it with equals.
     */
    private static final String NO_SELECTED = "";

    private String mIdTpu = NO_SELECTED;
    private String mIdPub = NO_SELECTED;
    private String mIdDummy = NO_SELECTED;
    private TaskStackBuilder mTaskStack;

    private InterstitialAds mAds;
    /**
     * Stays null unless an ad server is configured, and is set back to null once released, so a
     * later wait does not block.
     */
    private Semaphore mWaitForAdSendRequest;

    MetricEvent mVisitSplashMetric;

    /**
     * Intent built from a URL push notification; startNextActivity adds it last so it opens on top
     * of the kiosk screens.
     */
    Intent mMASIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mWaitForAdSendRequest = null;

        if (!DeviceUtils.isUsingLargeLayout() || DeviceUtils.isTabletSevenInchOrLower()) {
            // No permitir landscape si no es 10" o más grande.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_splash);
        // Built before any callback can run, because both flow manager callbacks add intents to
        // it.
        mTaskStack = TaskStackBuilder.create(getBaseContext());

        updateViews();
        HerramientasActivity.restoreLastKioskURL(this);

        // The event is created here, and sendVisitSplashMetric stamps its end time, so it measures
        // how long the splash was shown.
        mVisitSplashMetric = MetricManager.getInstance().newEvent(MetricEvent.EventType.VISITSPLASH);

        LoginManager.getInstance();

        // start delete service to remove old publications
        AutoDeleteService.startActionDeletePublications(this);

        // The preference value is read before handleIntent, so a TPU given in the link path
        // replaces it.
        mIdTpu = getDefaultTpu();

        handleIntent();

        // Initialisation finishes through FlowManagerInitCallback, which picks the next screens
        // from mIdTpu and mIdPub.
        VisorApp.getManager().init(new FlowManagerInitCallback());
    }

    private String getDefaultTpu() {
        String idTpuDefault = DefaultKioskPreference.getPersistedPreference(getBaseContext());
        String idTPU;

        // A null or empty preference both give "", which equals NO_SELECTED, so a kiosk with no
        // saved default counts as having none chosen.
        if (!TextUtils.isEmpty(idTpuDefault))
            idTPU = idTpuDefault;
        else
            idTPU = "";

        return idTPU;
    }

    private void handleIntent() {
        if (getIntent().getData() != null) {
            Uri data = getIntent().getData();

            // For example, the path "/12/345" becomes ["12", "345"], which sets TPU 12 and
            // publication 345; any other number of segments leaves the ids as they were.
            String[] pathSplited = ArrayUtils.clean(splitUri(data));

            if (pathSplited.length == 1) {
                // Para TPUs
                mIdTpu = pathSplited[0];
                // A link that names only a TPU clears any publication chosen before.
                mIdPub = NO_SELECTED;
            } else if (pathSplited.length == 2) {
                // Para publicaciones
                mIdTpu = pathSplited[0];
                mIdPub = pathSplited[1];
            } else if (pathSplited.length == 3) {
                // Para dummies, por ejemplo, de un pdf dummy directo.
                mIdTpu = pathSplited[0];
                mIdPub = pathSplited[1];
                mIdDummy = pathSplited[2];
            }
        }
    }

    private String[] splitUri(Uri uri) {
        String path = uri.getPath();

        // substring(1) drops the leading slash; without it, split would give an empty first
        // segment.
        return TextUtils.isEmpty(path) ? null : path.substring(1).split("/");
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForCrashes();
    }

    private void handleError(Throwable e) {
        // A new builder drops any intents queued before the error, so only the error screen is
        // launched.
        mTaskStack = TaskStackBuilder.create(getBaseContext());
        Intent intent = new Intent(getApplicationContext(), MultiCabeceraActivity.class);
        if (NetworkUtils.isNetworkException(e)) {
            intent.putExtra("noInternetConnection", true);
        } else if (e instanceof InvalidateXMLException) {
            intent.putExtra("oldVersion", true);
        }
        mTaskStack.addNextIntent(intent);
        startNextActivity();
    }

    public Intent createMultiCabeceraIntent() {
        Intent intent = new Intent(this, MultiCabeceraActivity.class);
        intent.putExtra("customButtonAutoplay", true);
        return intent;
    }

    public Intent createCabeceraIntent(String startInIdPub) {
        Intent intent = new Intent(this, CabeceraActivity.class);;
        intent.putExtra("customButtonAutoplay", true);
        intent.putExtra("SHOW_BACK", VisorApp.getManager().isMultiKiosk());
        int idPub = 0;
        try {
            // An empty or non-numeric id gives 0.
            idPub = TextUtils.isEmpty(startInIdPub) ? 0 : Integer.parseInt(startInIdPub);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        intent.putExtra("idPub", idPub);
        return intent;
    }

    /**
     * Initialize views here from resources.
     */
    private void updateViews() {
        // Actualizar los recursos de las vistas
        BitmapDrawable background = new BitmapDrawable(getResources(),
                ResourceResolver.getImageByLevel(getBaseContext(),
                        "splash_bg.png", ResourceResolver.Level.GLOBAL_PAYLOAD));

        // Repeats the bitmap in both directions, so a small image still fills the whole root
        // layout.
        background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        // Ponemos como fondo la imagen.
        ViewCompat.setBackground(findViewById(R.id.splash_root_layout), background);

        ImageView icon = (ImageView) findViewById(R.id.splash_icon);
        icon.setImageBitmap(ResourceResolver.getImageByLevel(getBaseContext(),
                "splash_icon.png", ResourceResolver.Level.GLOBAL_PAYLOAD));
    }

    private void initSemaphoreForAdServer() {
        // With zero permits, the first acquire blocks until releaseSemaphore adds one.
        mWaitForAdSendRequest = new Semaphore(0);
    }

    private void waitAdLoadRequest() {
        // Read once: the ad callback on the UI thread may release and null the field meanwhile.
        final Semaphore waitForAd = mWaitForAdSendRequest;
        if (waitForAd != null) {
            try {
                waitForAd.acquire();
            } catch (InterruptedException e) {
                // If the thread is interrupted, startup goes on without waiting for the ad.
                e.printStackTrace();
            }
        }
    }

    private void releaseSemaphore() {
        if (mWaitForAdSendRequest != null) {
            // Nulling the field after the release means each later wait returns at once.
            mWaitForAdSendRequest.release();
            mWaitForAdSendRequest = null;
        }
    }

    private void startNextActivity() {
        waitAdLoadRequest();
        // The stacked screens are started and the splash finished only when there is no ad, or the
        // ad is neither loading nor showing.
        if (mAds == null || !(mAds.isLoading() || mAds.isShowing())) {
            if (mMASIntent != null) {
                mTaskStack.addNextIntent(mMASIntent);
            }
            mTaskStack.startActivities();
            // Finalizamos
            finish();
        }
        // Runs whether or not the screens were launched above.
        sendVisitSplashMetric();
    }

    private void sendVisitSplashMetric() {
        // The app launch event is sent only if the metric manager already holds one under that
        // literal.
        MetricEvent event = MetricManager.getInstance().getLazyEvent(MetricEvent.EventType.APPLAUNCH.getLiteral());
        if (event != null) {
            event.send();
        }
        mVisitSplashMetric.getTimeCtx().setEnd(new Date());
        mVisitSplashMetric.send();
    }

    @Override
    public void onError() {
        releaseSemaphore();
    }

    @Override
    public void onDismissScreen() {
        releaseSemaphore();
    }

    public void handleMASNotification(MASNotification masNotification, MASNotificationHandleListener handleListener) {
        // The cast to URLNotification relies on the type check before it. A URL notification of
        // any mode queues its intent, which startNextActivity opens over the kiosk screens.
        if(masNotification.getType() == MASNotification.TYPE.URL){
            mMASIntent = ((URLNotification)masNotification).getActionIntent(this);
        } else {
            // Only non-URL notifications are reported back, as not handled; the URL case does not
            // call the listener.
            handleListener.onNotificationHandled(false);
        }
    }

    private void checkForCrashes() {
        // Called from onResume, so it registers again each time the splash comes back to the
        // foreground.
        CrashManager.register(this, getString(R.string.hockeyapp_appid), new CrashManagerListener() {

            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }

            @Override
            public String getDescription() {
                JSONObject json = new JSONObject();
                float dpHeight = 0;
                float dpWidth = 0;
                try {

                    DisplayMetrics outMetrics = getResources().getDisplayMetrics();
                    float density  = getResources().getDisplayMetrics().density;
                    // Pixels divided by density give dp; for example, 1920 px at density 3.0 gives
                    // 640 dp.
                    dpHeight = outMetrics.heightPixels / density;
                    dpWidth  = outMetrics.widthPixels / density;

                    json.put("quiosco", AppConfig.getInstance().getQuioscoUrl());
                    json.put("appName", AppUtils.getAppName(SplashActivity.this));
                    json.put("Started With Layout", HerramientasActivity.ShowInfoDialogFragment.getLayout(SplashActivity.this));
                    json.put("Screen DPI", "W " + dpWidth + " x H: " + dpHeight);
                    json.put("Started With Orientation", DeviceUtils.getDeviceOrientationString());
                    json.put("Diagonal Inches", String.valueOf(DeviceUtils.getDiagonalInchesRounded() + "(" + DeviceUtils.getDiagonalInches() + ")"));
                    json.put("isTabletHigherSevenInch", String.valueOf(DeviceUtils.isTabletHigherSevenInch()));
                    json.put("isTabletSevenInchOrLower", String.valueOf(DeviceUtils.isTabletSevenInchOrLower()));
                    json.put("isUsingLargeLayout", String.valueOf(DeviceUtils.isUsingLargeLayout()));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json.toString();
            }
        });
    }

    public class GetPublicationsCallback extends IFlowManager.AdapterFlowManagerCallback {

        @Override
        public void onError(Throwable exception) {
            handleError(exception);
        }

        @Override
        public void onSuccess() {
            // The header screen is added last, on top of any multi-header screen queued earlier,
            // and opens at mIdPub, or at 0 if none was given.
            mTaskStack.addNextIntent(createCabeceraIntent(mIdPub));
            startNextActivity();
        }
    }

    public class FlowManagerInitCallback extends IFlowManager.AdapterFlowManagerCallback {

        @Override
        public void onError(Throwable e) {
            handleError(e);
        }

        @Override
        public void onSuccess() {
            // A multi-kiosk app with no chosen TPU launches only the multi-header screen and loads
            // no publications.
            if (VisorApp.getManager().isMultiKiosk() && NO_SELECTED.equals(mIdTpu)) {
                mTaskStack.addNextIntent(createMultiCabeceraIntent());
                startNextActivity();
            } else {
                if (NO_SELECTED.equals(mIdTpu)) {
                    // With no TPU chosen, the id of the first publication type is used.
                    mIdTpu = ((PublicationType) VisorApp.getManager().getPublicationTypes().get(0)).getId();
                } else {
                    // When a TPU came from the preference or a link, the multi-header screen is
                    // queued under the header screen.
                    mTaskStack.addNextIntent(createMultiCabeceraIntent());
                }
                VisorApp.getManager().getPublicationsForTPU(mIdTpu,new GetPublicationsCallback());
            }
        }

        @Override
        public void onGlobalPayloadDownloaded() {
            // Comprobar si está especificado mostrar la publicidad
            final HashMap<String, String> adServer = AppConfig.getInstance().getAdServer();
            // Created here, on the worker thread that goes on to startNextActivity, so that it
            // waits until onError or onDismissScreen (or a failed create) releases it.
            if (adServer != null && adServer.get("adname") != null && adServer.get("idserver") != null) {
                // Uses the same condition as the UI-thread code below, so a semaphore exists only
                // when an ad creation will be attempted.
                initSemaphoreForAdServer();
            }
            // Resetear iconos y fondo.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs again because the downloaded payload can supply new splash images.
                    updateViews();

                    if (adServer != null) {
                        String serverName = adServer.get("adname");
                        String idServer = adServer.get("idserver");
                        if (serverName != null && idServer != null) {
                            mAds = InterstitialAds.create(SplashActivity.this, serverName, idServer);

                            if (mAds != null) {
                                mAds.addInterstitialAdsListener(SplashActivity.this);
                                // Cargamos el anuncio
                                mAds.loadRequest();
                                InstertitialWrapper.disableInterstitialAds(SplashActivity.this);
                            } else {
                                // If the ad cannot be created, this releases the semaphore,
                                // because no ad callback will ever release it.
                                releaseSemaphore();
                            }
                        } else {
                            // This branch is reached only when no semaphore was created, so
                            // nothing is left to release.
                            LogUtils.wtf(LOG_TAG, "Especificado mostrar publicidad pero servername o idserver es null.");
                        }
                    }
                }
            });
        }
    }
};
