/*
 * Shows a dialog with up to two tabs, a login tab and a purchase list tab, chosen from the billing
 * items passed to the factory. newInstance stores those items and the callback in static fields
 * and returns null when neither tab would show. onCreateView reads the same statics to build the
 * tabs, so newInstance must run before the dialog is shown. Tab backgrounds swap on each tab
 * change, and the window size is capped by the screen. The static onSelectedItem forwards a chosen
 * item to the stored callback and dismisses the most recently created dialog.
 */
package com.galdaro.visor.billing;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.AppConfig;
import com.galdaro.visor.fragments.CustomLoginFragment;
import com.galdaro.visor.fragments.LoadingDialogFragment;
import com.galdaro.visor.fragments.LoginFragment;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.ViewCompat;

/**
 * Dialogo que muestra el fragmento con los dos tabs correspondientes, login y compras.
 */
public class DialogBillingFragment extends LoadingDialogFragment {

    private Drawable TAB_SELECTED_BACKGROUND;
    private Drawable TAB_BACKGROUND;
    private Activity mActivity;
    public static BillingItems mBillingItems;
    private static DialogBillingFragmentCallback mCallback;
    private static DialogFragment mCurrentDialog;

    /**
     * Factory method que crea esta clase
     * @return Devuelve el dialogo con los tabs.
     */
    public static DialogBillingFragment newInstance(Activity activity, BillingItems billingItems,
            DialogBillingFragment.DialogBillingFragmentCallback callback) {

        // Callers must handle a null result, which comes back when neither the login nor the
        // billing tab has anything to show.
        if (isThereLoginTab(billingItems) || isThereBillingTab(billingItems)) {

            // These fields are static, so a later call replaces the items and callback seen by any
            // earlier dialog.
            mBillingItems = billingItems;
            mCallback = callback;

            DialogBillingFragment f = new DialogBillingFragment();
            mCurrentDialog = f;
            // mActivity is set only here, and onCreateView uses it both for tab setup and for
            // measuring the activity window.
            f.mActivity = activity;
            // Both tab backgrounds are resolved at publication-type level.
            f.TAB_SELECTED_BACKGROUND = ResourceResolver.getDrawableByLevel(activity,
                    "compras_tab_selected.png", ResourceResolver.Level.PUBLICATION_TYPE);
            f.TAB_BACKGROUND = ResourceResolver.getDrawableByLevel(activity,
                    "compras_tab_unselected.png", ResourceResolver.Level.PUBLICATION_TYPE);
            return f;
        } else {
            return null;
        }
    }

    /**
     * Null items count as login-capable; otherwise the publication needs a non-empty product id.
     * In both cases the entitlements service URL must also be configured. For example, null items
     * with an empty URL gives false.
     */
    private static boolean isThereLoginTab(BillingItems billingItems) {
        boolean showLoginFragment = billingItems != null
                ? !TextUtils.isEmpty(billingItems.getPublication().getProductid()) : true;
        showLoginFragment = showLoginFragment && !TextUtils
                .isEmpty(AppConfig.getInstance().getURLService("entitlementsService"));

        return showLoginFragment;
    }

    /**
     * This needs non-null items with at least one entry, so an empty list gives no purchase tab.
     */
    private static boolean isThereBillingTab(BillingItems billingItems) {
        boolean showBillingFragment = billingItems != null
                && billingItems.getItemCount() > 0;
        return showBillingFragment;
    }

    /**
     * The title is hidden only when the option is explicitly false; a missing option (null) leaves
     * it shown.
     */
    public DialogBillingFragment(){
        super();
        Boolean showTitle = VisorApp.getInstance().config.getOptionValueBolean("MostrarTituloVentanaCompras", ResourceResolver.Level.GLOBAL_PAYLOAD);
        if(showTitle != null && showTitle == false){
            this.setShowTitle(false);
        }
        else{
            this.setShowTitle(true);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The dialog content is a tab host.
        final FragmentTabHost tabHost = (FragmentTabHost) inflater.inflate(R.layout.dialog_billing,
                container, false);
        // The host must be set up with the child fragment manager before any addTab call.
        tabHost.setup(mActivity, getChildFragmentManager(), R.id.realtabcontent);

        // Listener state changes tabs.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            // On every change, all tab views are repainted, so exactly the current one carries the
            // selected background.
            public void onTabChanged(String tabId) {
                View currentTab = tabHost.getCurrentTabView();
                for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
                    View tab = tabHost.getTabWidget().getChildTabViewAt(i);
                    if (tab == currentTab) {
                        ViewCompat.setBackground(tab, TAB_SELECTED_BACKGROUND);
                    } else {
                        ViewCompat.setBackground(tab,TAB_BACKGROUND);
                    }

                    // Hide keyboard
                    View currentFocus = DialogBillingFragment.this.getDialog().getWindow().getCurrentFocus();
                    if(currentFocus != null) {
                        InputMethodManager imm = (InputMethodManager) DialogBillingFragment.this.getActivity().getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                }
            }
        });

        getDialog().setCanceledOnTouchOutside(true);

        if (isThereLoginTab(mBillingItems)) {

            String nameTab = ResourceResolver.getTextByLevel("text_dialog_billing_login");
            TabHost.TabSpec tabLogin = tabHost.newTabSpec("login").setIndicator(nameTab);
            // The "customLogin" option picks which login fragment class the tab hosts.
            tabHost.addTab(tabLogin, AppConfig.getInstance().getOptionValueBolean(
                    "customLogin", ResourceResolver.Level.GLOBAL_PAYLOAD) ?
                    CustomLoginFragment.class : LoginFragment.class, null);
        }
        if (isThereBillingTab(mBillingItems)){
            String nameTab = ResourceResolver.getTextByLevel("text_dialog_billing_buy");
            TabHost.TabSpec tabCompras = tabHost.newTabSpec("compra").setIndicator(nameTab);
            tabHost.addTab(tabCompras, BillingListTab.class, null);
        }

        // Select the billing tab when both tabs are shown
        int tabCount = tabHost.getTabWidget().getTabCount();
        // The login tab is always added before the purchase tab, so index 1 is the purchase tab
        // when both exist; otherwise index 0 is the only tab.
        if(tabCount == 2) {
            tabHost.setCurrentTab(1);
        }
        else{
            tabHost.setCurrentTab(0);
        }

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Every tab title is set to text size 23.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextSize(23);
        }

        // Hide the tab bar when there is only one tab
        if(tabCount==1) {
            // With a single tab the bar is hidden, leaving only its content.
            tabHost.getTabWidget().setVisibility(View.GONE);
        }

        getDialog().setTitle(ResourceResolver.getTextByLevel("text_dialog_billing_title"));

        // The title bar height is the content view's top minus the status bar height. For example,
        // a visible frame top of 50 and a content top of 150 give 100.
        Rect rectgle = new Rect();
        Window window= mActivity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
        int StatusBarHeight= rectgle.top;
        int TitleBarHeight= window.findViewById(Window.ID_ANDROID_CONTENT).getTop() - StatusBarHeight;

        // set bounds of dialog billing
        int height;
        //If the app is using promocode, the dialog uses the promocode height
        if(AppConfig.getInstance().usePromoCode()) {
            // The height is the dimension, capped by the screen height minus the title bar. For
            // example, 800 against 1280 − 100 = 1180 gives 800.
            height = (int) Math.min(getResources().getDimension(R.dimen.billing_dialog_height_promocode),
                    DeviceUtils.getScreenHeight() - TitleBarHeight);
        } else {
            height = (int) Math.min(getResources().getDimension(R.dimen.billing_dialog_height),
                    DeviceUtils.getScreenHeight() - TitleBarHeight);
        }
        // The width is capped by the screen width the same way.
        int width = (int) Math.min(getResources().getDimension(R.dimen.billing_dialog_width),
                DeviceUtils.getScreenWidth());
        getDialog().getWindow().setLayout(width, height);

        return tabHost;
    }

    /**
     * The callback receives the chosen item's sku and original id.
     */
    public interface DialogBillingFragmentCallback {
        void onSelectedItem(String sku, String originalId);
    }

    /**
     * Does nothing when no callback is stored; otherwise it dismisses mCurrentDialog, the last
     * dialog built by newInstance.
     */
    public static void onSelectedItem (String sku, String originalId) {
        if (mCallback != null) {
            mCallback.onSelectedItem(sku, originalId);
            mCurrentDialog.dismiss();
        }
    }
}
