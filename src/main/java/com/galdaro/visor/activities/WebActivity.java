/*
 * Hosts an embedded web page in a single fragment and reports its use to the metric helper.
 * onCreate works out the origin from boolean intent extras. It turns on fullscreen for every
 * origin except OTHER, then adds a WebVideoFragment for HTML widgets or a WebLinkFragment
 * otherwise, both under the tag "WebLinkFragment". onStart opens an art-link, web-link or
 * custom-button session based on the extras, and onStop sends it. The flow context is saved to the
 * instance state bundle and restored from it across recreation.
 */
package com.galdaro.visor.activities;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.WindowManager;

import com.galdaro.R;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.fragments.WebLinkFragment;
import com.galdaro.visor.fragments.WebVideoFragment;
import com.galdaro.visor.mas.VisorMASHelper;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.utils.ActivityCompat;
import com.galdaro.visor.utils.LogUtils;
import com.galdaro.visor.xml.objects.Article;

/**
 * Activity encargada de gestionar un webview embebido en la aplicacion.
 *
 */
public class WebActivity extends MetricFragmentActivity {

    private static final String LOG_TAG = "WebActivity";

    public static final String URI_WEB = "uri_web";
    public static final String URI_NAME = "uri_name";
    public static final String ID_ARTLINK = "id_artlink";
    public static final String FROM_ARTLINK = "fromartLink";
    public static final String FROM_WEBLINK = "fromwebLink";
    public static final String FROM_CUSTOM_BUTTON = "fromcustombutton";
    public static final String ARTICLES = "artlink";
    public static final String PAGE_ITEM_ID = "pageItemId";
    public static final String AUTOSCALE = "autoscale";
    public static final String FROM_HTMWIDGET = "fromHtmwidget";
    /**
     * Origin set in onCreate and read again by onStop. When several flags are set, FROM_WEBLINK
     * wins over FROM_ARTLINK, which wins over FROM_HTMWIDGET.
     */
    WebLinkFragment.From from;

    /**
     * Url que sera cargada en el webview
     */
    private String mUri = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The flow context is restored before super.onCreate. It pairs with onSaveInstanceState,
        // which writes it after super.
        if (savedInstanceState != null) {
            VisorApp.getManager().restoreFlowContext(savedInstanceState);
        }
        from = WebLinkFragment.From.OTHER;
        if (getIntent().getBooleanExtra(FROM_WEBLINK, false)) {
            from = WebLinkFragment.From.FROM_WEBLINK;
        } else if (getIntent().getBooleanExtra(FROM_ARTLINK, false)) {
            from = WebLinkFragment.From.FROM_ARTLINK;
        } else if (getIntent().getBooleanExtra(FROM_HTMWIDGET, false)) {
            from = WebLinkFragment.From.FROM_HTMWIDGET;
        }

        // Window flags are set before super.onCreate and setContentView, so the fullscreen flag is
        // in place before any content exists.
        if (from != WebLinkFragment.From.OTHER) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        ActivityCompat.overridePendingTransition(this, R.anim.activity_in_up, R.anim.hold);

        setContentView(R.layout.activity_weblink);

        // With no URI_WEB extra, no fragment is added and the activity stays empty apart from the
        // logged exception.
        if (getIntent().getStringExtra(URI_WEB) != null) {
            mUri = getIntent().getStringExtra(URI_WEB);

            FragmentManager fragManager = getSupportFragmentManager();
            Fragment fg;
            // Only a fresh start builds a fragment. After recreation the fragment manager has
            // already restored it, so it is found by tag and attached.
            if (savedInstanceState == null) {
                if (from == WebLinkFragment.From.FROM_HTMWIDGET) {
                    WebVideoFragment webfg = new WebVideoFragment();
                    webfg.mUri = mUri;
                    fg = webfg;
                } else {
                    // Only WebLinkFragment gets the AUTOSCALE argument, which defaults to false
                    // when the extra is absent.
                    fg = new WebLinkFragment(true, mUri, from);
                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        Bundle args = new Bundle();
                        args.putBoolean(AUTOSCALE, extras.getBoolean(AUTOSCALE, false));
                        fg.setArguments(args);
                    }
                }
                // The same tag is used for both fragment types, and recreation and onBackPressed
                // both look the fragment up by it.
                fragManager.beginTransaction().add(R.id.activity_weblink_container, fg, "WebLinkFragment").commit();

            } else {
                fg = fragManager.findFragmentByTag("WebLinkFragment");
                getSupportFragmentManager().beginTransaction().attach(fg).commit();
            }

        } else {
            LogUtils.wtf(LOG_TAG, new Exception("No se ha recibido ninguna url o path para cargar en el webView"));
        }


    }

    @Override
    protected void onStart() {
        if (getIntent().getBooleanExtra(FROM_ARTLINK, false) || getIntent().getBooleanExtra(FROM_WEBLINK, false)) {
            PubCtx pubCtx = VisorApp.getContext().getPubCtx();

            VisorApp.getContext().getIssueCtx();

            Parcelable[] artParcelable = getIntent().getParcelableArrayExtra(ARTICLES);
            Article[] articles = new Article[artParcelable.length];
            // Copies the Parcelable[] into an Article[]. Each element is checked at store time, so
            // a non-Article element throws ArrayStoreException.
            System.arraycopy(artParcelable, 0, articles, 0, artParcelable.length);
            int pageItemId;
            try {
                // PAGE_ITEM_ID arrives as a string. A missing or non-numeric value makes parseInt
                // throw NumberFormatException (parseInt(null) included), which gives -1.
                pageItemId = Integer.parseInt(getIntent().getStringExtra(PAGE_ITEM_ID));
            } catch (NumberFormatException e) {
                pageItemId = -1;
            }

            // Both extras may be set, but `from` decides. If both are set, `from` is FROM_WEBLINK
            // and the web-link session starts.
            if (from == WebLinkFragment.From.FROM_ARTLINK) {
                VisorMASHelper.startArtLink(pubCtx, pageItemId, articles);
            } else {
                VisorMASHelper.startWebLink(pubCtx, pageItemId, articles, mUri);
            }
        } else if (getIntent().getBooleanExtra(FROM_CUSTOM_BUTTON, false)) {
            VisorMASHelper.startCustomButton(getIntent().getStringExtra(URI_NAME), getIntent().getStringExtra(URI_WEB));
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Runs on every stop, whatever the origin. Art-link and web-link sends depend on `from`.
        VisorMASHelper.sendCustomButton();
        if (from == WebLinkFragment.From.FROM_ARTLINK) {
            VisorMASHelper.sendArtLink();
        } else if(from == WebLinkFragment.From.FROM_WEBLINK) {
            VisorMASHelper.sendWebLink();
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        VisorApp.getManager().saveFlowContext(outState);
    }

    @Override
    public void onBackPressed() {

        Fragment fg = getSupportFragmentManager().findFragmentByTag("WebLinkFragment");
        // Only the video fragment gets a chance to handle back. If its onBackPressed returns true
        // it has consumed the press; if it returns false the activity closes normally.
        if (fg instanceof WebVideoFragment) {
            WebVideoFragment weblinkFg = (WebVideoFragment) getSupportFragmentManager().findFragmentByTag("WebLinkFragment");
            if (!weblinkFg.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }


}
