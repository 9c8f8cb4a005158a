/*
 * Shows the login screen as an HTML page in a WebView and keeps it in step with the shared
 * LoginManager. onCreateView inflates a dialog or full-screen layout, binds the views, registers
 * as an observer under the LoginManager lock and picks the first form from the manager's state.
 * The login and logout forms are filled from the same mustache template by WebWrapper and loaded
 * from the app's webapp folder; the page calls back through LoginJSInterface into jsHandler, which
 * dispatches by handle name to login, sign-up, logout, don't-show and promo-code actions. Login
 * results come back through update, which switches forms on the UI thread. The processing panel
 * stays visible until onLoadFinished reveals the WebView.
 */
package com.galdaro.visor.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdaro.R;
import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.loginmanager.Login;
import com.galdaro.visor.loginmanager.LoginManager;
import com.galdaro.visor.loginmanager.profiledata.ProfileData;
import com.galdaro.visor.loginmanager.profiledata.PromoCodeProfile;
import com.galdaro.visor.loginmanager.profiledata.UserPasswordProfile;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.RichTextUtils;
import com.galdaro.visor.utils.SharedPreferencesWrapper;
import com.galdaro.visor.web.LoginJSInterface;
import com.galdaro.visor.web.VisorWebClient;
import com.galdaro.visor.wrappers.UIWrapper;

import es.galdaro.webwrapper.WebWrapper;
import es.galdaro.webwrapper.compiler.CompileListener;
import es.galdaro.webwrapper.webbridge.BaseWrapperBridge;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CustomLoginFragment extends Fragment implements View.OnClickListener, Observer, LoginJSInterface.LoginWebProvider {

    public final static String IS_DIALOG = "IS_DIALOG";
    /**
     * Argument key read in three places: when true, onCreateView inflates the dialog layout,
     * showLogInForm sets isDialog and may add the don't-show button, and onLoadFinished resizes
     * the container to wrap its content. Missing arguments count as false.
     */
    public final static String AUTO_DIALOG = "AUTO_DIALOG";
    public static String TAG = CustomLoginFragment.class.getSimpleName();

    private LinearLayout mProcessingPanel;
    private RelativeLayout mAccountDescription;
    private ImageView mAccountIcon;
    private TextView mAccountDisplayName;
    private TextView mTextLoginMessage;
    private EditText mTextPromoCode;
    private Button mButtonPromoCode;
    private TextView mTextTitle;
    private WebView webView;
    private BaseWrapperBridge baseWrapperBridge;
    private RelativeLayout mContainer;

    /**
     * Grayscale filter built once in onCreate and applied by setEnabledButton to the background of
     * disabled buttons; null before onCreate runs.
     */
    private ColorFilter mGrayscaleFilter;

    /**
     * True from registration in onCreateView until onDestroyView. It is read and written only
     * while holding the LoginManager lock, so update can tell whether re-registering is still
     * wanted.
     */
    private boolean mObserving;

    /**
     * Tipo de acción que tendrá el boton de promocode
     */
    private enum PromoButtonState {
        VALIDATE,
        CHANGE
    }

    /**
     * Constant names must match the handle strings sent by the page exactly, because jsHandler
     * resolves them with valueOf, which throws IllegalArgumentException for any other string.
     */
    private enum JSTypes {
        onLogin,onSignUp,onLogout,onDontShow,onPromoCode
    }

    /**
     * showLoginForm acts on LOGIN, LOGOUT and INPROCESS; LOGOUT_PROMO matches none of its
     * branches, so passing it changes nothing on screen.
     */
    enum TypeLoginForm {
        LOGIN,
        LOGOUT,
        LOGOUT_PROMO,
        INPROCESS
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saturation of 0 reduces every color to its gray level, so a filtered button background
        // looks disabled.
        ColorMatrix grayMatrix = new ColorMatrix();
        grayMatrix.setSaturation(0);
        mGrayscaleFilter = new ColorMatrixColorFilter(grayMatrix);
    }


    /**
     * Must run before showLoginForm, since the form methods use mProcessingPanel and webView. The
     * WebView starts hidden with a transparent background while the processing panel shows;
     * onLoadFinished reverses this once the page has loaded. The promo-code views are looked up
     * only when promo codes are enabled and stay null otherwise.
     */
    private void bindViews(View v) {
        mTextTitle = (TextView) v.findViewById(R.id.login_text_title);
        mAccountDescription = (RelativeLayout)v.findViewById(R.id.display_account);
        mAccountDisplayName = (TextView)v.findViewById(R.id.text_login_display_name);
        mTextLoginMessage = (TextView) v.findViewById(R.id.login_text_description);
        mAccountIcon = (ImageView) v.findViewById(R.id.login_account_icon);
        mProcessingPanel = (LinearLayout) v.findViewById(R.id.login_layout_processing);
        webView = (WebView) v.findViewById(R.id.webView);
        mContainer = (RelativeLayout) v.findViewById(R.id.fragment_login_container);
        webView.setVisibility(View.GONE);
        webView.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mProcessingPanel.setVisibility(View.VISIBLE);

        webSettings(webView);
        webView.setWebViewClient(new VisorWebClient(getActivity()));

        if (AppConfig.getInstance().usePromoCode()){
            mTextPromoCode = (EditText) v.findViewById(R.id.text_promo_code);
            mButtonPromoCode= (Button) v.findViewById(R.id.login_button_promocode);
        }

    }

    private void webSettings(WebView webView) {
        WebSettings localWebSettings = webView.getSettings();
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        localWebSettings.setSupportZoom(false);
        localWebSettings.setAllowFileAccess(true);
        localWebSettings.setAllowContentAccess(true);
        localWebSettings.setSupportMultipleWindows(true);

        // Local storage & cache
        localWebSettings.setDomStorageEnabled(true);
        localWebSettings.setDatabaseEnabled(true);

        localWebSettings.setAppCacheEnabled(true);
        localWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        localWebSettings.setSaveFormData(false);
    }


    /**
     * Cargamos nuestros textos e imágenes
     *
     * @param v el view raiz del fragment
     */
    private void initViews(View v) {

        TextView processTxt = (TextView) v.findViewById(R.id.login_text_sendData);
        processTxt.setText(ResourceResolver.getTextByLevel("text_login_process"));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Seleccion del layout segun si se especifica la opcion de arranque dialog por defecto
        boolean dialog = false;
        // With no arguments bundle the full-screen layout is used.
        if (getArguments() != null) {
            dialog = getArguments().getBoolean(AUTO_DIALOG);
        }
        View v = inflater.inflate(dialog ? R.layout.fragment_login_dialog : R.layout.fragment_login, container, false);
        UIWrapper.setRepeatedBackgroundByLevel(v, "menu_details_bg.png", ResourceResolver.Level.GLOBAL_PAYLOAD);
        //cast de las vistas
        bindViews(v);
        //recursos del fragment
        initViews(v);
        // Estado del login
        LoginManager loginMngr = LoginManager.getInstance();
        // Registration and the first form choice happen while holding the same lock that update
        // and onDestroyView take. A login in progress wins over an existing logged-in state, so
        // the spinner shows even if a previous login is still current.
        synchronized (loginMngr) {
            loginMngr.addObserver(this);
            mObserving = true;
            if (loginMngr.isLoginInProcess()) {
                showLoginForm(TypeLoginForm.INPROCESS, loginMngr);
            } else if (loginMngr.isLogged()) {
                showLoginForm(TypeLoginForm.LOGOUT, loginMngr);
            } else {
                showLoginForm(TypeLoginForm.LOGIN, loginMngr);
            }
        }

        // The bridge hands this fragment to LoginJSInterface, so page events reach jsHandler and
        // onLoadFinished; onDestroyView releases it.
        baseWrapperBridge = new BaseWrapperBridge(webView, new LoginJSInterface(this));

        return v;
    }

    private void logoutPromoCode(LoginManager loginMngr) {
        String promoCode = ((PromoCodeProfile) loginMngr.getCurrentLogin().getProfileData()).getPromoCode();
        clearForm();
        mTextPromoCode.setText(promoCode);
        loginPromoCode();
    }

    /**
     * The result arrives later through update; on LOGOUT_SUCCESS it switches back to the login
     * form.
     */
    private void logoutNormal(LoginManager loginMngr) {
        loginMngr.logout(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button_promocode:
                /*
                    Login con promo code o activar el campo
                 */
                if (mButtonPromoCode.getTag() == PromoButtonState.CHANGE) {
                    mTextPromoCode.setEnabled(true);
                    mButtonPromoCode.setTag(PromoButtonState.VALIDATE);
                    mButtonPromoCode.setText(ResourceResolver.getTextByLevel("button_promocode_validate"));
                } else {
                    loginPromoCode();
                }
                break;
        }
    }


    /**
     * Hides the keyboard of whichever view has focus (nothing to hide when none does), shows the
     * processing panel, then hands a user/password profile to LoginManager. It touches views, so
     * it must run on the UI thread, which is why onLogin posts it there. The outcome comes back
     * through update.
     */
    private void loginAction(String user,String password) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        LoginManager loginMngr = LoginManager.getInstance();
        showLoginForm(TypeLoginForm.INPROCESS, loginMngr);
        ProfileData profile = new UserPasswordProfile(user, password);
        loginMngr.login(profile, this);
    }


    private void loginPromoCode() {
    }

    private synchronized void showLoginForm(TypeLoginForm type, LoginManager loginMng) {
        if (type == TypeLoginForm.LOGIN) {
            showLogInForm();
        } else if (type == TypeLoginForm.LOGOUT) {
            // LOGOUT needs a current login, since its profile and message are read straight away.
            Login login = loginMng.getCurrentLogin();
            updateAccountDescription(login.getProfileData(), login.getMessage());
        } else if (type == TypeLoginForm.INPROCESS) {
            showInProgressForm();
        }
    }

    private void showLogInForm() {

        // These keys are the template variables; optional ones are left out of the map rather than
        // set empty, so the template can skip those parts.
        HashMap<String, Object> objectHashMap = new HashMap();
        objectHashMap.put("isAndroid", true);
        // True only when arguments exist and AUTO_DIALOG is set to true.
        objectHashMap.put("isDialog", getArguments()!=null && getArguments().getBoolean(AUTO_DIALOG,false)?true:false);
        objectHashMap.put("showLoginView", true);
        objectHashMap.put("textButtonLogin",ResourceResolver.getTextByLevel("button_login"));
        objectHashMap.put("textHintUser", ResourceResolver.getTextByLevel("text_login_user"));
        objectHashMap.put("textHintPassword", ResourceResolver.getTextByLevel("text_login_password"));
        objectHashMap.put("customLoginMessage", AppConfig.getInstance().getCustomLoginMessage());
        objectHashMap.put("textLabelTitle", ResourceResolver.getTextByLevel("text_loginfragment_title"));
        if (AppConfig.getInstance().usePromoCode()){
            objectHashMap.put("textHintPromoCode", ResourceResolver.getTextByLevel("text_login_promo_code"));
            objectHashMap.put("textButtonValidateCode", ResourceResolver.getTextByLevel("button_promocode_validate"));
        }
        // The sign-up button is offered only when signUpUrl is non-null and non-empty; onSignUp
        // opens the same URL.
        if(AppConfig.getInstance().getURLService("signUpUrl")!=null&&AppConfig.getInstance().getURLService("signUpUrl").length()>0) {
            objectHashMap.put("signupUrl", AppConfig.getInstance().getURLService("signUpUrl"));
            objectHashMap.put("textButtonSignUp",ResourceResolver.getTextByLevel("button_signup"));
        }
        // An unset option (null) counts as true, so only an explicit false hides the button.
        // Example: option missing and AUTO_DIALOG true, so textDontShow is added; option false, so
        // it is not.
        boolean loginAutoDisable = (VisorApp.getInstance().config.getOptionValueBolean("showAutoLoginDisableButton", ResourceResolver.Level.GLOBAL_PAYLOAD) == null ||
                VisorApp.getInstance().config.getOptionValueBolean("showAutoLoginDisableButton", ResourceResolver.Level.GLOBAL_PAYLOAD) == true)
                ? true : false;
        if(getArguments()!=null&&getArguments().getBoolean(AUTO_DIALOG,false)&&loginAutoDisable){
            objectHashMap.put("textDontShow",ResourceResolver.getTextByLevel("button_disable_autologin"));
        }
        WebWrapper.getInstance().compile("login.mustache", objectHashMap, new CompileListener() {
            @Override
            public void onCompileFinish(String htmlCompiled) {
                webView.loadDataWithBaseURL("file://" + getActivity().getFilesDir().getAbsolutePath() + "/webapp/", htmlCompiled, "text/html", "utf-8", null);
            }
        });

    }

    private boolean isEmptyEditText(EditText target) {
        return (target.getText().length() > 0) ? false : true;
    }

    /**
     * Uses the same template with showLogoutView instead of showLoginView, passing the name to
     * show as textUserName.
     */
    private void showLogOutForm(String userName) {
        HashMap<String, Object> objectHashMap = new HashMap();
        objectHashMap.put("isAndroid", true);
        objectHashMap.put("showLogoutView", true);
        objectHashMap.put("textButtonLogout",ResourceResolver.getTextByLevel("button_login_close"));
        objectHashMap.put("textUserName", userName);

        WebWrapper.getInstance().compile("login.mustache", objectHashMap, new CompileListener() {
            @Override
            public void onCompileFinish(String htmlCompiled) {
                webView.loadDataWithBaseURL("file://" + getActivity().getFilesDir().getAbsolutePath() + "/webapp/", htmlCompiled, "text/html", "utf-8", null);
            }
        });

        if (mProcessingPanel.getVisibility() == View.VISIBLE) {
            mProcessingPanel.setVisibility(View.GONE);
        }
    }

    private void showInProgressForm() {
        mProcessingPanel.setVisibility(View.VISIBLE);
    }




    private void clearForm() {
    }


    /**
     * Only a UserPasswordProfile whose current login code is "OK" or "OKPROMO" (any letter case)
     * switches to the logout view. Other profiles leave the screen as it is.
     */
    private void updateAccountDescription(final ProfileData profileData, String message) {
        String modeText = ResourceResolver.getTextByLevel("text_loginfragment_title_logged");
        if (profileData instanceof UserPasswordProfile) {
            Login login = LoginManager.getInstance().getCurrentLogin();

            if (login.getCode().equalsIgnoreCase("OK")) {
                // The logout view shows the user name of the logged profile.
                showLogOutForm(((UserPasswordProfile)profileData).getUser());

            } else if (login.getCode().equalsIgnoreCase("OKPROMO")) {
                // Login con código promocional: se muestra el código en lugar del usuario
                showLogOutForm(ResourceResolver.getTextByLevel("text_login_logged_promocode") + " " + ((PromoCodeProfile) profileData).getPromoCode());
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        final LoginManager loginMngr = LoginManager.getInstance();
        // Registers again while the view still exists. Because onDestroyView clears mObserving
        // under the same lock, a late notification cannot re-add a fragment whose view is gone.
        synchronized (loginMngr) {
            if (mObserving) {
                loginMngr.addObserver(this);
            }
        }
        // Notifications for a fragment no longer attached are dropped, as getActivity would be
        // null. Each handled value posts its work to the UI thread, since the notification may
        // arrive on another thread.
        if (isAdded()) {
            // data must be an Integer. 1 means logged in, -2 means login refused with a server
            // message, -3 an HTTP error, -4 a parser error, and 2 means logged out. Any other value is ignored.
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
                        Login login = loginMngr.getCurrentLogin();
                        String message = login.getMessage();
                        Context ctx = getActivity();
                        // The server message is shown only when it is non-empty and the fragment
                        // still has an activity when the runnable runs.
                        if (!TextUtils.isEmpty(message) && ctx != null) {
                            Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else if (value == LoginManager.HTTP_ERROR || value == LoginManager.PARSER_ERROR) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoginForm(TypeLoginForm.LOGIN, loginMngr);
                        Context ctx = getActivity();
                        if (ctx != null)
                            Toast.makeText(ctx, ResourceResolver.getTextByLevel("literal_login_error_http"), Toast.LENGTH_LONG).show();
                    }
                });
            } else if (value == LoginManager.LOGOUT_SUCCESS) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clearForm();
                        showLoginForm(TypeLoginForm.LOGIN, loginMngr);
                    }
                });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        clearFocusAndHideKeyboard();
    }

    public void clearFocusAndHideKeyboard() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LoginManager loginMngr = LoginManager.getInstance();
        // Clearing mObserving and removing the observer under the LoginManager lock keeps an
        // update already running from re-registering this fragment afterwards.
        synchronized (loginMngr) {
            mObserving = false;
            loginMngr.deleteObserver(this);
        }
        // Releases the bridge created in onCreateView.
        baseWrapperBridge.onDestroy();
    }

    /**
     * Activa o desactiva un boton y cambia su textura dependiendo de si esta activado o no
     *
     * @param enable enable o disable
     * @param target boton a actualizar
     */
    private void setEnabledButton(boolean enable, Button target) {
        // Enabling sets the filter back to null, which restores the background's own colors.
        if (enable) {

            target.setEnabled(true);
            target.getBackground().setColorFilter(null);
        } else {

            target.setEnabled(false);
            target.getBackground().setColorFilter(mGrayscaleFilter);
        }
    }


    private class PromoCodeTextChangedListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            setEnabledButton(s.length() > 0, mButtonPromoCode);
        }
    }


    /**
     * Turns plain URLSpan links into CustomURLSpan ones tied to the activity, so tapping a link
     * opens it in WebActivity. The activity is held weakly so the spans do not keep it alive.
     */
    static class URLSpanConverter implements RichTextUtils.SpanConverter<URLSpan, CustomURLSpan> {
        private WeakReference<FragmentActivity> mWeakRefActivity;

        public URLSpanConverter(FragmentActivity activity) {
            mWeakRefActivity = new WeakReference(activity);
        }

        @Override
        public CustomURLSpan convert(URLSpan span) {
            return new CustomURLSpan(span.getURL(), mWeakRefActivity.get());
        }
    }


    static class CustomURLSpan extends URLSpan {

        private WeakReference<FragmentActivity> mWeakRefActivity;


        public CustomURLSpan(String url) {
            super(url);
        }

        public CustomURLSpan(String url, FragmentActivity activity) {
            super(url);
            mWeakRefActivity = new WeakReference(activity);
        }

        public CustomURLSpan(Parcel src) {
            super(src);
        }

        @Override
        public void onClick(View widget) {
            // If the activity has been collected, the click does nothing.
            FragmentActivity activity = mWeakRefActivity.get();
            if (activity != null) {
                // WebActivity receives the span's URL as uri_web, with autoscale switched on.
                Intent intent = new Intent(activity, WebActivity.class).
                        putExtra("uri_web", getURL()).
                        putExtra("autoscale", true);
                activity.startActivity(intent);

            }

        }

    }

    /**
     * jsHandler is not assumed to run on the UI thread, so the login steps, which touch views and
     * the keyboard, are posted there.
     */
    private void onLogin(final String user, final String password){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loginAction(user,password);
            }
        });
    }

    private void onSignUp(){
        // Opens the configured sign-up URL in WebActivity, passing it as both uri_web and
        // uri_name.
        Intent intent = new Intent(getActivity(), WebActivity.class).
                putExtra("fromcustombutton", false).
                putExtra( "uri_web", AppConfig.getInstance().getURLService("signUpUrl")).
                putExtra( "autoscale", true).
                putExtra("uri_name", AppConfig.getInstance().getURLService("signUpUrl"));
        startActivity(intent);
    }

    private void onLogout(){
        final LoginManager loginMngr = LoginManager.getInstance();
        logoutNormal(loginMngr);
    }

    private void onDontShow(){
        // Expects the auto-login dialog to be hosted under the tag "loadingDialog"; it is
        // dismissed with state loss allowed, then -1 is stored as the last-shown value.
        LoadingDialogFragment dialog = (LoadingDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("loadingDialog");
        dialog.dismissAllowingStateLoss();
        SharedPreferencesWrapper.saveLastLoginDialogShown(-1L);
    }

    /**
     * The message is the raw promo code, not JSON; the profile carries empty user and password
     * strings.
     */
    private void onPromoCode(final String promoCode){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager loginMngr = LoginManager.getInstance();
                showLoginForm(TypeLoginForm.INPROCESS, loginMngr);
                loginMngr.login(new PromoCodeProfile("", "", promoCode), CustomLoginFragment.this);
            }
        });
    }

    @Override
    public void onLoadFinished() {
        // The flag is read before posting, so the runnable uses the captured value.
        final boolean dialog = getArguments()!=null?getArguments().getBoolean(AUTO_DIALOG):false;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProcessingPanel.setVisibility(View.GONE);

                if(dialog) {
                    ViewTreeObserver viewTreeObserver = mContainer.getViewTreeObserver();
                    // Waits for the first pre-draw with a non-zero measured height, then removes
                    // itself so it runs once and switches the container to match-parent width and
                    // wrap-content height. Returning false cancels that draw, so the next frame
                    // uses the new size.
                    viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            int height = mContainer.getMeasuredHeight();
                            if (height != 0) {
                                mContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                                ViewGroup.LayoutParams layoutParams = mContainer.getLayoutParams();
                                FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                mContainer.setLayoutParams(llp);
                            }
                            return false;
                        }
                    });
                }
                // The WebView is shown only after the processing panel is hidden and the dialog
                // sizing is set up.
                webView.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void jsHandler(String handle, String message) {
        switch (JSTypes.valueOf(handle)) {
            case onLogin:
                try {
                    // The onLogin message must be a JSON object with user and password keys; a
                    // missing key or bad JSON throws JSONException, which is logged and no login
                    // starts.
                    JSONObject jsonObj = new JSONObject(message);
                    if(jsonObj!=null) {
                        String user = jsonObj.get("user").toString();
                        String password = jsonObj.get("password").toString();
                        onLogin(user, password);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case onSignUp:
                onSignUp();
                break;
            case onLogout:
                onLogout();
                break;
            case onDontShow:
                onDontShow();
                break;
            case onPromoCode:
                onPromoCode(message);
                break;
        }
    }
}
