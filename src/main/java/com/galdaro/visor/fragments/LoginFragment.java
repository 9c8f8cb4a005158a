/*
 * Drives a login screen that switches among three states: a credentials form, an in-progress panel
 * and a logged-in form. Depending on configuration, it can also log in with a promo code or
 * through the Jalnoza social login. Clicks, the Enter key and the Jalnoza delegate start a login
 * or logout on the LoginManager singleton. Results come back through update() as Integer codes,
 * and the form is then redrawn via showLoginForm(). The login button's tag stores which action
 * (LOGIN or LOGOUT) its next click performs, and the promo button's tag stores whether it
 * validates or unlocks the code. Observer registration is guarded by the manager's monitor and the
 * mObserving flag.
 */
package com.galdaro.visor.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnoza.android.engage.JREngage;
import com.jalnoza.android.engage.JREngageDelegate;
import com.jalnoza.android.engage.JREngageError;
import com.jalnoza.android.engage.net.async.HttpResponseHeaders;
import com.jalnoza.android.engage.types.JRActivityObject;
import com.jalnoza.android.engage.types.JRDictionary;
import com.galdaro.R;
import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.loginmanager.Login;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.loginmanager.profiledata.JalnozaProfile;
import com.galdaro.visor.loginmanager.profiledata.ProfileData;
import com.galdaro.visor.loginmanager.profiledata.PromoCodeProfile;
import com.galdaro.visor.loginmanager.profiledata.UserPasswordProfile;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.utils.RichTextUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.wrappers.UIWrapper;

import java.lang.ref.WeakReference;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment principal de la actividad de login
 */
@SuppressLint("ValidFragment")
public class LoginFragment extends Fragment implements OnClickListener, Observer {

  /** TextView del titulo */
  private TextView mTextTitle;
  /** Layout donde se muestra la descripcion de la cuenta logada */
  private RelativeLayout mAccountDescription;
  /** TextView con el nombre de la cuenta logada */
  private TextView mAccountDisplayName;
  /** Text view donde se mostrara mensajes de login */
  private TextView mTextLoginMessage;
  /** Edit text donde se toma el nombre de usuario */
  private EditText mTextLoginUser;
  /** Panel de progreso del login */
  private LinearLayout mProcessingPanel;
  /** Edit text donde se toma la password del usuario */
  private EditText mTextLoginPassword;
  /** Edit text donde se toma el codigo promocional */
  private EditText mTextPromoCode;
  /** Boton para validar o cambiar el codigo promocional */
  private Button mButtonPromoCode;
  /** Boton de login */
  private Button mButtonLogin;
  /** Imagen del usuario autenticado */
  private ImageView mAccountIcon;
  /** Layout para el login normal */
  private RelativeLayout mLoginDefault;
  /** Boton para el login de Jalnoza */
  private Button mJalnozaButton;
  /** Titulo de la seccion de Jalnoza */
  private TextView mJalnozaTitle;
  /** Texto con el mensaje personalizado del login */
  private TextView mCustomLoginMessage;

  /**
   * Set in onCreateView and cleared in onDestroyView, always while holding the LoginManager
   * monitor. update() only re-registers this observer while the flag is true, so a notification
   * that arrives after the view is gone does not register it again.
   */
  private boolean mObserving;
  /** Motor de autenticacion de Jalnoza */
  private JREngage mEngage;
  /** Web view para visualizar urls dentro de la app */
  private WebView mWebView;
  /** Contenedor del webview */
  private FrameLayout mContainer;
  /** Indica si se permite el login de Jalnoza */
  private boolean mJalnozaEnable;
  /** Boton de "No volver a mostrar" */
  private Button loginButtonDontShowAgain;

  /** ColorFilter para poner los botones en grises */
  private ColorFilter mGrayscaleFilter;

  /**
   * Delegado de Jalnoza para el login social
   */
  private JREngageDelegate mJREngageDelegate = new JREngageDelegate() {

    @Override
    public void jrAuthenticationDidReachTokenUrl(String tokenUrl, HttpResponseHeaders response, String tokenUrlPayload, String provider) {
    }

    // The failure and cancel callbacks all return to the plain credentials form, so the user can
    // retry or pick another method.
    @Override
    public void jrAuthenticationCallToTokenUrlDidFail(String tokenUrl, JREngageError error, String provider) {
      // Se vuelve a mostrar el formulario de login
      showLoginForm(TypeLoginForm.LOGIN, LoginManager.getInstance());
    }

    @Override
    public void jrAuthenticationDidFailWithError(JREngageError error, String provider) {
      // Se vuelve a mostrar el formulario de login
      showLoginForm(TypeLoginForm.LOGIN, LoginManager.getInstance());
    }

    @Override
    public void jrAuthenticationDidNotComplete() {
      // Se vuelve a mostrar el formulario de login
      showLoginForm(TypeLoginForm.LOGIN, LoginManager.getInstance());
    }

    // On success, nothing is shown yet; the in-app login result later reaches update(), which
    // draws the logged-in form.
    @Override
    public void jrAuthenticationDidSucceedForUser(JRDictionary auth_info, String provider) {
      // Login en la aplicacion con el token obtenido de Jalnoza
      LogUtils.debugLog("JALNOZA", "provider " + provider);
      loginJalnoza(auth_info, provider);
    }

    @Override
    public void jrSocialDidCompletePublishing() {
    }

    @Override
    public void jrSocialDidNotCompletePublishing() {
    }

    @Override
    public void jrSocialDidPublishJRActivity(JRActivityObject activity, String provider) {
    }

    @Override
    public void jrEngageDialogDidFailToShowWithError(JREngageError error) {
    }

    @Override
    public void jrSocialPublishJRActivityDidFail(JRActivityObject activity, JREngageError error, String provider) {
    }

  };

  /**
   * Sets up the grayscale filter and, only if Jalnoza login is allowed, the Jalnoza engine.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A saturation of 0 turns the matrix into a grayscale conversion. setEnabledButton applies it
    // to the background of disabled buttons.
    ColorMatrix matrix = new ColorMatrix();
    matrix.setSaturation(0);

    mGrayscaleFilter = new ColorMatrixColorFilter(matrix);

    // Read once per fragment instance. initViews, showLogInForm, showLogOutForm and
    // showInProgressForm all check this flag before touching the Jalnoza button and title.
    mJalnozaEnable = LoginManager.canLoginWithJalnoza();
    if (mJalnozaEnable) {
      // mEngage stays null when Jalnoza is disabled, and every other use either checks for null or
      // runs only behind a visible Jalnoza button.
      mEngage = JREngage.initInstance(getActivity(), AppConfig.getInstance().getJalnozaAppID(), null, mJREngageDelegate);
      JREngage.blockOnInitialization();
    }
  }

  /**
   * Busqueda de views
   */
  private void bindViews(View v) {
    mTextTitle = (TextView) v.findViewById(R.id.login_text_title);
    mAccountDescription = (RelativeLayout) v.findViewById(R.id.display_account);
    mAccountDisplayName = (TextView) v.findViewById(R.id.text_login_display_name);
    mTextLoginMessage = (TextView) v.findViewById(R.id.login_text_description);
    mAccountIcon = (ImageView) v.findViewById(R.id.login_account_icon);

    mProcessingPanel = (LinearLayout) v.findViewById(R.id.login_layout_processing);
    mTextLoginUser = (EditText) v.findViewById(R.id.login_user_edittext);
    mTextLoginPassword = (EditText) v.findViewById(R.id.login_pass_edittext);
    mButtonLogin = (Button) v.findViewById(R.id.login_button_login);
    mJalnozaButton = (Button) v.findViewById(R.id.login_jalnoza_button);
    mJalnozaTitle = (TextView) v.findViewById(R.id.text_login_jalnoza_title);

    mCustomLoginMessage = (TextView) v.findViewById(R.id.login_custom_login_message);
    loginButtonDontShowAgain = (Button) v.findViewById(R.id.login_button_dont_show_again);
    mLoginDefault = (RelativeLayout) v.findViewById(R.id.login_default);
    mWebView = (WebView) v.findViewById(R.id.webView);
    mContainer = (FrameLayout) v.findViewById(R.id.container_web);
    mWebView.setVisibility(View.GONE);
    mLoginDefault.setVisibility(View.VISIBLE);

    // Missing arguments count as not a dialog. The AUTO_DIALOG key is read again in initViews to
    // decide whether to show the "don't show again" button.
    boolean isDialog = false;
    if (getArguments() != null) {
      isDialog = getArguments().getBoolean(AUTO_DIALOG);
    }

    // In dialog mode the web container is resized to full width and content height, so the dialog
    // wraps its contents instead of taking up the whole window.
    if (isDialog) {
      LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      mContainer.setLayoutParams(llp);
    }

    // The promo views are looked up only when promo codes are enabled. Otherwise mTextPromoCode
    // and mButtonPromoCode stay null, which is why later code checks mTextPromoCode for null
    // before using either field.
    if (AppConfig.getInstance().usePromoCode()) {
      mTextPromoCode = (EditText) v.findViewById(R.id.text_promo_code);
      mButtonPromoCode = (Button) v.findViewById(R.id.login_button_promocode);
    }
  }

  /**
   * Inicializar textos y listeners
   */
  private void initViews(View v) {
    mTextTitle.setText(ResourceResolver.getTextByLevel("text_loginfragment_title"));
    if (mJalnozaEnable) {
      mJalnozaButton.setText(ResourceResolver.getTextByLevel("text_jalnoza_button"));
      mJalnozaButton.setOnClickListener(this);
      mJalnozaTitle.setText(ResourceResolver.getTextByLevel("text_jalnoza_title"));
    } else {
      mJalnozaButton.setVisibility(View.GONE);
      mJalnozaTitle.setVisibility(View.GONE);
    }

    // La configuracion del mensaje personalizado
    setCustomLoginMessage();

    TextView processTxt = (TextView) v.findViewById(R.id.login_text_sendData);
    processTxt.setText(ResourceResolver.getTextByLevel("text_login_process"));
    // Actualizamos la imagen del icono de usuario
    mTextLoginUser.setCompoundDrawablesWithIntrinsicBounds(ResourceResolver.getDrawableByLevel(getActivity(), "menu_login_user.png", ResourceResolver.Level.GLOBAL_PAYLOAD), null, null, null);

    // Both watchers re-evaluate the same rule, so typing in either field enables the login button
    // only once both fields hold text.
    mTextLoginUser.addTextChangedListener(new UserTextChangedListener());
    mTextLoginPassword.addTextChangedListener(new PasswordTextChangedListener());

    mTextLoginUser.setHint(ResourceResolver.getTextByLevel("text_login_user"));
    // Configuracion del color del fondo
    UIWrapper.setBackground(mTextLoginUser, "menu_login_textedit_bg.9.png", ResourceResolver.Level.GLOBAL_PAYLOAD);
    mTextLoginPassword.setTypeface(Typeface.DEFAULT);
    // Actualizamos la imagen del icono de password
    mTextLoginPassword.setCompoundDrawablesWithIntrinsicBounds(ResourceResolver.getDrawableByLevel(getActivity(), "menu_login_lock.png", ResourceResolver.Level.GLOBAL_PAYLOAD), null, null, null);
    UIWrapper.setBackground(mTextLoginPassword, "menu_login_textedit_bg.9.png", ResourceResolver.Level.GLOBAL_PAYLOAD);
    mTextLoginPassword.setHint(ResourceResolver.getTextByLevel("text_login_password"));
    // Pressing Enter in the password field submits the form, through the same login or promo-code
    // choice that the login button makes.
    mTextLoginPassword.setOnKeyListener(new EnterKeyListener());
    // Configuracion del boton login
    mButtonLogin.setOnClickListener(this);
    mButtonLogin.setText(ResourceResolver.getTextByLevel("button_login"));
    // Configuracion del fondo del boton login
    UIWrapper.setBackground(mButtonLogin, "menu_login_boton_bg.9.png", ResourceResolver.Level.GLOBAL_PAYLOAD);

    // With promo codes enabled, the custom message is placed below the promo button so it doesn't
    // overlap the extra promo row.
    if (AppConfig.getInstance().usePromoCode()) {
      mTextPromoCode.setHint(ResourceResolver.getTextByLevel("text_login_promo_code"));
      mTextPromoCode.setOnKeyListener(new EnterKeyListener());
      mTextPromoCode.addTextChangedListener(new PromoCodeTextChangedListener());
      mButtonPromoCode.setOnClickListener(this);
      mButtonPromoCode.setHint(ResourceResolver.getTextByLevel("button_promocode_validate"));
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mCustomLoginMessage.getLayoutParams();
      lp.addRule(RelativeLayout.BELOW, mButtonPromoCode.getId());
    }

    // Check the config option to decide whether to show the disable autologin button or not
    boolean showButton =
        VisorApp.getInstance().config.getOptionValueBolean("showAutoLoginDisableButton",
            ResourceResolver.Level.GLOBAL_PAYLOAD) == null
            || VisorApp.getInstance().config
                .getOptionValueBolean("showAutoLoginDisableButton", ResourceResolver.Level.GLOBAL_PAYLOAD);
    // Example: with AUTO_DIALOG true and the showAutoLoginDisableButton option missing (null),
    // showButton is true and the button appears. If the option is explicitly false, it stays
    // hidden.
    if (getArguments() != null && getArguments().getBoolean(AUTO_DIALOG, false) && showButton) {
      loginButtonDontShowAgain.setVisibility(View.VISIBLE);
      loginButtonDontShowAgain.setText(ResourceResolver.getTextByLevel("button_disable_autologin"));
      loginButtonDontShowAgain.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          // Assumes this fragment sits inside a LoadingDialogFragment registered under the tag
          // "loadingDialog". The cast and dismiss depend on that hosting arrangement.
          LoadingDialogFragment dialog =
              (LoadingDialogFragment) getActivity().getSupportFragmentManager()
                  .findFragmentByTag("loadingDialog");
          dialog.dismissAllowingStateLoss();
          // No volver a mostrar el dialogo de login
          SharedPreferencesWrapper.saveLastLoginDialogShown(-1L);
        }
      });
    }
  }

  /**
   * Configuracion del mensaje personalizado
   */
  private void setCustomLoginMessage() {
    // An empty or null message hides the view entirely.
    String customMsg = AppConfig.getInstance().getCustomLoginMessage();
    if (TextUtils.isEmpty(customMsg)) {
      mCustomLoginMessage.setVisibility(View.GONE);
    } else {
      // Without LinkMovementMethod the TextView would not forward taps to its link spans, so the
      // links would not respond.
      mCustomLoginMessage.setMovementMethod(LinkMovementMethod.getInstance());
      // The HTML is parsed into spans, then each URLSpan is replaced with a CustomURLSpan, so a
      // tapped link opens in WebActivity.
      mCustomLoginMessage.setText(RichTextUtils.replaceAll(Html.fromHtml(customMsg), URLSpan.class, new URLSpanConverter(getActivity())));
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Views are bound before initViews and before the first showLoginForm, because both of those
    // dereference the bound fields.
    View v = inflater.inflate(R.layout.fragment_login, container, false);
    // Background
    UIWrapper.setRepeatedBackgroundByLevel(v, "menu_details_bg.png", ResourceResolver.Level.GLOBAL_PAYLOAD);
    // Buscar los views y setear los valores
    bindViews(v);
    // Inicializar los listeners y seteo de valores
    initViews(v);
    // Registering and reading the login state under the manager's monitor, the same one update()
    // and onDestroyView take, makes the initial form match the state at the moment observation
    // begins.
    LoginManager loginMngr = LoginManager.getInstance();
    synchronized (loginMngr) {
      loginMngr.addObserver(this);
      mObserving = true;
      // The order matters: an in-progress login takes precedence, then an existing session,
      // otherwise the empty credentials form.
      if (loginMngr.isLoginInProcess()) {
        showLoginForm(TypeLoginForm.INPROCESS, loginMngr);
      } else if (loginMngr.isLogged()) {
        showLoginForm(TypeLoginForm.LOGOUT, loginMngr);
      } else {
        showLoginForm(TypeLoginForm.LOGIN, loginMngr);
      }
    }

    return v;
  }

  private void logoutPromoCode(LoginManager loginMngr) {
    // The code is read before the form is cleared, because clearForm would empty the field that
    // holds it. The field is then refilled and a new promo-only login is sent with empty user and
    // password.
    String promoCode = ((PromoCodeProfile) loginMngr.getCurrentLogin().getProfileData()).getPromoCode();
    // logout jalnoza (if needed)
    if (mEngage != null) {
      mEngage.cancelAuthentication();
      mEngage.signoutUserForAllProviders();
    }
    // clear form
    clearForm();
    // Make a promocode login again
    mTextPromoCode.setText(promoCode);
    // The result of this new login arrives through update(), just like a normal login.
    loginPromoCode();

  }

  /**
   * The manager receives this fragment as the caller; the outcome, LOGOUT_SUCCESS, is handled in
   * update().
   */
  private void logoutNormal(LoginManager loginMngr) {
    // logout
    loginMngr.logout(this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    switch (id) {
      case R.id.login_button_login: {
        // The tag was set by the last showLogInForm or showLogOutForm call, so the same button
        // either logs in or logs out.
        TypeLoginForm type = (TypeLoginForm) mButtonLogin.getTag();
        if (type == TypeLoginForm.LOGIN) {

          // The promo path also sends the user and password fields, so in promo mode it replaces
          // the plain credentials login.
          if (AppConfig.getInstance().usePromoCode()) {
            loginPromoCode();
          } else {
            loginAction();
          }
        } else {
          // Logout path. A promo session with a non-empty code is reset to a promo-only login;
          // every other session goes through the manager's logout.
          LoginManager loginMngr = LoginManager.getInstance();
          // if is a promocode logout
          if (loginMngr.getCurrentLogin().getProfileData() instanceof PromoCodeProfile) {
            PromoCodeProfile promoProfile = (PromoCodeProfile) loginMngr.getCurrentLogin().getProfileData();
            if (!TextUtils.isEmpty(promoProfile.getPromoCode())) {
              logoutPromoCode(loginMngr);
            } else {
              logoutNormal(loginMngr);
            }
          } else {
            logoutNormal(loginMngr);
          }
        }
        break;
      }
      case R.id.login_button_promocode: {
        // CHANGE unlocks the promo field for editing and turns the button back into a validator.
        // Any other tag value submits the promo code.
        if (mButtonPromoCode.getTag() == PromoButtonState.CHANGE) {
          mTextPromoCode.setEnabled(true);
          mButtonPromoCode.setTag(PromoButtonState.VALIDATE);
          mButtonPromoCode.setText(ResourceResolver.getTextByLevel("button_promocode_validate"));
        } else {
          loginPromoCode();
        }
        break;
      }
      case R.id.login_jalnoza_button: {
        // The button is shown only when Jalnoza is enabled, which is also the only case where
        // mEngage is created.
        mEngage.showAuthenticationDialog(getActivity());
        break;
      }
      default:
        break;

    }

  }

  /**
   * Intentar realizar el login
   */
  private void loginAction() {
    // The keyboard is hidden first so it does not cover the processing panel that is shown next.
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    View view = getActivity().getCurrentFocus();
    if (view != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    LoginManager loginMngr = LoginManager.getInstance();
    // The in-progress form is shown before the request starts. It disables the inputs and hides
    // the login button, which prevents a second submission while the first is pending.
    showLoginForm(TypeLoginForm.INPROCESS, loginMngr);
    // Values are taken as typed, without trimming. Empty values can only get here through a path
    // that bypasses the button's enable rule.
    ProfileData profile = new UserPasswordProfile(mTextLoginUser.getText().toString(), mTextLoginPassword.getText().toString());
    loginMngr.login(profile, this);
  }

  /**
   * Builds the profile from the Jalnoza auth info: the token from the top level, and displayName
   * from the nested "profile" dictionary.
   */
  private void loginJalnoza(JRDictionary auth_profile, String provider) {
    LoginManager loginMngr = LoginManager.getInstance();

    JRDictionary profileJson = auth_profile.getAsDictionary("profile");

    ProfileData profile = new JalnozaProfile(auth_profile.getAsString("token"), provider, profileJson.getAsString("displayName"));
    loginMngr.login(profile, this);
  }

  /**
   * Metodo para realizar un login por codigo promocional
   */
  private void loginPromoCode() {
    // Same order as loginAction: the in-progress form is shown, the keyboard hidden, then the
    // request sent.
    LoginManager loginMngr = LoginManager.getInstance();
    showLoginForm(TypeLoginForm.INPROCESS, loginMngr);
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    View focused = getActivity().getCurrentFocus();
    if (focused != null) {
      imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

    // The user, password and promo code are sent together, and any of them may be empty. Example:
    // code "ABC" with empty credentials becomes a promo-only login.
    ProfileData profile = new PromoCodeProfile(mTextLoginUser.getText().toString(), mTextLoginPassword.getText().toString(), mTextPromoCode.getText().toString());
    loginMngr.login(profile, this);
  }

  /**
   * Muestra el formulario de login en funcion del tipo
   * 
   * @param type
   */
  synchronized private void showLoginForm(TypeLoginForm type, LoginManager loginMng) {
    // Synchronized on the fragment so that concurrent callers (the delegate, click handlers and
    // the update() runnables) cannot interleave their view changes.
    if (type == TypeLoginForm.LOGIN) {
      showLogInForm();
    } else if (type == TypeLoginForm.LOGOUT) {
      // LOGOUT assumes the manager has a current login: its profile and message fill the account
      // description before the logged-in layout is applied.
      Login login = loginMng.getCurrentLogin();
      updateAccountDescription(login.getProfileData(), login.getMessage());
      showLogOutForm();
    } else if (type == TypeLoginForm.INPROCESS) {
      showInProgressForm();
    }
  }

  /**
   * Muestra el formulario en modo login
   */
  private void showLogInForm() {
    mTextTitle.setText(ResourceResolver.getTextByLevel("text_loginfragment_title"));

    mTextLoginPassword.setVisibility(View.VISIBLE);
    // The promo row is only present when promo codes are configured. It is reset to VALIDATE, and
    // the button is enabled only if the field already holds a code.
    if (mTextPromoCode != null) {
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTextPromoCode.getLayoutParams();
      lp.addRule(RelativeLayout.BELOW, mButtonLogin.getId());
      mTextPromoCode.setVisibility(View.VISIBLE);
      mTextPromoCode.setEnabled(true);
      mButtonPromoCode.setTag(PromoButtonState.VALIDATE);
      mButtonPromoCode.setVisibility(View.VISIBLE);
      mButtonPromoCode.setText(ResourceResolver.getTextByLevel("button_promocode_validate"));
      setEnabledButton(!isEmptyEditText(mTextPromoCode), mButtonPromoCode);
    }
    mButtonLogin.setText(ResourceResolver.getTextByLevel("button_login"));

    mButtonLogin.setVisibility(View.VISIBLE);

    mCustomLoginMessage.setVisibility(View.VISIBLE);

    // Marks the next login-button click as a login attempt.
    mButtonLogin.setTag(TypeLoginForm.LOGIN);
    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mButtonLogin.getLayoutParams();
    // Re-anchors the login button under the password field, since the logged-out layout had moved
    // it below the message.
    lp2.addRule(RelativeLayout.BELOW, mTextLoginPassword.getId());

    if (mJalnozaEnable) {
      mJalnozaButton.setVisibility(View.VISIBLE);
      mJalnozaTitle.setVisibility(View.VISIBLE);
    }

    mAccountDescription.setVisibility(View.GONE);
    mTextLoginMessage.setVisibility(View.GONE);
    mProcessingPanel.setVisibility(View.GONE);

    mTextLoginUser.setEnabled(true);
    mTextLoginPassword.setEnabled(true);

    // Example: user "ana" with an empty password leaves the button disabled and grayscale; after
    // one character of password is typed, the watchers enable it.
    boolean enableBtn = !(isEmptyEditText(mTextLoginUser) || isEmptyEditText(mTextLoginPassword));
    setEnabledButton(enableBtn, mButtonLogin);
  }

  /**
   * Treats any text of length 0 as empty. Whitespace counts as content.
   */
  private boolean isEmptyEditText(EditText target) {
    boolean result = true;
    if (target.getText().length() > 0) {
      result = false;
    }
    return result;
  }

  /**
   * Muestra el formulario de login en el modo de logout por promo code
   */
  private void showLogOutFromPromo() {
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTextPromoCode.getLayoutParams();
    lp.addRule(RelativeLayout.BELOW, mButtonLogin.getId());
    if (!isEmptyEditText(mTextPromoCode)) {

      mTextPromoCode.setEnabled(false);
      mButtonPromoCode.setTag(PromoButtonState.CHANGE);
      mButtonPromoCode.setText(ResourceResolver.getTextByLevel("button_promocode_change"));

    } else {
      mButtonPromoCode.setText(ResourceResolver.getTextByLevel("button_promocode_validate"));
      mButtonPromoCode.setTag(PromoButtonState.VALIDATE);
      mTextPromoCode.setEnabled(true);
    }
    setEnabledButton(true, mButtonPromoCode);
    mTextLoginUser.setEnabled(true);
    mTextLoginPassword.setEnabled(true);
    mTextLoginPassword.setVisibility(View.VISIBLE);
    mButtonLogin.setTag(TypeLoginForm.LOGIN);
    setEnabledButton(true, mButtonLogin);
    mButtonLogin.setVisibility(View.VISIBLE);
    mCustomLoginMessage.setVisibility(View.VISIBLE);
    mTextLoginMessage.setVisibility(View.VISIBLE);
    if (mProcessingPanel.getVisibility() == View.VISIBLE) {
      mProcessingPanel.setVisibility(View.GONE);
    }
  }

  /**
   * Logged-in layout. The login button becomes either a close-session button or a second login for
   * credentials, depending on the promo field.
   */
  private void showLogOutForm() {
    mTextLoginUser.setEnabled(false);
    if (mTextPromoCode != null) {
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTextPromoCode.getLayoutParams();
      lp.addRule(RelativeLayout.BELOW, mButtonLogin.getId());

      // A code that has already been used is locked, and its button switches to CHANGE. An empty
      // field stays editable under VALIDATE.
      if (!isEmptyEditText(mTextPromoCode)) {

        mTextPromoCode.setEnabled(false);
        mButtonPromoCode.setTag(PromoButtonState.CHANGE);
        mButtonPromoCode.setText(ResourceResolver.getTextByLevel("button_promocode_change"));

      } else {
        mButtonPromoCode.setText(ResourceResolver.getTextByLevel("button_promocode_validate"));
        mButtonPromoCode.setTag(PromoButtonState.VALIDATE);
        mTextPromoCode.setEnabled(true);
      }

      // Without a promo code the session is closed through the button (tag LOGOUT) and the
      // password field is hidden.
      if (mTextPromoCode.getText().length() == 0) {
        mTextLoginPassword.setVisibility(View.GONE);
        mButtonLogin.setText(ResourceResolver.getTextByLevel("button_login_close"));

        mButtonLogin.setTag(TypeLoginForm.LOGOUT);
      } else {
        // With a promo code present, the password field stays visible and the button remains a
        // login. This lets the user add credentials on top of a promo session.
        mTextLoginPassword.setVisibility(View.VISIBLE);
        mTextLoginPassword.setEnabled(true);

        mTextLoginUser.setEnabled(true);
        mButtonLogin.setText(ResourceResolver.getTextByLevel("button_login"));
        mButtonLogin.setTag(TypeLoginForm.LOGIN);
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) mTextLoginMessage.getLayoutParams();
        lp3.addRule(RelativeLayout.BELOW, mTextLoginPassword.getId());
      }

    } else {
      // No promo row configured: this is always the plain logged-in layout with a close-session
      // button.
      mTextLoginPassword.setVisibility(View.GONE);
      mButtonLogin.setText(ResourceResolver.getTextByLevel("button_login_close"));
      mButtonLogin.setTag(TypeLoginForm.LOGOUT);
      RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) mTextLoginMessage.getLayoutParams();
      lp3.addRule(RelativeLayout.BELOW, mTextLoginUser.getId());
    }
    // Enabled unconditionally, because in the logged-in layout the button does not depend on what
    // the fields contain.
    setEnabledButton(true, mButtonLogin);
    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mButtonLogin.getLayoutParams();
    // The button is placed below the login message, which the branches above anchored under either
    // the user or the password field.
    lp2.addRule(RelativeLayout.BELOW, mTextLoginMessage.getId());
    mButtonLogin.setVisibility(View.VISIBLE);
    mCustomLoginMessage.setVisibility(View.VISIBLE);
    mTextLoginMessage.setVisibility(View.VISIBLE);

    if (mJalnozaEnable) {
      mJalnozaButton.setVisibility(View.GONE);
      mJalnozaTitle.setVisibility(View.GONE);
    }

    if (mProcessingPanel.getVisibility() == View.VISIBLE) {
      mProcessingPanel.setVisibility(View.GONE);
    }
  }

  /**
   * Shown while a request is pending. Hiding the login button and Jalnoza entry point prevents a
   * new attempt until update() redraws the form.
   */
  private void showInProgressForm() {
    mTextLoginUser.setEnabled(false);
    mTextLoginPassword.setEnabled(false);
    if (mJalnozaEnable) {
      mJalnozaButton.setVisibility(View.GONE);
      mJalnozaTitle.setVisibility(View.GONE);
    }
    mButtonLogin.setVisibility(View.GONE);
    mCustomLoginMessage.setVisibility(View.GONE);
    mProcessingPanel.setVisibility(View.VISIBLE);
    mTextLoginMessage.setVisibility(View.GONE);
    if (mTextPromoCode != null) {
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mTextPromoCode.getLayoutParams();
      // The promo field moves below the processing panel so the hidden login button does not leave
      // an empty gap.
      lp.addRule(RelativeLayout.BELOW, mProcessingPanel.getId());
      mTextPromoCode.setEnabled(false);
    }
  }

  /**
   * Limpia los campos del formulario
   */
  private void clearForm() {
    // Also called during logout and before a promo-only relogin. The text watchers fire while the
    // fields are cleared, which disables the login button.
    mTextLoginUser.setText("");
    mTextLoginPassword.setText("");
    if (mTextPromoCode != null) {
      mTextPromoCode.setText("");
    }
  }

  /**
   * Actualiza en pantalla el usuario autenticado
   * 
   * @param profileData
   * @param message
   */
  private void updateAccountDescription(ProfileData profileData, String message) {
    // The title switches to the logged-in text first. The OKPROMO branch switches it back, because
    // that session carries no credentials to display.
    String title = ResourceResolver.getTextByLevel("text_loginfragment_title_logged");
    mTextTitle.setText(title);
    if (profileData instanceof UserPasswordProfile) {
      Login login = LoginManager.getInstance().getCurrentLogin();
      // The server result code decides what the user field shows. OK shows the user name; OKPROMO
      // clears the credentials from both the profile and the form; OKALL ends up showing the promo
      // label followed by the code.
      if (login.getCode().equalsIgnoreCase("OK")) {
        mTextLoginUser.setText(((UserPasswordProfile) profileData).getUser());
      } else if (login.getCode().equalsIgnoreCase("OKPROMO")) {
        // For OKPROMO the current login's profile is assumed to be a PromoCodeProfile. Its user
        // and password are wiped so a later relogin cannot reuse them.
        PromoCodeProfile profile = (PromoCodeProfile) login.getProfileData();
        profile.setPassword("");
        profile.setUser("");
        mTextLoginUser.setText("");
        mTextLoginPassword.setText("");
        mTextTitle.setText(ResourceResolver.getTextByLevel("text_loginfragment_title"));
      } else if (login.getCode().equalsIgnoreCase("OKALL")) {
        // The second setText replaces the first, so the field ends up showing the promo label and
        // code rather than the user name.
        mTextLoginUser.setText(((UserPasswordProfile) profileData).getUser());
        mTextLoginUser.setText(ResourceResolver.getTextByLevel("text_login_logged_promocode") + " "
                + ((PromoCodeProfile) profileData).getPromoCode());
      }
      mTextLoginUser.setEnabled(false);
    } else if (profileData instanceof JalnozaProfile) {
      // For social logins, the account row gets the provider's display name and the icon carried
      // by the profile.
      mAccountIcon.setImageResource(R.drawable.menu_login_user_icon);
      mAccountDisplayName.setText(((JalnozaProfile) profileData).getDisplayName());
      mAccountIcon.setImageDrawable((((JalnozaProfile) profileData).getIcon()));
    }
    // An empty message keeps whatever text mTextLoginMessage already had.
    if (!TextUtils.isEmpty(message)) {
      mTextLoginMessage.setText(message);
    }
  }

  // *******************************************************************************
  // ------------------------------------------TextWatchers----------------------
  // *******************************************************************************
  private class UserTextChangedListener implements TextWatcher {
    /**
     * Fires on every edit. The check reads both fields, not just the changed text, so either field
     * can complete the condition.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      boolean enableBtn = !(isEmptyEditText(mTextLoginUser) || isEmptyEditText(mTextLoginPassword));
      setEnabledButton(enableBtn, mButtonLogin);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

  }

  private class PasswordTextChangedListener implements TextWatcher {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      boolean enableBtn = !(isEmptyEditText(mTextLoginUser) || isEmptyEditText(mTextLoginPassword));
      setEnabledButton(enableBtn, mButtonLogin);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

  }

  /**
   * The validate button depends only on the promo field itself. Example: "" disables it, "A"
   * enables it.
   */
  private class PromoCodeTextChangedListener implements TextWatcher {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      boolean enabled = false;
      if (s.length() > 0) {
        enabled = true;
      }
      setEnabledButton(enabled, mButtonPromoCode);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

  }

  // *******************************************************************************
  // ------------------------------------------OnKeyListeners---------------------
  // *******************************************************************************

  private class EnterKeyListener implements OnKeyListener {
    /**
     * Returns true only when it starts a login, so other keys still reach the EditText normally.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
      boolean res = false;

      // Only the user field has to be non-empty; the password may be blank when Enter is pressed.
      if (!(isEmptyEditText(mTextLoginUser)) && keyCode == KeyEvent.KEYCODE_ENTER) {
        if (AppConfig.getInstance().usePromoCode()) {
          loginPromoCode();
        } else {
          loginAction();
        }
        res = true;
      }
      return res;
    }

  }

  /**
   * Observable callback from LoginManager. It may run off the main thread, so every view change
   * below is posted with runOnUiThread.
   */
  @Override
  public void update(Observable observable, Object data) {
    final LoginManager loginMngr = LoginManager.getInstance();
    // java.util.Observable ignores an observer that is already registered, so re-adding on each
    // notification is harmless while mObserving is true.
    synchronized (loginMngr) {
      if (mObserving) {
        loginMngr.addObserver(this);
      }
    }
    // A fragment that has been detached has no activity to post to, so notifications received then
    // are dropped.
    if (this.isAdded()) {
      // The data must be a non-null Integer, or unboxing throws. 1 shows the logged-in form, -2
      // and -3 or -4 return to the login form with a toast, and 2 clears the form after signing out of
      // Jalnoza. Any other value is ignored.
      Integer value = (Integer) data;
      if (value == LoginManager.LOGIN_SUCCESS) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showLoginForm(TypeLoginForm.LOGOUT, loginMngr);
          }
        });
      } else if (value == LoginManager.LOGIN_ERROR) {
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showLoginForm(TypeLoginForm.LOGIN, loginMngr);
            // The manager's current login holds the error message. A detached fragment or an empty
            // message means no toast is shown.
            Login login = loginMngr.getCurrentLogin();
            String message = login.getMessage();
            if (!TextUtils.isEmpty(message) && getActivity() != null) {
              Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
          }
        });

      } else if (value == LoginManager.HTTP_ERROR || value == LoginManager.PARSER_ERROR) {
        // Both transport and parse failures show the same generic literal, because the manager
        // provides no message for them.
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showLoginForm(TypeLoginForm.LOGIN, loginMngr);
            Context ctx = getActivity();
            if (ctx != null) {
              Toast.makeText(ctx, ResourceResolver.getTextByLevel("literal_login_error_http"), Toast.LENGTH_LONG).show();
            }
          }
        });

      } else if (value == LoginManager.LOGOUT_SUCCESS) {
        // logout de Jalnoza
        if (mEngage != null) {
          // The Jalnoza sign-out runs on the notifying thread before the form reset is posted. It
          // is skipped when Jalnoza was never initialised.
          mEngage.cancelAuthentication();
          mEngage.signoutUserForAllProviders();
        }
        // The form is cleared before it is redrawn, so showLogInForm evaluates the emptied fields
        // and leaves the login button disabled.
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // clear form
            clearForm();
            showLoginForm(TypeLoginForm.LOGIN, loginMngr);
          }
        });

      }
    }

  }

  /**
   * Dropping focus and the keyboard on pause keeps the soft keyboard from remaining open over
   * whatever screen comes next.
   */
  @Override
  public void onPause() {
    super.onPause();
    clearFocusAndHideKeyboard();
  }
  
  /**
   * Public so hosting code can call it directly. It uses the user field's window token, which
   * works while the view is still attached.
   */
  public void clearFocusAndHideKeyboard() {
    mTextLoginUser.clearFocus();
    mTextLoginPassword.clearFocus();
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // hideSoftInputFromWindow acts on the window the token belongs to, so a single call covers
    // both fields.
    imm.hideSoftInputFromWindow(mTextLoginUser.getWindowToken(), 0);
  }

  /**
   * Stops observing under the manager's monitor, so an update() running at the same time sees
   * mObserving as false and does not re-register.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    LoginManager loginMngr = LoginManager.getInstance();
    // The flag is cleared before deleteObserver so no window opens in which update() could re-add
    // this fragment.
    synchronized (loginMngr) {
      mObserving = false;
      loginMngr.deleteObserver(this);
    }
    mTextLoginUser.addTextChangedListener(null);
    mTextLoginPassword.setOnKeyListener(null);
    if (mTextPromoCode != null) {
      mTextPromoCode.addTextChangedListener(null);
    }
  }

  /**
   * Pone un boton en modo disable u enable
   * 
   * @param enabled
   * @param target
   */
  private void setEnabledButton(boolean enabled, Button target) {
    // Enabling removes the color filter and restores the original colors. Disabling grays out the
    // background drawable, besides blocking clicks.
    if (enabled) {
      target.setEnabled(true);
      target.getBackground().setColorFilter(null);
    } else {
      target.setEnabled(false);
      target.getBackground().setColorFilter(mGrayscaleFilter);
    }
  }

  /**
   * Converts each parsed URLSpan into a CustomURLSpan bound to the activity. It holds that
   * activity only through a weak reference, so spans kept in the text do not by themselves keep
   * the activity reachable.
   */
  static class URLSpanConverter implements RichTextUtils.SpanConverter<URLSpan, CustomURLSpan> {
    private WeakReference<FragmentActivity> mWeakRefActivity;

    public URLSpanConverter(FragmentActivity activity) {
      mWeakRefActivity = new WeakReference<FragmentActivity>(activity);
    }

    @Override
    public CustomURLSpan convert(URLSpan span) {
      // If the activity has already been collected, the span is created with null, and its clicks
      // then do nothing.
      return new CustomURLSpan(span.getURL(), mWeakRefActivity.get());
    }
  }

  /**
   * A link span that opens its URL in the app's WebActivity instead of handing it to an external
   * handler.
   */
  static class CustomURLSpan extends URLSpan {
    private WeakReference<FragmentActivity> mWeakRefActivity;

    public CustomURLSpan(String url) {
      super(url);
    }

    public CustomURLSpan(String url, FragmentActivity activity) {
      super(url);
      mWeakRefActivity = new WeakReference<FragmentActivity>(activity);
    }

    public CustomURLSpan(Parcel src) {
      super(src);
    }

    /**
     * Does nothing once the weakly held activity is gone, for example after the screen has been
     * destroyed.
     */
    @Override
    public void onClick(View widget) {
      FragmentActivity activity = mWeakRefActivity.get();
      if (activity != null) {
        // Abre la url en la WebActivity de la app
        Intent intent = new Intent(activity, WebActivity.class).putExtra("uri_web", getURL()).putExtra("autoscale", true);
        activity.startActivity(intent);
      }
    }
  }

  // ///////////////////////////////////////////////////////////////////
  // ////////////////////Enum Type//////////////////////////////////
  // ///////////////////////////////////////////////////////////////////

  private static enum PromoButtonState {
    /**
     * Stored as the promo button's tag. VALIDATE submits the code; CHANGE unlocks a code that is
     * already applied so it can be edited.
     */
    VALIDATE, CHANGE
  }

  // Tipo de formulario a mostrar
  enum TypeLoginForm {
    /**
     * Used as the login button's tag and as the argument to showLoginForm. LOGIN and LOGOUT decide
     * what a button click does, and INPROCESS shows the pending state.
     */
    LOGIN, LOGOUT, LOGOUT_PROMO, INPROCESS
  };

  /** Key para el objeto Bundle de identificar si es modo dialogo */
  public static final String IS_DIALOG = "IS_DIALOG";
  /** Key para el objeto Bundle de identificar si es el dialogo automatico de login */
  public static final String AUTO_DIALOG = "AUTO_DIALOG";

}
