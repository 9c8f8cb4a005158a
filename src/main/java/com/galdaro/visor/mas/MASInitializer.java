/*
 * Sets up the MAS analytics client when the app starts. init builds the client with the GCM secret
 * and sandbox flag from AppConfig. It registers for push only when a sender id is configured. When
 * AppConfig supplies a custom server, init moves the service, push-preference and
 * notification-parameter endpoints to it. It then installs one of two event filters and an
 * exception handler. initDebugger is a separate public entry that gives the debugger readable
 * names for event ids, and it reaches the client through MASClient.MAS() just as init does.
 */
package com.galdaro.visor.mas;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.galdaro.R;
import com.galdaro.mas.android.library.v3.IMASClient;
import com.galdaro.mas.android.library.v3.MASClient;
import com.galdaro.mas.android.library.v3.debugger.IMASDebugger;
import com.galdaro.mas.android.library.v3.debugger.MASDebugger;
import com.galdaro.mas.android.library.v3.filter.IMASFilter;
import com.galdaro.mas.android.library.v3.filter.MASFilter;
import com.galdaro.mas.android.library.v3.filter.rule.IMASRule;
import com.galdaro.mas.android.library.v3.filter.rule.MASRuleInt;
import com.galdaro.mas.android.library.v3.filter.rule.MASRuleNeverValid;
import com.galdaro.mas.android.library.v3.filter.rule.MASRuleString;
import com.galdaro.mas.android.library.v3.notificationpreference.Constant;
import com.galdaro.visor.activities.SplashActivity;
import com.galdaro.visor.flowmanager.AppConfig;

public class MASInitializer {

    /**
     * The context is cast to Application, so callers must pass the application object itself, not
     * an Activity, or the cast throws ClassCastException. MASClient.init runs first because every
     * later step goes through MASClient.MAS().
     */
    public static void init(Context context) {
        // Inicialización de MAS
        MASClient.init((Application) context, AppConfig.getInstance().getGCMSecret(),
                AppConfig.isSandbox(), false, true);

        // Registramos para el push
        String senderId = AppConfig.getInstance().getGCMSenderId();
        // With no sender id, push registration is skipped, but the rest of the setup still runs.
        // The launcher icon and SplashActivity class are passed to the library together with the
        // sender id.
        if (senderId != null) {
            MASClient.MAS().registerForPushNotifications(context,
                    senderId,
                    R.drawable.ic_launcher,
                    SplashActivity.class);
        }

        // Servidor personalizado de MAS
        String serviceUrl = AppConfig.getMASUrl();
        // The default service URL is kept unless the configuration returns one; the push
        // preferences and the push parameters then come from that server too.
        if (serviceUrl != null) {
            MASClient.MAS().setServiceUrl(serviceUrl);
            // Las preferencias de push se sirven desde el mismo servidor de MAS
            Uri masServer = Uri.parse(serviceUrl);
            MASClient.MAS().setMASPreferencesSandobox(context, masServer.getScheme() + "://"
                    + masServer.getEncodedAuthority() + Uri.parse(Constant.MAS_SURVEYS_URL).getEncodedPath(),
                    AppConfig.getInstance().getGCMSecret());
            MASClient.MAS().setNotificationParametersUrl(masServer.getScheme() + "://"
                    + masServer.getEncodedAuthority() + Uri.parse(Constant.MAS_NOTIFICATION_URL).getEncodedPath());
        }

        // The displayTools flag picks initToolsFilter, which attaches a discard rule to a fixed
        // list of event ids. Otherwise initFilter adds the two ordinary rules.
        if (AppConfig.getInstance().displayTools()) {
            initToolsFilter();
        } else {
            initFilter();
        }

        initExceptionHandler();
    }

    /**
     * The handler's body is empty, so exceptions the client reports through it are dropped without
     * being logged or rethrown.
     */
    private static void initExceptionHandler() {
        MASClient.MAS().setExceptionHandler(new IMASClient.IExceptionHandler() {
            @Override
            public void onExceptionRaised(Exception e) {

            }
        });
    }

    private static void initFilter() {
        IMASFilter filter = MASFilter.createFilter();

        // READ_PAGE sólo aquellas que hayan durado más de 3 segundos
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_PAGE,
                MASRuleInt.equalOrGreater("timespan", 3000));

        // CATEGORIZE events get a MASRuleString.unique rule keyed on their "artId" field.
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_CATEGORIZE,
                MASRuleString.unique("artId"));

        MASClient.MAS().setFilter(filter);
    }

    private static void initToolsFilter() {
        IMASFilter filter = MASFilter.createFilter();

        // One rule instance from discardAlways is shared by every event id registered below.
        IMASRule rule = MASRuleNeverValid.discardAlways();

        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_DOWNLOAD, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_PUBLICATION, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_PAGE, rule);
        // Id 7 is written as a literal here; initDebugger names that id READ_ARTICLE.
        filter.addRuleForEventId(7, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_ART_LINK, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_PAGE_LINK, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_WEB_LINK, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_HTMLWidget, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_AUDIO, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_VIDEO, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_SLIDESHOW, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_EMBEDDED, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_HOTSPOT, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_LAYER, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_STRIP, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_VISTA360, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_READ_VISTA_PANORAMICA, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_PURCHASE, rule);
        // Id 23 is written as a literal; initDebugger names that id CATEGORIZE.
        filter.addRuleForEventId(23, rule);
        filter.addRuleForEventId(VisorMASHelper.EVENT_ID_CUSTOM_BUTTON, rule);

        MASClient.MAS().setFilter(filter);
    }

    /**
     * init never calls this method, so debugger names are only installed when a caller invokes it
     * separately. Ids 1, 2, 3, 7, 23 and 29 are given as literals, and the rest come from
     * VisorMASHelper constants.
     */
    public static void initDebugger() {
        IMASDebugger debugger = MASDebugger.createDebugger();
        debugger.setEventName(1, "DEVICE_INFO");
        debugger.setEventName(2, "APP_ACTIVATE");
        debugger.setEventName(3, "APP_DEACTIVATE");
        debugger.setEventName(7, "READ_ARTICLE");
        debugger.setEventName(23, "CATEGORIZE");
        debugger.setEventName(VisorMASHelper.EVENT_ID_DOWNLOAD, "DOWNLOAD");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_PUBLICATION, "READ_ISSUE");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_PAGE, "READ_PAGE");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_ART_LINK, "ART_LINK");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_PAGE_LINK, "PAGE_LINK");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_WEB_LINK, "WEB_LINK");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_HTMLWidget, "HTMLWidget");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_AUDIO, "AUDIO");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_VIDEO, "VIDEO");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_SLIDESHOW, "SLIDESHOW");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_EMBEDDED, "EMBEDDED");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_HOTSPOT, "HOTSPOT");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_LAYER, "LAYER");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_STRIP, "STRIP");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_VISTA360, "360View");
        debugger.setEventName(VisorMASHelper.EVENT_ID_READ_VISTA_PANORAMICA, "PanoramicView");
        debugger.setEventName(29, "READ_SECTIONS");
        debugger.setLogType(IMASDebugger.EVENT_LOG_TYPE.NORMAL);
        MASClient.MAS().setDebugger(debugger);
    }
}
