package com.galdaro.visor.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.galdaro.visor.resourcesmanager.HTTPResourceLoader;
import com.galdaro.visor.utils.ResourceUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;

/**
 * Servicio para atender las peticiones de GCM: el de MAS (muestra los push y guarda el token)
 * más el registro del token en el servicio externo.
 *
 */
public class GCMIntentService extends com.galdaro.mas.android.library.v3.gcm.GCMIntentService {

    @Override
    protected void onRegistered(Context context, String s) {
        super.onRegistered(context, s);
        // Runs each time GCM issues a registration id.
        checkUEPushExternalRegister();
    }

    /**
     * Comprobamos si tenemos que registrar el token de push en el servicio externo configurado
     */
	private void checkUEPushExternalRegister() {

        // The push token is sent only when the app defines the "ue_push_url" string resource; a
        // lookup result of zero or less means it is not defined.
        if (ResourceUtils.getIdStringByName("ue_push_url") > 0) {
			GCMRegistrar.checkDevice(getApplicationContext());
			GCMRegistrar.checkManifest(getApplicationContext());


			boolean GCMcompatible = true;
			String myGCMtoken = GCMRegistrar.getRegistrationId(getApplicationContext());

			String url = getString(ResourceUtils.getIdStringByName("ue_push_url"));
			url +="?idaplicacion="+getString(ResourceUtils.getIdStringByName("ue_push_app_id"));
			url +="&token="+myGCMtoken;
			url +="&VERSION=2.8.201702171217";
			if (GCMcompatible) {
				try {
					HTTPResourceLoader client = new HTTPResourceLoader();
					// An empty registration id sends nothing and leaves the last-sent time
					// unchanged.
					if (!myGCMtoken.isEmpty()) {
						client.getStringBufferFromURL(url, "utf-8", null, false).toString();
						// Recorded only after the request returns without throwing.
						SharedPreferencesWrapper.saveLastUEPushSent(System.currentTimeMillis());
					}
				} catch (Throwable e) {
					// Every failure is logged and swallowed, so the registration callback never
					// throws.
					e.printStackTrace();
				}
			}
		}

	}

}
