/*
 * Mosaic screen that reports kiosk metrics and decides when to prompt for login. Each resume sends
 * a KIOSKINTERACTION event, registers a pending VISITKIOSKEND event and may show the login dialog
 * after a configured number of minutes. Pause sends that VISITKIOSKEND unless startActivity was
 * just called from here. As an Observer, it handles AppEnterForeground by logging in again after a
 * configured time in background, and handles login results by showing the error message and, for
 * action 1, the login dialog; it leaves LoginManager in onDestroy.
 */
package com.galdaro.visor.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalnoza.android.utils.PrefUtils;
import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.broadcastreceiver.AppEnterForeground;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.UpdateFragment;
import com.galdaro.visor.loginmanager.DialogLoginFragment;
import com.galdaro.visor.loginmanager.Login;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.ImageLoaderWrapper;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;

import java.util.Observable;
import java.util.Observer;

public class MultiCabeceraActivity extends ProtecFragmentActivity implements Observer {

    /**
     * Set by startActivity and cleared in onResume, so onPause can tell leaving for another screen
     * apart from leaving the mosaic.
     */
    private boolean mIsOpeningCabecera;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multicabecera);
        init();

        Bundle savedData = getIntent() != null ? getIntent().getExtras() : null;
        if (savedData != null) {
            // The extra "oldVersion" set to true in the launching intent adds UpdateFragment into
            // main_layout; absent extras or false skip it.
            boolean oldVersion = savedData.getBoolean("oldVersion", false);

            if (oldVersion) {
                // Muestra el fragment de actualización
                UpdateFragment fg = new UpdateFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.main_layout, fg, UpdateFragment.TAG).commit();
            }
        }

        ImageLoaderWrapper.clearCache();
    }

    @Override
    public void startActivity(Intent i) {
        // Every activity started from here sets the flag, which suppresses the visit-end event in
        // the next onPause.
        mIsOpeningCabecera = true;
        super.startActivity(i);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ImageLoaderWrapper.pause();

        // Only when the pause was not caused by startActivity here is the visit closed with
        // "mosaic".
        if (!mIsOpeningCabecera) {
            sendEventVisitKioskEnd("mosaic");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().deleteObserver(this);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change delivered here, such as a rotation, counts as an interaction with
        // the mosaic.
        sendEventKioskInteraction(false, "mosaic");
    }

    @Override
    protected void onResume() {
        super.onResume();

        ImageLoaderWrapper.resume();
        mIsOpeningCabecera = false;

        // Se envia el evento KioskInteraction para cuando se vuelve a la cabecera
        sendEventKioskInteraction(false, "mosaic");

        // Se crea el evento visitKioskEnd que llegará a la activity que se ejecute
        initEventVisitKioskEnd();

        // The prompt needs an entitlements service URL, a logged-out user and a non-negative
        // last-shown time; a negative stored value skips the prompt entirely.
        if (AppConfig.getInstance().getURLService("entitlementsService") != null && !LoginManager.getInstance().isLogged() &&
                SharedPreferencesWrapper.getLastLoginDialogShown() >= 0) {
            Integer showLoginDialogTime = VisorApp.getInstance().config.getOptionValueInteger("showLoginDialogTime", ResourceResolver.Level.GLOBAL_PAYLOAD);
            if (showLoginDialogTime != null && showLoginDialogTime > 0) {
                long date = System.currentTimeMillis();
                long time = date - SharedPreferencesWrapper.getLastLoginDialogShown();

                // showLoginDialogTime is in minutes. With 30, the dialog shows once more than
                // 1,800,000 ms have passed since the saved time, and only while connected. Saving
                // the new time restarts the interval.
                if (NetworkUtils.isConnected() && time > VisorApp.getInstance().config.getOptionValueInteger("showLoginDialogTime", ResourceResolver.Level.GLOBAL_PAYLOAD) * 1000 * 60) {
                    showLoginDialog();
                    SharedPreferencesWrapper.saveLastLoginDialogShown(date);
                }
            }
        }

        VisorApp.getInstance().startEventManager();
    }

    public void showLoginDialog() {
        // Skips creation when a DialogLoginFragment is already in the fragment manager, so
        // repeated resumes or login errors don't stack dialogs.
        DialogLoginFragment fg = DialogLoginFragment.getDialogFragment(getSupportFragmentManager());
        if (fg == null) {

            DialogLoginFragment dialogLoginFragment = DialogLoginFragment.newInstance(MultiCabeceraActivity.this, new DialogLoginFragment.DialogLoginFragmentCallback() {

                @Override
                public void onLogin() {
                }
            });

            if (dialogLoginFragment != null) {
                dialogLoginFragment.show(getSupportFragmentManager(), "loadingDialog");
            } else {
                LogUtils.wtf("TAG", "No se ha podido mostrar el dialogo de Login.");
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // reloginTime is in minutes. With 15, a logged-in user who has been away more than 900,000
        // ms since PrefUtils recorded the background time is logged in again with the current
        // login's profile data.
        if (observable instanceof AppEnterForeground) {
            Integer reloginTime = AppConfig.getInstance().getOptionValueInteger("reloginTime", ResourceResolver.Level.GLOBAL_PAYLOAD);
            if (reloginTime != null && reloginTime > 0) {
                if (LoginManager.getInstance().isLogged()) {
                    long timeUserWentBackground = PrefUtils.getTimeUserWentBackground(this);
                    if ((System.currentTimeMillis() - timeUserWentBackground) > reloginTime * 60 * 1000) {
                        LoginManager.getInstance().login(LoginManager.getInstance().getCurrentLogin().getProfileData(), this);
                    }
                }
            }
        } else {
            // Any other observable is treated as a login result, with data expected to be an
            // Integer status.
            final LoginManager loginMngr = LoginManager.getInstance();

            // Registers this activity with LoginManager, under the manager's own lock, so later
            // login results reach update.
            synchronized (loginMngr) {
                loginMngr.addObserver(this);
            }

            Integer value = (Integer) data;
            if (value == LoginManager.LOGIN_ERROR) {
                // Toast and dialog work is posted to the UI thread because update runs on
                // whichever thread sent the notification.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Login login = loginMngr.getCurrentLogin();
                        String m = login.getMessage();
                        int action = login.getmAction();

                        if (!TextUtils.isEmpty(m)) {
                            Toast.makeText(MultiCabeceraActivity.this, m, Toast.LENGTH_LONG).show();
                        }

                        // Only action 1 reopens the login dialog; other actions show just the
                        // message, if any.
                        switch (action) {
                            case 1:
                                showLoginDialog();
                                break;
                        }
                    }

                });
            }
        }
    }
}
