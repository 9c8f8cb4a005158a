package com.galdaro.visor.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.database.DBWrapper;
import com.galdaro.visor.resourcesmanager.ProgressiveDownload;
import com.galdaro.visor.settings.AutoDeletePreference;
import com.galdaro.visor.settings.DeleteDateTypePreference;
import com.galdaro.visor.settings.DeleteTimeLapsePreference;

public class AutoDeleteService extends IntentService {
    private static final String ACTION_AUTO_DELETE = "com.galdaro.action.FOO";


    /**
     * Starts this service to delete the publications older than the chosen
     * time. If the service is already performing a task this action will be
     * queued.
     *
     * @see IntentService
     */
    public static void startActionDeletePublications(Context context) {
        Intent intent = new Intent(context, AutoDeleteService.class);
        intent.setAction(ACTION_AUTO_DELETE);
        context.startService(intent);
    }

    public AutoDeleteService() {
        super("AutoDeleteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_AUTO_DELETE.equals(action)) {
                handleActionAutoDelete();
            }
        }
    }

    private void handleActionAutoDelete() {
        // If auto delete is set, delete the publications older than the time chosen
        if (AutoDeletePreference.getPersistentValue(getBaseContext())){
            // Restore value to int
            int lapseDays = Integer.valueOf(DeleteTimeLapsePreference.getPersistentValue(getBaseContext()));
            // Get the preference by downloadDate or PublicationDate
            String deletedByDate = DeleteDateTypePreference.getPersistedPreference(getBaseContext());

            // Restore value
            if("0".equals(deletedByDate)){
                deletedByDate = "downloaddate";
            }else{
                deletedByDate = "publicationdate";
            }

            // Get publications downloading
            String[] downloadingPublications = ProgressiveDownload.getInstance().getPublicationsDownloading();
            // Get a list of publications to delete
            String[] publicationsShouldDelete = DBWrapper.getPublicationsIDs(deletedByDate, lapseDays, downloadingPublications);
            // Finally delete the publications
            if(publicationsShouldDelete.length > 0){
                VisorApp.getManager().deleteDummys(publicationsShouldDelete);
            }
        }
    }

}
