/*
 * Receives push messages through the GCM base service and turns each one into a status-bar
 * notification that opens INTENT_CLASS; it also forwards the registration token to MASClient.
 * onMessage reads the plain "message" extra and a JSON payload in the "p" extra. The payload keys
 * choose sound, a big picture URL, priority and the sender id put on the launch intent. Both
 * static fields are read on every message, so they must be set before messages arrive. While
 * INTENT_CLASS is null, messages are dropped without a notification.
 */
package com.galdaro.mas.android.library.v3.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.galdaro.visor.utils.AppUtils;
import com.galdaro.mas.android.library.v3.MASClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
  private static final String LOG_TAG = GCMIntentService.class.getSimpleName();
  public static Class<? extends Activity> INTENT_CLASS = null;
  /**
   * Unboxed by setSmallIcon, so it must be set as well; a null value throws inside onMessage and
   * the outer catch then drops the notification.
   */
  public static Integer ICON_RES_ID = null;

  public GCMIntentService() {
    super("Test");
  }

  public GCMIntentService(String senderId) {
    super(senderId);
  }

  @Override
  protected void onError(Context context, String errorId) {
  }

  @Override
  protected void onUnregistered(Context context, String regId) {
  }

  @Override
  protected void onMessage(final Context context, final Intent intent) {
	final Bundle extras = intent.getExtras();
	final Class c = INTENT_CLASS;
    try{
      if (extras != null && c != null) {
        
        // The current time in milliseconds, cast to int, keeps only its low 32 bits. It serves as
        // both the notification id and the intent action, so each message gets its own
        // notification instead of replacing the previous one.
        int androidNotificationId = (int) Calendar.getInstance().getTimeInMillis();
        String message = extras.getString("message");
        
        boolean makeSound = false;
        String bigImageUrl = null;
        int priority = 0;
        
        // A missing or malformed "p" extra throws here, and the outer catch then skips the
        // notification entirely.
        JSONObject json = new JSONObject(extras.getString("p"));
        
        if(json.has("s")){
          // Only a value of exactly 1 turns sound and vibration on; any other value, or no "s"
          // key, leaves them off.
          if(json.getInt("s") == 1){
            makeSound = true;
          }else{
            makeSound = false;
          }
        }
        
        if(json.has("uib")){
          bigImageUrl = json.getString("uib");
        }
        
        if(json.has("r")){
          priority = json.getInt("r");
        }
        
        Intent notificationIntent = new Intent(context, INTENT_CLASS);
        notificationIntent.putExtra("fromNot", true);
        // getInt throws when "n" is absent, so every payload must carry it for a notification to
        // appear.
        notificationIntent.putExtra("notSenderId", json.getInt("n"));
        notificationIntent.putExtra("MAS_NOTIFICATION", extras);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A distinct action makes each PendingIntent distinct under Intent.filterEquals despite
        // the shared request code 0, so each notification keeps its own extras.
        notificationIntent.setAction(String.valueOf(androidNotificationId));
        
        PendingIntent pendIntent   = PendingIntent.getActivity(context, 0 , notificationIntent, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompat.Builder nb  = new NotificationCompat.Builder(context);
        nb.setContentText(message);
        nb.setWhen(System.currentTimeMillis());
        nb.setSmallIcon(ICON_RES_ID);
        nb.setContentTitle(AppUtils.getAppName(this));
        nb.setAutoCancel(true);
        nb.setContentIntent(pendIntent);
        nb.setPriority( priority);
        
        // CHECK IF IT HAS BIG IMAGE IN NOTIFICATION
        if (bigImageUrl != null) {
          URLConnection conn = null;
          InputStream in = null;
          // The image is downloaded synchronously before notify. On any failure the stack trace is
          // printed and the builder keeps no style, so the notification still shows as plain text.
          try {
		    // IF UrlImage IS NOT NULL, LOAD IMAGE AND SET WITH BIG PICTURE FORMAT
            conn = new URL(bigImageUrl).openConnection();
            in = conn.getInputStream();
            Bitmap image = BitmapFactory.decodeStream(in);
            nb.setStyle(new NotificationCompat.BigPictureStyle()
            .setSummaryText(message)
            .setBigContentTitle(AppUtils.getAppName(this))
            .bigPicture(image));
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            // Closes the stream and drops the HTTP connection whether or not decoding succeeded.
            if (in != null) {
              try {
                in.close();
              } catch (IOException e) {
                e.printStackTrace();
              }
            }
            if (conn instanceof HttpURLConnection) {
              ((HttpURLConnection) conn).disconnect();
            }
          }
        }
        
        // Reached only when there is no image URL, so a failed image download does not fall back
        // to big text. The version check limits the expanded-text style to API 16 and above.
        if (bigImageUrl == null) {
          if ( Build.VERSION.SDK_INT >= 16 ) {
            NotificationCompat.BigTextStyle bigxtstyle = new NotificationCompat.BigTextStyle();
            bigxtstyle.bigText(message);
            bigxtstyle.setBigContentTitle(AppUtils.getAppName(this));
            nb.setStyle( bigxtstyle );
          }
        }
        
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = nb.getNotification();
        
        if (makeSound) {
          // These defaults are set on the built Notification itself, so they are added to whatever
          // the builder produced.
          notification.defaults |= Notification.DEFAULT_VIBRATE;
          notification.defaults |= Notification.DEFAULT_SOUND;
        }
        notificationManager.notify(androidNotificationId, notification);
      }
    }catch(Exception e){
      e.printStackTrace();
    }
  }

  @Override
  protected void onRegistered(Context context, String token) {
    // Hands the new registration token to the MASClient singleton.
    MASClient.MAS().setPushToken(token);
  }
}
