/*
 * Opens a configured custom button's web page automatically after a delay, then asks whether to
 * stop doing so. The factory reads the button from AppConfig. A null button, or one whose URL is
 * stored as disabled, sets mDisabled, which blocks both showing and observer changes. While
 * enabled, it observes app-enter-foreground events: it registers on resume and unregisters on
 * pause or destroy, and each event calls show(). Showing posts the page launch and drops the
 * observer. onActivityResult then shows a yes/no dialog; yes stores the URL as disabled, and no
 * registers the observer again.
 */
package com.galdaro.visor.buttonsauto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.Constants;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.broadcastreceiver.AppEnterForeground;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.TileMenu;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;

import java.util.Observable;
import java.util.Observer;

public class ShowAutoCustomButtons implements Observer {

    /**
     * Delay in milliseconds before the web page opens.
     */
    private static final long SHOW_DELAY = 700;

    private TileMenu mCustomButton;

    private Activity mActivity;
    private Handler mHandler;
    private boolean mDisabled;

    private ShowAutoCustomButtons(Activity activity) {
        // The callback returns false and handles nothing; the handler only runs delayed runnables
        // on the looper of the thread that builds this object.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return false;
            }
        });

        mActivity = activity;
        mDisabled = false;
    }

    public static ShowAutoCustomButtons insertAutoCustomButton(Activity activity) {
        ShowAutoCustomButtons sACB = new ShowAutoCustomButtons(activity);
        sACB.setCustomButton(AppConfig.getInstance().getCustomButtonAuto());
        return sACB;
    }

    public void setCustomButton(
            TileMenu customButton) {
        mCustomButton = customButton;
        if (mCustomButton != null) {
            // The disabled state is keyed by the button's URL.
            mDisabled = isDisabled(mCustomButton.getUrl());
        }
        else
            mDisabled = true;
    }

    public void show() {

        if(!mDisabled && NetworkUtils.isConnected()) {
            show(SHOW_DELAY);
        }
    }

    public void show(long delay) {

        // The checks repeat here because this overload is public and can be called directly.
        if(!mDisabled && NetworkUtils.isConnected()) {

            // Posts the page open with the auto custom button request code.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    Intent intent = new Intent(mActivity, WebActivity.class)
                            .putExtra("uri_web",
                                    mCustomButton.getUrl()).putExtra("autoscale", true);
                    mActivity.startActivityForResult(intent, Constants.REQUEST_CODE_AUTO_CUSOM_BUTTONS);
                }
            }, delay);

            // Dropping the observer keeps further foreground events from queuing another launch
            // until it is registered again.
            unregisterObserver();
        }

    }

    public static boolean isDisabled(String id) {
        return SharedPreferencesWrapper.isAutoCustomButtonDisabled(id);
    }

    /**
     * The observer is removed before mDisabled is set, because unregisterObserver does nothing
     * once mDisabled is true.
     */
    private void disabledButton() {
        unregisterObserver();
        SharedPreferencesWrapper.saveAutoCustomButtonDisabled(mCustomButton.getUrl());
        mDisabled = true;
    }

    private void registerObserver() {
        if(!mDisabled)
            VisorApp.getInstance().registerAppEnterForegroundObserver(this);
    }

    private void unregisterObserver() {
        if(!mDisabled)
            VisorApp.getInstance().deleteAppEnterForegroundObserver(this);
    }

    public void onResumeActivity() {
        registerObserver();
    }

    public void onPauseActivity() {
        unregisterObserver();
    }

    public void onActivityResult() {

        // No question is asked once the button is disabled.
        if(!mDisabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

            String message = ResourceResolver.getTextByLevel("text_dialog_auto_custom_button");

            builder.setMessage(message)
                    .setPositiveButton(ResourceResolver.getTextByLevel("text_yes"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The registerObserver that follows has no effect here, since
                            // disabledButton has just set mDisabled.
                            disabledButton();
                            registerObserver();
                        }
                    })
                    .setNegativeButton(ResourceResolver.getTextByLevel("text_no"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            registerObserver();
                        }
                    })
                    .show();
        }

    }

    public void onDestroyActivity() {
        unregisterObserver();
        // Clears any pending launch runnable so it cannot start an activity after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mActivity = null;
    }

    @Override
    public void update(Observable observable, Object data) {

        // Only foreground events trigger a show; other observables are ignored.
        if (observable instanceof AppEnterForeground) {
            show();
        }
    }
}
