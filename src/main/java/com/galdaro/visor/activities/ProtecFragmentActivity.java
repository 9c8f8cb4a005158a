package com.galdaro.visor.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.galdaro.R;
import com.galdaro.mas.android.library.v3.notificationpreference.NotificationsFragmentSupport;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.buttonsauto.ShowAutoCustomButtons;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.AboutFragment;
import com.galdaro.visor.fragments.AppSettingsFragment;
import com.galdaro.visor.fragments.BookstoreFragment;
import com.galdaro.visor.fragments.ContentMenuTilesFragment;
import com.galdaro.visor.fragments.CustomLoginFragment;
import com.galdaro.visor.fragments.LoginFragment;
import com.galdaro.visor.fragments.SlideMenuFragmentListener;
import com.galdaro.visor.fragments.TileMenu;
import com.galdaro.visor.mas.VisorMASHelper;
import com.galdaro.visor.metric.MetricManager;
import com.galdaro.visor.metric.xml.MetricEvent;
import com.galdaro.visor.metric.xml.MetricEvent.EventType;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.NetworkUtils;
import com.galdaro.visor.views.MessageBar;
import com.galdaro.visor.wrappers.UIWrapper;

import java.util.Date;
import java.util.Observable;
import java.util.Observer;

/**
 * Hosts the right-hand sliding content menu. On large layouts it also hosts a detail pane tagged
 * "Details". It forwards menu open, close and focus changes to fragments that implement
 * MenuFragmentVisibilityListener.
 */
public class ProtecFragmentActivity extends MetricFragmentActivity implements
		ContentMenuTilesFragment.OnSelectedListener, SlidingMenu.OnOpenListener,
		SlidingMenu.OnOpenedListener, SlidingMenu.OnCloseListener,
		SlidingMenu.OnClosedListener, Observer {

	public static final int MENU_WIDTH = 750;


	public static final String CUSTOM_BUTTON = "customButtonAutoplay";
	public static final String TAG = ProtecFragmentActivity.class
			.getSimpleName();

	/**
	 * It allows to tell if the detail fragment is alive or destroy and recreate dynamically.
	 * 
	 */
	private boolean mHasDetailFragment = false;


	private SlidingMenu mContentMenu;

	/**
	 * Los menus que aparecen en el ActionBar.
	 * Este método es utilizado para realizar diferentes operaciones en el actionbar como:
	 * actualizar intent menu, gestionar el iterior del boton,....
	 */
	private Menu mActionBar;

	/**
	 * Elemento del ActionBar que ejecuta el menu corredero.
	 */
	private MenuItem mItemMenu;

	/**
	 * Iconos del actionBar cuando se hace click o no
	 */
	private Drawable m_PublicacionesOnIcon = null;
	private Drawable m_PublicacionesOffIcon = null;

	private ShowAutoCustomButtons mAutoCustomButton;

	@Override
	public void update(Observable observable, Object data) {
	}

	public static final String EXTRA_OLD_VERSION = "oldVersion";
	public static final String EXTRA_NO_INTERNET_CONNECTION = "noInternetConnection";

	@Override
	public void onCreate(Bundle savedInstanceState) {	

		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			VisorApp.getInstance().manager.restoreFlowContext(savedInstanceState);
		}
		
		// mHasDetailFragment must be set here, before init() reads it. Handsets are locked to
		// portrait and have no detail pane.
		if (!DeviceUtils.isUsingLargeLayout()) {
			
			//si es un movil, lo forzamos siempre en vertical
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
			mHasDetailFragment = false;
				
		} else
			mHasDetailFragment = true;

		// incicializamos los iconos de los menus
		m_PublicacionesOffIcon = ResourceResolver.getDrawableByLevel(this,
				"actionbar_menu_off.png", ResourceResolver.Level.PUBLICATION_TYPE);
		m_PublicacionesOnIcon = ResourceResolver.getDrawableByLevel(this,
				"actionbar_menu_on.png", ResourceResolver.Level.PUBLICATION_TYPE);

	}

	protected void init() {

		initActionBar();

		initSlideMenu();

		if (!mHasDetailFragment)
			initSlideMenuConentForHandset();

		if (getIntent().getExtras() != null) {

			boolean hasCustomButtonIntent = getIntent().getExtras()
					.getBoolean(CUSTOM_BUTTON, false);

			if (hasCustomButtonIntent) {

				mAutoCustomButton = ShowAutoCustomButtons.insertAutoCustomButton(this);
				mAutoCustomButton.show();
			}

			boolean isConnected = getIntent().getExtras().getBoolean(
					EXTRA_NO_INTERNET_CONNECTION, false);

			// When the no-connection extra is true, the menu is opened as soon as the activity
			// starts.
			if (isConnected)
				mContentMenu.toggle();

		}		
		
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mActionBar = menu;
		getMenuInflater().inflate(R.menu.main, menu);

		mItemMenu = mActionBar.findItem(R.id.ab_content_menu);
		// mContentMenu must already exist here, so init() has to run before the options menu is
		// created.
		updateOptionsMenuItems(mContentMenu.isMenuShowing());
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * It initializes the SlidingMenu, which is opened and closed from the action bar button.
	 * 
	 */
	public void initSlideMenu() {

		mContentMenu = new SlidingMenu(this, SlidingMenu.SLIDING_CONTENT);
		// Add the content menu.
		mContentMenu.setMenu(R.layout.content_menu);

		UIWrapper.setRepeatedBackgroundByLevel(mContentMenu.getMenu(),
				"menu_details_bg.png", ResourceResolver.Level.GLOBAL_PAYLOAD);

		mContentMenu.setMode(SlidingMenu.RIGHT);

		// With both touch modes off, the menu cannot be swiped. It opens and closes only through
		// toggle() or showMenu().
		mContentMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		mContentMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);

		// Insert listeners for the slidemenu events
		mContentMenu.setOnOpenListener(this);
		mContentMenu.setOnOpenedListener(this);
		mContentMenu.setOnCloseListener(this);
		mContentMenu.setOnClosedListener(this);
		
		setMenuWidth();

	}

	/**
	 * Define dinamycally the width of the sliding menu
	 */
	private void setMenuWidth() {

		//si el tamaño del dispositivo no es "large", debe utilizarse todo el ancho de la pantalla
		if (findViewById(R.id.content_menu_bottom_panel) != null) {			
			int widhMenu = computeMenuWidth();
			
			// On a large layout with a 0 width, an offset of 0 makes the menu take the whole
			// screen width instead of a fixed panel.
			if (mHasDetailFragment && widhMenu == 0) {
				
				mContentMenu.setBehindOffset(0);		
				
			} else
				mContentMenu.setBehindWidth(widhMenu);
		
		} else {		
			// It hides all the sliding to left menu	
			mContentMenu.setBehindOffset(0);		
		}	
	}

	/**
	 * Calcula el ancho del menu
	 * @return
	 */
	private int computeMenuWidth() {
		
		int widhMenu;
		
		//devices smaller than 8 inches doesn't show the menu
		if(DeviceUtils.getDiagonalInchesRounded() < 8)
			widhMenu = 0;
		
		else {
		
			float scale = getResources().getDisplayMetrics().density;		
			// MENU_WIDTH is in dp. For example, at density 1.5 the menu is 750 * 1.5 = 1125 px
			// wide.
			widhMenu = (int) (MENU_WIDTH * scale);
		}
		
		return widhMenu;		
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		setMenuWidth();
	}

	@Override
	protected void onResume() {

		super.onResume();

		if (mAutoCustomButton != null)
			mAutoCustomButton.onResumeActivity();

		// tracking app enter/leave foreground
		VisorApp.getInstance().registerAppEnterForegroundObserver(this);
	}

	// metodo que se lanza cuando se cambia de intent con click en menu.
	@Override
	protected void onPause() {

		super.onPause();

		if (mAutoCustomButton != null)
			mAutoCustomButton.onPauseActivity();
	}

	@Override
	protected void onDestroy() {

		// The auto custom button is torn down before super.onDestroy().
		if (mAutoCustomButton != null)
			mAutoCustomButton.onDestroyActivity();

		super.onDestroy();
		// tracking app enter/leave foreground
		VisorApp.getInstance().deleteAppEnterForegroundObserver(this);
	}

	// Control del llistado de eventos que se mandan a traves del metrics en el
	// menu
	public static void initEventVisitLibraryEnd() {
		// Only one lazy VISITLIBRARYEND event is kept. Repeated calls keep the first one and its
		// start time.
		if (!MetricManager.getInstance().containtLazyEvent(
				EventType.VISITLIBRARYEND.getLiteral())) {
			MetricEvent loader = MetricManager.getInstance().newEvent(
					EventType.VISITLIBRARYEND);
			MetricManager.getInstance().addLazyEvent(
					EventType.VISITLIBRARYEND.getLiteral(), loader);
		}

	}

	public static void sendEventVisitLibraryEnd() {
		MetricEvent loader = MetricManager.getInstance().getLazyEvent(
				EventType.VISITLIBRARYEND.getLiteral());
		// Nothing is sent unless initEventVisitLibraryEnd created the event. The end time is
		// stamped at the moment of sending.
		if (loader != null) {
			// Assign the end of the time context
			loader.getTimeCtx().setEnd(new Date());
			loader.send();
		}
	}

	public static void sendEventLibraryInteraction() {
		MetricEvent visitLibrary = MetricManager.getInstance().newEvent(
				EventType.LIBRARYINTERACTION);
		visitLibrary.send();
	}

	/*******************************************************************************************
	 * 								MANEJO DEL MENU
	 *******************************************************************************************/
	
	/**
	 * This method is used to initialize the content menu list fragment, or to reattach the detail fragment
	 */
	private void initSlideMenuConentForHandset() {

		Fragment f = getSupportFragmentManager().findFragmentByTag(
				ContentMenuTilesFragment.TAG);
		Fragment fd = getSupportFragmentManager().findFragmentByTag(
				"Details");

		// After recreation the fragment manager may already hold the list or detail fragment.
		// Adding a new one only when both are absent avoids stacking a duplicate.
		if (f == null && fd == null) {

			// Create an instance of ContentMenuTilesFragment
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			ContentMenuTilesFragment listFragment = ContentMenuTilesFragment
					.newInstance(mHasDetailFragment);

			ft.add(R.id.content_menu_container, listFragment,
					ContentMenuTilesFragment.TAG);
			ft.commit();

		} else {

			// A restored detail fragment takes precedence over the tile list.
			if (fd != null) // ir al detail fragment se inicializa enseguida
				getSupportFragmentManager().beginTransaction().attach(fd)
						.commit();
			// or we are replacing a fragment after some rotation/settings
			// change so leave restore fragment on top
			else
				getSupportFragmentManager().beginTransaction().attach(f)
						.commit();
		}
	}

	/**
	 * Initialize the Action Bar component
	 */
	private void initActionBar() {

		ActionBar ab = getSupportActionBar();
		ab.setTitle(""); // por si tenemos un titulo activo
		ab.setDisplayShowHomeEnabled(true);
		ab.setDisplayUseLogoEnabled(true);
		ab.setIcon(ResourceResolver.getDrawableByLevel(this,
				"actionbar_icon_news_logo.png",
				ResourceResolver.Level.PUBLICATION_TYPE));

		ab.setBackgroundDrawable(ResourceResolver.getDrawableByLevel(this,
				"actionbar_header_bg.png", ResourceResolver.Level.PUBLICATION_TYPE));
	}

	/**
	 * Change state of the menu icon when slideMenu is on/off
	 * @param isOn
	 */
	private void updateOptionsMenuItems(Boolean isOn) {

		// mItemMenu stays null until the options menu is inflated, so calls made before that
		// change nothing.
		if (isOn && mItemMenu != null)
			// Top menu publications
			mItemMenu.setIcon(m_PublicacionesOnIcon);
		else if (!isOn && mItemMenu != null)
			// Top menu publications
			mItemMenu.setIcon(m_PublicacionesOffIcon);
	}

	@Override
	public void onBackPressed() {

		if (mHasDetailFragment) {

			// On large layouts back closes the menu first, and only then falls through to the
			// default behaviour.
			if (mContentMenu.isMenuShowing())			
				mContentMenu.toggle();			
			else 			
				super.onBackPressed();	
		}
			
		else {

			/**
			 * Respond back from hardware key, we override this method to collapse the menu first
			 */
			if (mContentMenu.isMenuShowing()) {

				// On handsets with the menu open, back first pops pushed screens. It closes the
				// menu only when the back stack is empty.
				if (isFirstFragmentVisible())
					mContentMenu.toggle();

				else {

					Fragment fg = getDetailFragment();
					if (fg instanceof MenuFragmentVisibilityListener) {
						MenuFragmentVisibilityListener lis = (MenuFragmentVisibilityListener) fg;
						lis.onVisibilityChange(false);
					}
					
					
					getSupportFragmentManager().popBackStack();
					updateActionBarBackButton();
				}
					

			} else
				finish();
		}
	}

	/**
	 * Captura el click sobre el button del home del Action Bar y sobre el
	 * boton del menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// Volver atras
		case android.R.id.home:
			onBackPressed();
			return true;
		// Abrir o cerrar el menu
		case R.id.ab_content_menu:
			mContentMenu.toggle();
			return true;
		}
		return false;
	}

	/**
	 * Mostrar un aviso de falta de conexion en la aplicacion. En caso de tener
	 * al la aplicacion un activity de informacion "sin conexion" lanzar esta
	 * activity. En este caso lanzamos un MessageBar
	 */
	private void showNoIntenetConnectionBox() {

		// This keeps a single permanent no-connection message on screen.
		if (!VisorApp.getInstance().isShowingNoConnectionMessage()) {
			VisorApp.getInstance().showNoConnectionMessagePermanently(this,
					new MessageBar.OnMessageClickListener() {

						@Override
						public void onMessageClick(Parcelable token) {

							// if we are back to connectivity, remove messages
							// and refresh
							if (NetworkUtils.isConnected()) {
								// A click resets the app only once connectivity is back. Otherwise
								// the message stays.
								VisorApp.getInstance().resetApp(
										ProtecFragmentActivity.this, false);
							}
						}
					});
		}
	}

	@Override
	public void onSelectedItem(TileMenu tileMenu) {

		Fragment currentFragment = null;
		Intent intent = null;

		Fragment previousFragment = getDetailFragment();
		switch (tileMenu.getType()) {

		case SETTINGS:
			currentFragment = AppSettingsFragment.newInstance();
			break;
		case REFRESH:
			VisorApp.getInstance().resetApp(this, true);
			break;
		case WEB_LINK:
			if (NetworkUtils.isConnected()) {

				// custombuttons que deben abrir navegador
				if (tileMenu.openOnBrowser()) {
					// Enviar metrica de interacción
					VisorMASHelper.sendCustomButton(tileMenu.getDisplayText(),tileMenu.getUrl());

					// Abrir URI en navegador
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tileMenu.getUrl()));
					

				} else
					intent = new Intent(this, WebActivity.class)
							.putExtra("fromcustombutton", true)
							.putExtra("uri_web", tileMenu.getUrl())
							.putExtra("autoscale", true)
							.putExtra("uri_name", tileMenu.getDisplayText());
				startActivity(intent);
					
			} else
				showNoIntenetConnectionBox();
					
			break;
		case TOOLS:
			Intent i = new Intent(this, HerramientasActivity.class);
			startActivity(i);
			mContentMenu.toggle();
			break;
		case ABOUT:
			currentFragment = new AboutFragment();
			break;
		case LOGIN:
		
			// Por defecto, el formulario que se muestra de login es el de
			// LoginFragment, salvo que la opcion "customLogin" este activa
			if (AppConfig.getInstance().getOptionValueBolean(
					"customLogin", ResourceResolver.Level.GLOBAL_PAYLOAD))
				currentFragment = new CustomLoginFragment();
			
			else
				currentFragment = new LoginFragment();

			Bundle bundle = new Bundle();

			if (AppConfig.getInstance().getOptionValueBolean(
					"customLogin", ResourceResolver.Level.GLOBAL_PAYLOAD))
			
				bundle.putBoolean("IS_DIALOG", false);
			
			else 
				bundle.putBoolean("IS_DIALOG", false);

				currentFragment.setArguments(bundle);

			break;
		default:
			currentFragment = new BookstoreFragment();
		}

		// REFRESH, WEB_LINK and TOOLS leave currentFragment null, so no transaction runs. Any type
		// not listed falls to BookstoreFragment.
		if (currentFragment != null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			if (mHasDetailFragment) {
				// The "Details" tag is the same literal looked up in getDetailFragment, onOpened,
				// onOpen, onClose and initSlideMenuConentForHandset. All of them must stay in
				// step.
				ft.replace(R.id.content_menu_details, currentFragment,
						"Details");
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				ft.commit();
			} else {
				ft.setCustomAnimations(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right,
						android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
				ft.replace(R.id.content_menu_container, currentFragment);
				// On handsets each selection goes on the back stack. isFirstFragmentVisible (count
				// == 0) and onBackPressed rely on this to tell the tile list from a pushed screen.
				ft.addToBackStack(null);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
				ft.commit();
				updateActionBarBackButton();
			}
		}
		// With a detail pane, the replaced fragment is told it is hidden and the new one that it
		// is visible. On handsets only the new fragment is notified.
		if (mHasDetailFragment && currentFragment != null) {

			if (previousFragment instanceof MenuFragmentVisibilityListener) {

				MenuFragmentVisibilityListener lis = (MenuFragmentVisibilityListener) previousFragment;
				lis.onVisibilityChange(false);
			}
			if (currentFragment instanceof MenuFragmentVisibilityListener) {

				MenuFragmentVisibilityListener lis = (MenuFragmentVisibilityListener) currentFragment;
				lis.onVisibilityChange(true);
			}
		} else if (currentFragment instanceof MenuFragmentVisibilityListener) {

			MenuFragmentVisibilityListener lis = (MenuFragmentVisibilityListener) currentFragment;
			lis.onVisibilityChange(true);
		}
	}

	boolean mIsOpened;

	@Override
	public void onOpened() {

		mIsOpened = true;
		
		updateActionBarBackButton();
		boolean hideDetail = false;
		Fragment fg = null;
		if (mHasDetailFragment) {

			Fragment f = getSupportFragmentManager().findFragmentByTag(
					"Details");

			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();

			// only attach it if it has not yet been added
			if (f != null && !f.isAdded()) {
				ft.attach(f);
			}

			// onOpened can run from the menu animation after the state has been saved. A plain
			// commit() would then throw IllegalStateException.
			ft.commitAllowingStateLoss();
		}

		if (!hideDetail) {
			fg = getDetailFragment();
		}

		if (fg != null && fg instanceof MenuFragmentVisibilityListener) {
			MenuFragmentVisibilityListener lis = (MenuFragmentVisibilityListener) fg;
			lis.onVisibilityChange(true);
		}
	}

	@Override
	public void onOpen() {

		// The back arrow is hidden while opening. onOpened then recomputes it once the menu is
		// fully shown.
		disableActionBarBackButton();
		updateOptionsMenuItems(true);

		ContentMenuTilesFragment contentMenuTilesFragment = ((ContentMenuTilesFragment) getSupportFragmentManager()
				.findFragmentByTag(ContentMenuTilesFragment.TAG));

		// The tile list reloads its inventory each time the menu starts opening.
		if (contentMenuTilesFragment != null)
			contentMenuTilesFragment.loadInventory();

		Fragment f = getSupportFragmentManager().findFragmentByTag(
				"Details");

		// Loader id 0 is restarted on every open so the detail fragment reloads its data.
		if (f instanceof LoaderManager.LoaderCallbacks) {
			f.getLoaderManager()
					.restartLoader(0, null, (LoaderManager.LoaderCallbacks) f);
		}
	}

	@Override
	public void onClose() {

		updateActionBarBackButton();
		updateOptionsMenuItems(false);

		Fragment f = getSupportFragmentManager().findFragmentByTag(
				"Details");
		// Only the first matching handler runs. A fragment implementing SlideMenuFragmentListener
		// takes precedence over the specific fragment types below.
		if (f instanceof SlideMenuFragmentListener) {
			((SlideMenuFragmentListener) f).onSlideMenuClosing();
		} else if (getDetailFragment() instanceof CustomLoginFragment) {
			((CustomLoginFragment) getDetailFragment())
					.clearFocusAndHideKeyboard();
		} else if (getDetailFragment() instanceof NotificationsFragmentSupport) {
			((NotificationsFragmentSupport) getDetailFragment())
					.persistPreferences();
		}

	}

	@Override
	public void onClosed() {

		// The detail fragment is told it is hidden only if an open had completed. A close without
		// a finished open sends nothing. The flag is then reset.
		if (mIsOpened) {

			Fragment fg = getDetailFragment();
			if (fg!=null && fg instanceof MenuFragmentVisibilityListener) {
				MenuFragmentVisibilityListener mvl = (MenuFragmentVisibilityListener) fg;
				mvl.onVisibilityChange(false);
			}

		}

		mIsOpened = false;
	}

	/**
	 * This method is responsible for returning details fragment
	 */
	private Fragment getDetailFragment() {

		// On handsets this returns whatever occupies the container, which can be the tile list
		// itself.
		return mHasDetailFragment ? getSupportFragmentManager()
				.findFragmentByTag("Details") : getSupportFragmentManager()
				.findFragmentById(R.id.content_menu_container);
	}

	private boolean isFirstFragmentVisible() {
		// Zero entries means the first screen in the container is showing.
		return getSupportFragmentManager().getBackStackEntryCount() == 0;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// limit the touch to transparent window
		
		int menuWidth = computeMenuWidth();
		if (menuWidth > 0) {

			int acBarEnd = getSupportActionBar().getHeight()
					+ DeviceUtils.getStatusBarHeight();
			if (isMenuShowing() && ev.getY() > acBarEnd) {

				// Touches below the action bar and left of the open menu close it and are
				// consumed, so the content underneath never gets them. For example, a 1600 px wide
				// screen at density 1.0 gives a 750 px menu and a limit of 850, so a tap at x =
				// 400 closes the menu.
				int limit = DeviceUtils.getScreenWidth() - computeMenuWidth();
				if (ev.getX() < limit) {
					mContentMenu.toggle();
					return true;
				}
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mAutoCustomButton != null) {
			// Only the auto custom button is notified. requestCode, resultCode and data are not
			// read.
			mAutoCustomButton.onActivityResult();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The message bar state is stored only while the message is shown.
		if (VisorApp.getInstance().isShowingNoConnectionMessage()) {
			outState.putBundle(
					"net.simonvt.messagebar.samples.SampleActivity.messageBar",
					VisorApp.getInstance().onNoConnectionMessageInstanceState());
		}
		VisorApp.getInstance().manager.saveFlowContext(outState);
		
		
		//por si al pulsar HOME cerro el menu, recordar el estado para cuando se vuelve a entrar.
		outState.putBoolean("menuIsVisible", mContentMenu.isMenuShowing());
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			VisorApp.getInstance().manager.restoreFlowContext(savedInstanceState);
			VisorApp.getInstance().onNoConnectionMessageRestoreInstanceState(
					savedInstanceState.getBundle("net.simonvt.messagebar.samples.SampleActivity.messageBar"));
		}

		//mostramos el menu si antes de irnos del Visor estaba como visible
		if (savedInstanceState.getBoolean("menuIsVisible"))
			mContentMenu.showMenu(false);
		
	}

	/**
	 * Check the visibility of the content menu
	 * 
	 * @return
	 */
	public boolean isMenuShowing() {

		return mContentMenu.isMenuShowing();
	}

	/**
	 * Reset to home button and add the back arrow to the action bar
	 */
	private void updateActionBarBackButton() {

		// Commits are asynchronous. Without this, the back stack count read below would not yet
		// include a transaction just committed in onSelectedItem.
		getSupportFragmentManager().executePendingTransactions();

		ActionBar actionBar = getSupportActionBar();
		if (isMenuShowing()) {
			if (!mHasDetailFragment) {
				if (!isFirstFragmentVisible()) 
					actionBar.setDisplayHomeAsUpEnabled(true);
				
				else {
					actionBar.setDisplayHomeAsUpEnabled(false);
					actionBar.setHomeButtonEnabled(false);
				}
			} else {
				if (isMenuShowing()) 
					disableActionBarBackButton();
			}
			
		} else {
			Intent intent = getIntent();
			boolean showBack = intent.getBooleanExtra("SHOW_BACK", false);
			actionBar.setDisplayHomeAsUpEnabled(showBack);
			actionBar.setHomeButtonEnabled(showBack);
		}
	}

	private void disableActionBarBackButton() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setHomeButtonEnabled(false);
	}

	/**
	 * Nos informa que el focus de la aplicacion ha cambiado. Vamos a utilizar
	 * este metodo para poder determinar si un fragment que nos interese deba
	 * ocultar o mostrar el un contenido. Unicamente los Fragments instancia de
	 * MenuFragmentVisibilityListener recibiran este evento para poder poner en
	 * un estado de OFF una opcion de su interface.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		getDetailFragment();
		if (isMenuShowing()) {
			Fragment fg = getDetailFragment();

			if (fg instanceof MenuFragmentVisibilityListener) {

				// Focus changes are forwarded only while the menu is open, telling the detail
				// fragment to switch off or on.
				if (!hasFocus) {
					MenuFragmentVisibilityListener mvl = (MenuFragmentVisibilityListener) fg;
					mvl.onVisibilityChange(false);
				} else {
					MenuFragmentVisibilityListener mvl = (MenuFragmentVisibilityListener) fg;
					mvl.onVisibilityChange(true);
				}
			}
		}
	}

	/**
	 * Interfaz para informar de que el slidemenu ha sufrido un cambio de estado
	 * ya sea por las acciones de cerrar o bien por haber hecho click en una de
	 * las opciones visibles en el area del contenido
	 * 
	 */
	public interface MenuFragmentVisibilityListener {

		/**
		 * visible is false when the fragment is covered or hidden, and true when it is shown
		 * again.
		 */
		public void onVisibilityChange(boolean visible);
	}

}
