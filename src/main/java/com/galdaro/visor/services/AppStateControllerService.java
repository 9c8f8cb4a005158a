package com.galdaro.visor.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.jalnoza.android.utils.PrefUtils;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;

import java.util.Date;

/**
 * Clase encargada de controlar las acciones que se deben hacer al cerrar o
 * abrir la aplicación.
 * 
 * La clase utiliza métodos como appEnterForeground o appEnterBackground (no
 * confundir con onStop y onResume).
 * 
 * La variable booleana fromNotification se recibe como extra al llamar al
 * método startService.
 */
public class AppStateControllerService extends Service {

	/**
	 * Indicador que simboliza que el acceso a la aplicación ha sido mediante el
	 * entry point de las notificaciones push
	 */
	public static final String FROM_NOTIFICATION = "fromNotification";

	/** Indicador de debug */
	private static final boolean DEBUG = false;

	/** Indicador para realizar las impresiones de debug por Toast */
	private static final boolean DEBUG_TOAST = false;

	/** Tag de la clase */
	private static final String TAG = "FCService";

	/**
	 * Indicador que indica si se accede a la aplicación mediante las
	 * notificaciones push
	 */
	private boolean fromNotification = false;

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Broadcast receiver creado para recibir las interacciones que el usuario
	 * hace con el botón de power. Realmente lo que se espera es el momento en
	 * el que la pantalla se apaga (es el Intent.SCREEN_OFF) y el momento en el
	 * que la pantalla se enciende (Intent.SCREEN_ON)
	 */
	private BroadcastReceiver screenStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Si se cumple alguna de las dos condiciones, llamar al
			// correspondiente método
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				onFocus();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				onUnfocus();
			}

		}//onReceived

	};//screenStatusReceiver

	/**
	 * Redefinición del método onStartCommand que es el que recibe el Intent con
	 * el extra FROM_NOTIFICATION para activar el que la entrada en la app se ha
	 * producido desde las notificaciones push.
	 * 
	 * Además debe llamar al superMetodo para que todo se comporte normalmente.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// El sistema puede reiniciar el servicio con un Intent nulo
		fromNotification = intent != null && intent.getBooleanExtra(FROM_NOTIFICATION, false);
		return super.onStartCommand(intent, flags, startId);
	}//onStartCommand

	/**
	 * Método onCreate que se llama al construir el service. Además se añade un
	 * IntentFilter a los receivers para el screen_on & screen_off.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		onFocus();

		// Añadir las acciones que debe reconocer el broadcastReceiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		// Registrarlo en el servicio para considerarlo durante la vida del
		// servicio
		this.registerReceiver(screenStatusReceiver, filter);
	}//onCreate

	/**
	 * Método llamado cuando la aplicación entra en foco. Este método debe
	 * realizar las acciones correspondientes a la entrada de la aplicación.
	 */
	private void onFocus() {
		appEnterForeground(fromNotification);
	}//onFocus

	/**
	 * Método llamado cuando la aplicación pierde foco. Este método debe
	 * realizar las acciones correspondientes al salir de la aplicación.
	 */
	private void onUnfocus() {
		appEnterBackground();
	}//onUnFocus

	@Override
	public IBinder onBind(Intent intent) {
		return this.mBinder;
	}

	/**
	 * On unbind service, free the service and the receiver.
	 */
	@Override
	public boolean onUnbind(Intent intent) {

		onUnfocus();

		// Remove the screen status receiver.
		this.unregisterReceiver(this.screenStatusReceiver);

		return false;
	}//onUnbind

	/**
	 * Method called when application went foreground
	 */
	public static void appEnterForeground(boolean fromPush) {
		// Send appActivate event
		MetricEvent event = MetricManager.getInstance().newEvent(
				MetricEvent.EventType.APPACTIVATE);
		event.send();
		// Create appDesactivate event
		MetricEvent appDesactivatePub = MetricManager.getInstance().newEvent(
				MetricEvent.EventType.APPDESACTIVATE);
		MetricManager.getInstance().addLazyEvent(
				MetricEvent.EventType.APPDESACTIVATE.getLiteral(), appDesactivatePub);
		
		VisorApp.getInstance().appEnterForeground();
	}

	/**
	 * Method called to create the appDesactivate event
	 */
	public static void createAPPDesactivate() {
		MetricEvent appDesactivatePub = MetricManager.getInstance().newEvent(
				MetricEvent.EventType.APPDESACTIVATE);
		MetricManager.getInstance().addLazyEvent(
				MetricEvent.EventType.APPDESACTIVATE.getLiteral(), appDesactivatePub);
	}

	/**
	 * Method called when application goes background
	 */
	public static void appEnterBackground() {

		// Send appDesactivate event
		MetricEvent appDesactivatePub = MetricManager.getInstance()
				.getLazyEvent(MetricEvent.EventType.APPDESACTIVATE.getLiteral());
		if (appDesactivatePub != null) {
			appDesactivatePub.getTimeCtx().setEnd(new Date());
			appDesactivatePub.send();
		}

		// Save the time the user went background
		PrefUtils.setTimeUserWentBackgroundNow(VisorApp.getInstance());
	}

	/**
	 * Binder que devuelve la instancia del servicio
	 */
	public class LocalBinder extends Binder {
		AppStateControllerService getService() {
			return AppStateControllerService.this;
		}
	}//LocalBinder
	
}//AppStateControllerService
