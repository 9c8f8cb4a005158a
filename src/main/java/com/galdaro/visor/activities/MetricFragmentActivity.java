/*
 * Base activity that adds metric reporting helpers and, on versions before Ice Cream Sandwich,
 * keeps AppStateControllerService bound between onStart and onStop. Subclasses call
 * initEventVisitKioskEnd to register a pending VISITKIOSKEND event in MetricManager, and later
 * sendEventVisitKioskEnd to stamp its end time and send it. sendEventKioskInteraction builds and
 * sends a KIOSKINTERACTION event at once. onResume also loads interstitial ads.
 */
package com.galdaro.visor.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;

import com.galdaro.visor.ads.InstertitialWrapper;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.eventdata.EventDataWhat;
import com.galdaro.visor.services.AppStateControllerService;
import com.galdaro.visor.utils.VersionUtils;

import java.util.Date;

/**
 * A BaseActivity which will allow to send the user interaction metric
 */
public class MetricFragmentActivity extends ActionBarActivity {
    public static final String FC_ACTION = "com.galdaro.inforeground";

    protected void onStart() {
        super.onStart();
        if (VersionUtils.isBeforeIceCreamSandwich()) {
            // The intent extra "fromNot" is forwarded to the service as "fromNotification",
            // defaulting to false.
            boolean fromNotification = getIntent().getBooleanExtra("fromNot", false);
            Intent i = new Intent(MetricFragmentActivity.this, AppStateControllerService.class);
            i.putExtra("fromNotification", fromNotification);
            bindService(i, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    protected void onStop() {
        super.onStop();
        // Uses the same version check as onStart, so unbinding only happens when a bind was made.
        if (VersionUtils.isBeforeIceCreamSandwich()) {
            unbindService(mConnection);
        }
    }

    /**
     * Both callbacks are empty, so nothing is done with the service binder.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        }

        public void onServiceDisconnected(ComponentName className) {
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        InstertitialWrapper.loadInterstitialAds(this);
    }

    protected void initEventVisitKioskEnd() {
        // Se crea el evento visitKioskEnd que llegará a la activity que se ejecute
        if (!MetricManager.getInstance().containtLazyEvent(MetricEvent.EventType.VISITKIOSKEND.getLiteral())) {
            MetricEvent event = MetricManager.getInstance().newEvent(MetricEvent.EventType.VISITKIOSKEND);
            MetricManager.getInstance().addLazyEvent(MetricEvent.EventType.VISITKIOSKEND.getLiteral(), event);
        }
    }

    protected static void sendEventVisitKioskEnd(String what) {
        MetricEvent event = MetricManager.getInstance().getLazyEvent(MetricEvent.EventType.VISITKIOSKEND.getLiteral());
        // Does nothing when no pending event was registered under the VISITKIOSKEND literal.
        if (event != null) {
            event.getTimeCtx().setEnd(new Date());
            event.setEventData(new EventDataWhat(what));
            event.send();
        }
    }

    public static void sendEventKioskInteraction(boolean needPubCtx, String what) {
        MetricEvent eventKioskInteraction = MetricManager.getInstance().newEvent(MetricEvent.EventType.KIOSKINTERACTION);
        eventKioskInteraction.setEventData(new EventDataWhat(what));
        // When needPubCtx is true, the publication context is taken from the manager's current
        // flow context.
        if (needPubCtx) {
            eventKioskInteraction.setPubCtx(VisorApp.getInstance().manager.getCurrentContext().getPubCtx());
        }
        eventKioskInteraction.send();
    }
}
