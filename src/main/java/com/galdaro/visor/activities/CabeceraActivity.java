package com.galdaro.visor.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.Toast;

import com.jalnoza.android.utils.PrefUtils;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.billing.BillingItems;
import com.galdaro.visor.billing.DialogBillingFragment;
import com.galdaro.visor.billing.VisorBillingService;
import com.galdaro.visor.broadcastreceiver.AppEnterForeground;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.LoadingDialogFragment;
import com.galdaro.visor.fragments.SingleViewFragment;
import com.galdaro.visor.fragments.UpdateFragment;
import com.galdaro.visor.fragments.WeeklyViewFragmentTablet11;
import com.galdaro.visor.loginmanager.DialogLoginFragment;
import com.galdaro.visor.loginmanager.Login;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.mas.VisorMASHelper;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.views.SingleViewPage;
import com.galdaro.visor.xml.objects.Publication;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.onepf.oms.appstore.googleUtils.IabResult;
import org.onepf.oms.appstore.googleUtils.SkuDetails;

/**
 * Hosts a publication viewer, as either a single or a weekly view fragment, and ties it to login,
 * billing, analytics and the location permission. onCreate either shows an update fragment or adds
 * the viewer for the chosen publication, registers with LoginManager and starts the billing
 * service. onResume and onPause bracket kiosk-visit analytics, using flags set by home, back and
 * activity launches to decide whether a visit has ended. onResume may also prompt for login after
 * a configured interval. Purchases start in the billing dialog or the context menu and continue in
 * purchase(), whose callbacks report to the stored page.
 */
public class CabeceraActivity extends ProtecFragmentActivity implements Observer {

    /**
     * Purchase kinds reported to analytics and to the page; purchase() only ever produces
     * STORE_SUBSCRIPTION or one of the two INAPP kinds.
     */
    public enum PURCHASE_TYPE {STORE_SUBSCRIPTION, INT_SUBSCRIPTION,
        INAPP_CONSUMABLE, INAPP_NONCONSUMABLE, FREE}


    public static final String EXTRA_IMAGE = "extra_image";
    public static final String PUBLICATION_SELECTED = "idPub";
    /**
     * Request code for the fine-location request made in onCreate, matched again in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_LOCATION_FINE = 2;
    private static final String LOG_TAG = CabeceraActivity.class.getSimpleName();
    private int mIdPub = 0;
    /**
     * Home, activity-launch and back flags; each onResume clears them and onPause reads them to
     * decide whether a multi-kiosk visit has ended.
     */
    private boolean mHomeTapped;
    private boolean mIsOpeningActivity;
    private boolean mBackTapped;
    /**
     * Page and items for the current purchase. showDialogBilling or onCreateContextMenu sets them,
     * and purchase() and its callbacks read them, so one of those two must run before purchase().
     */
    private SingleViewPage mSingleViewPage;
    private BillingItems mBillingItems;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The billing service sees each result first; only results it does not handle reach the
        // superclass.
        if (!VisorBillingService.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cabecera);
        init();
        LoginManager.getInstance().addObserver(this);

        // limpia las imagenes cacheadas en memoria.
        ImageLoaderWrapper.clearMemoryCache();

        // carga el payload del tipo de publicacion
        VisorApp.getInstance().config.loadPayloadInLevel(ResourceResolver.Level.PUBLICATION_TYPE);

        // Called here with this activity; every other billing call in the class uses the
        // no-argument getInstance().
        VisorBillingService.getInstance(this);

        // An outdated version shows only the update fragment, and no viewer fragment is added.
        if (getIntent().getExtras().getBoolean("oldVersion",false)) {
            UpdateFragment fg = new UpdateFragment();
            getSupportFragmentManager().beginTransaction().add(
                    R.id.cabecera_container,
                    fg, UpdateFragment.TAG).commit();
        } else {
            // On a fresh start the viewer is added. After recreation the fragment manager already
            // holds it, so it is found by tag and attached instead of adding a duplicate.
            if (savedInstanceState == null) {
                // Defaults to 0 when the extra is absent.
                mIdPub = getIntent().getExtras().getInt(PUBLICATION_SELECTED);

                Fragment singleView;
                if (VisorApp.getInstance().config.isWeeklyView()) {
                    singleView = WeeklyViewFragmentTablet11.newInstance(VisorApp.getInstance().manager
                            .getPublicationsForLastTPU(), mIdPub);
                } else {
                    singleView = SingleViewFragment.newInstance(VisorApp.getInstance().manager
                            .getPublicationsForLastTPU(), mIdPub);
                }
                getSupportFragmentManager().beginTransaction().add(R.id.cabecera_container,
                        singleView, "SingleViewFragment").commit();
            } else {
                Fragment f = getSupportFragmentManager()
                .findFragmentByTag("SingleViewFragment");
                getSupportFragmentManager().beginTransaction().attach(f).commit();
            }
        }





        ActionBar ab = getSupportActionBar();
        // The up arrow shows only when the caller passed SHOW_BACK as true.
        ab.setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("SHOW_BACK", false));

        // A grant from this request is handled in onRequestPermissionsResult.
        checkForPermission("android.permission.ACCESS_FINE_LOCATION",CabeceraActivity.PERMISSION_REQUEST_LOCATION_FINE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared here so that onPause sees only the actions taken during this visit.
        mHomeTapped = false;
        mIsOpeningActivity = false;
        mBackTapped = false;

        // reanuda las imagenes
        ImageLoaderWrapper.resume();

        //inicializamos los contadores
        sendEventKioskInteraction(true, "single");
        initEventVisitKioskEnd();

        // hay servicio de entitlements y no estamos logados?
        if (AppConfig.getInstance().getURLService("entitlementsService") != null
                && !VisorApp.getManager().isMultiKiosk() && !LoginManager.getInstance().isLogged()
                && SharedPreferencesWrapper.getLastLoginDialogShown() >= 0
                && VisorApp.getInstance().config.getOptionValueInteger("showLoginDialogTime"
                        , ResourceResolver.Level.GLOBAL_PAYLOAD) != null
                && VisorApp.getInstance().config.getOptionValueInteger("showLoginDialogTime"
                        , ResourceResolver.Level.GLOBAL_PAYLOAD) > 0) {

            // Reached only when there is an entitlements service, the app is not multi-kiosk, no
            // user is logged in, the stored last-shown time is non-negative and
            // showLoginDialogTime is positive.
            long date = System.currentTimeMillis();
            // The configured minutes become ms in the check below: showLoginDialogTime 30 gives 30
            // × 1000 × 60 = 1,800,000 ms, so the dialog returns once more than 30 minutes have
            // passed since the stored time, and only while online.
            long time = date - SharedPreferencesWrapper.getLastLoginDialogShown();

            // lo mostramos pasado el tiempo configurado (en minutos).
            if (NetworkUtils.isConnected() && time > VisorApp.getInstance()
                    .config.getOptionValueInteger("showLoginDialogTime",
                            ResourceResolver.Level.GLOBAL_PAYLOAD) * 1000 * 60) {
                showLoginDialog();
                // Storing the current time restarts the interval; without it the dialog would show
                // on every resume once the interval had first passed.
                SharedPreferencesWrapper.saveLastLoginDialogShown(date);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        ImageLoaderWrapper.pause();

        //break count
        if (VisorApp.getManager().isMultiKiosk()) {
            // The event is skipped in only one case: a back press with neither a home press nor an
            // activity launch.
            if (mHomeTapped || mIsOpeningActivity || !mBackTapped) {
                sendEventVisitKioskEnd("single");
            }
        } else {
            sendEventVisitKioskEnd("single");
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set after super; the onPause that follows the finish reads it.
        mBackTapped = true;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        mHomeTapped = true;
    }

    @Override
    public void startActivity(Intent intent) {
        // Set before the launch so that the onPause that follows treats the visit as ended.
        mIsOpeningActivity = true;
        super.startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // java.util.Observable never holds the same observer twice, so this one call undoes both
        // the addObserver in onCreate and the one in update().
        LoginManager.getInstance().deleteObserver(this);
        VisorBillingService.getInstance().unbindService();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Muestra el dialogo para comprar por si las haya en la revista.
     */
    public void showDialogBilling(SingleViewPage singleView, BillingItems billingItems) {

        // Este view, nos servira para marcarlo como comprado cuando tengo que hacer el callBack desde el fragment
        mSingleViewPage = singleView;

        mBillingItems = billingItems;
        // Captured now, so the purchase start is reported with the publication context current
        // when the dialog opens.
        final PubCtx pubCtx = VisorApp.getContext().getPubCtx();

        DialogBillingFragment dialog = DialogBillingFragment.newInstance(this, billingItems,
                new DialogBillingFragment.DialogBillingFragmentCallback() {

                    @Override
                    @SuppressWarnings("deprecation")
                    public void onSelectedItem(String sku, String originalId) {

                        // The purchase start is reported first; the callbacks in purchase() later
                        // report either a discard or a sale.
                        VisorMASHelper.startPurchase(pubCtx);
                        purchase(sku, originalId);
                    }
                });

        // When newInstance gives null, only a log entry is written and no dialog appears.
        if (dialog != null) {
            dialog.show(getSupportFragmentManager(), "billing_dialog");
        } else {
            LogUtils.wtf(LOG_TAG, "No se ha podido mostrar el dialogo de compras.");
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // A view that is not a page is still used for its tag, and mSingleViewPage keeps its
        // earlier value.
        if (SingleViewPage.class.isInstance(v)) {
            mSingleViewPage = (SingleViewPage) v;
        } else {
            LogUtils.wtf(LOG_TAG, "La vista no es instancia de SingleViewPage.");
        }

        menu.setHeaderTitle("Compras disponibles");
        // The view's tag must hold its BillingItems; with a null tag the menu has a header and no
        // items.
        mBillingItems = (BillingItems) v.getTag();
        if (mBillingItems != null) {
            List<String> subsList = mBillingItems.getOriginalIdForType("subs");
            List<String> inAppList = mBillingItems.getOriginalIdForType("inapp");

            if (subsList != null) {
                for (int i = 0; i < subsList.size(); i++) {
                    menu.add(0, i, i + 1, "Suscripción: " + subsList.get(i));
                }
            }

            if (inAppList != null) {
                // Menu ids continue after the subscriptions: 2 subscriptions and 3 in-app items
                // give ids 0, 1 and then 2, 3, 4, each with an order value one higher.
                int size = subsList != null ? subsList.size() : 0;
                for (int i = 0; i < inAppList.size(); i++) {
                    menu.add(0, size + i, size + i + 1, "Compra individual: " + inAppList.get(i));
                }
            }
        }
    }

    public void purchase(String sku, String originalId) {

        // Relies on mBillingItems having been set earlier by showDialogBilling or the context
        // menu.
        Publication pub = mBillingItems.getPublication();
        SkuDetails details = mBillingItems.getDetail(sku);

        LoadingDialogFragment.show(getSupportFragmentManager());

        VisorBillingService.getInstance().purchaseSKU(details, pub, new VisorBillingService
                .AdapterBillingServiceCallback() {

            @Override
            public void onError(IabResult result, String m, Throwable exception) {
                LoadingDialogFragment.dismissDialogFragment(getSupportFragmentManager());
                //enviar al mobile analytics error
                VisorMASHelper.discardPurchase();

                //mostrar error
                String strFormat = ResourceResolver.getTextByLevel("text_fatal_error_billing");
                // Formats the configured error text with the sku, or with an empty string when
                // details is null.
                mSingleViewPage.purchased(false, String.format(strFormat
                        , details != null ? details.getSku() : ""), null);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                LoadingDialogFragment.dismissDialogFragment(getSupportFragmentManager());

                PURCHASE_TYPE type;
                // A "subs" type is a store subscription; otherwise the publication decides between
                // consumable and non-consumable.
                if (details.getType().equals("subs")) {
                    type = PURCHASE_TYPE.STORE_SUBSCRIPTION;
                } else if (VisorBillingService.skuIsConsumable(details.getSku(), pub)) {
                    type = PURCHASE_TYPE.INAPP_CONSUMABLE;
                } else {
                    type = PURCHASE_TYPE.INAPP_NONCONSUMABLE;
                }

                //enviar a mobile analytics el comprado ok
                VisorMASHelper.sendPurchase(type);
                mSingleViewPage.purchased(true, null, type);
            }
        }, originalId);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //reset con orientation distinto
        sendEventKioskInteraction(true, "single");
    }


    public void showLoginDialog() {
        // A new login dialog is created only when getDialogFragment finds none, so repeated
        // triggers do not stack dialogs.
        if (DialogLoginFragment.getDialogFragment(getSupportFragmentManager()) == null) {
            DialogLoginFragment loginFragment = DialogLoginFragment.newInstance(this, new DialogLoginFragment.DialogLoginFragmentCallback() {
                @Override
                public void onLogin() {

                }
            });

            if (loginFragment != null) {
                loginFragment.show(getSupportFragmentManager(), "loadingDialog");
            } else {
                LogUtils.wtf("TAG", "No se ha podido mostrar el dialogo de Login.");
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // AppEnterForeground notifications go to the relogin check. Any other observable is
        // treated as a login-state change whose argument must be an Integer.
        if (observable instanceof AppEnterForeground) {

            // forzamos el reloging si fue configurado a traves del globalPayload.
            Integer reloginTime = AppConfig.getInstance().getOptionValueInteger("reloginTime", ResourceResolver.Level.GLOBAL_PAYLOAD);

            if (reloginTime != null && reloginTime > 0) {

                if (LoginManager.getInstance().isLogged()) {

                    long timeUserWentBackground = PrefUtils.getTimeUserWentBackground(this);

                    long timeWentBackgroundMs = System.currentTimeMillis() - timeUserWentBackground;

                    // The configured minutes become ms: reloginTime 15 gives 15 × 60 × 1000 =
                    // 900,000 ms. A longer stay in the background triggers a fresh login with the
                    // current profile data.
                    long logInTimeMs = (reloginTime) * 60 * 1000;

                    if (timeWentBackgroundMs > logInTimeMs) {
                        LoginManager.getInstance().login(LoginManager.getInstance().getCurrentLogin().getProfileData(), this);
                    }
                }

            }
        } else {
            /**
             * Estado del loggin de Jalnoza
             */
            final LoginManager loginMngr = LoginManager.getInstance();
            synchronized (loginMngr) {
                // Re-registers while holding the manager's lock; Observable ignores an observer it
                // already holds.
                loginMngr.addObserver(this);
            }
            final Integer value = (Integer) o;
            if (value == LoginManager.LOGIN_ERROR) {
                // The toast and dialog are posted to the UI thread, so they still work when the
                // notification comes from another thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        int action;

                        final Login login = (Login) loginMngr.getCurrentLogin();
                        String m = login.getMessage();
                        action = login.getmAction();

                        if (!TextUtils.isEmpty(m)) {
                            Toast.makeText(CabeceraActivity.this, m, Toast.LENGTH_LONG).show();
                        }

                        // Action 1 reopens the login dialog; any other value only shows the
                        // message.
                        switch (action) {
                            case 1:
                                showLoginDialog();
                                break;

                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    public boolean checkForPermission(String permission, int requestCode) {

        boolean hasPermission = true;

        int contactsPermissionRequest = ContextCompat.checkSelfPermission(this, permission);

        //If the permission is not granted, it must be requested
        if (contactsPermissionRequest != PackageManager.PERMISSION_GRANTED)
        {
            hasPermission = false;
            // The result arrives later, asynchronously, in onRequestPermissionsResult with the
            // same request code.
            ActivityCompat.requestPermissions(this, new String[]{permission},requestCode);
        }

        return hasPermission;//If it permission returns true, you can do the action associated to this permission, if you get false, you have to wait a request result.
    }

    /**
     * Receive the permissions request result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // An empty grantResults means the request was interrupted, so the length is checked
            // before the first entry is read.
            case PERMISSION_REQUEST_LOCATION_FINE:
                //if the permission was granted, the MAS client is updated
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((VisorApp)getApplication()).updateMasClient();

                }
        }
    }
}
