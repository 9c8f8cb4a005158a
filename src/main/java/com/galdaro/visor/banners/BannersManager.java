package com.galdaro.visor.banners;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.galdaro.visor.activities.WebActivity;
import com.galdaro.visor.application.VisorApp;
import com.galdaro.visor.flowmanager.FlowContext;
import com.galdaro.visor.metric.xml.AppCtx;
import com.galdaro.visor.metric.xml.DeviceCtx;
import com.galdaro.visor.metric.xml.PubCtx;
import com.galdaro.visor.resourcesmanager.ResourceResolver;
import com.galdaro.visor.utils.DeviceUtils;
import com.galdaro.visor.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Builds an ad banner by running an XML context through the "adserver" XSL and loading the
 * resulting HTML into a WebView.
 */
public class BannersManager {
    private static final String LOG_TAG = "BannersManager";

    private static final String BANNER_XSL_FILE_EXTENSION = ".xsl";
    private static final String BANNER_XSL_FILENAME = "adserver";

    private final Activity mParentActivity;
    private Boolean mustShowBanner = null;
    private InputStream inputStream;

    public BannersManager(Activity parentActivity) {
        mParentActivity = parentActivity;
        inputStream = getAdServerFile();
        // Whether banners show is decided once, here. If no XSL resolves at construction,
        // requestAd never renders, even if the file becomes available later.
        mustShowBanner = inputStream != null;
    }

    /**
     * Carga el fichero XSL correspondiente al anuncio que se mostrará.
     * @return el flujo del fichero XSL, o null si no se encuentra.
     */
    private InputStream getAdServerFile() {
        InputStream returnURI = null;

        try {
            returnURI = ResourceResolver.getFileByLevel(VisorApp.getInstance(),
                    BANNER_XSL_FILENAME, BANNER_XSL_FILE_EXTENSION);
        } catch (PackageManager.NameNotFoundException | IOException e) {
            returnURI = null;
        }

        return returnURI;
    }

    /**
     * Método principal que genera el HTML del anuncio y lo carga en el WebView.
     */
    public void requestAd(WebView webView) {
        if (webView == null) {
            LogUtils.errorLog(LOG_TAG, "El parámetro webView no puede ser null");
            return;
        }

        // The WebView is configured on every call, including when no banner will be shown.
        setupWebView(webView, mParentActivity);

        if (mustShowBanner) {
            // Generamos el XML con el contexto de la aplicación
            String xmlBannerContext = generatingXML(webView);

            // Obtenemos el flujo del XSL
            if (inputStream == null) {
                // Each transformation consumes the stream, so a fresh one is fetched whenever the
                // previous call has cleared it.
                inputStream = getAdServerFile();
            }
            // Procesamos los XML y los XSL para obtener la estructura HTML
            StringBuffer html = processXSLT(xmlBannerContext, inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                LogUtils.errorLog(LOG_TAG, "", e);
            }

            // Reseteamos la referencia del inputStream para que lo tenga que obtener de nuevo
            inputStream = null;

            // A null result (transformation error) or a blank one hides the WebView instead of
            // loading empty content.
            if (html != null && !TextUtils.isEmpty(html.toString().trim())) {
                // Interpretamos el HTML en el WebView
                webView.loadDataWithBaseURL("http://localhost", html.toString(), "text/html", "utf-8", null);

                // Quitamos el color blanco de fondo.
                webView.setBackgroundColor(0x00000000);

                // Mostramos el banner si estaba oculto
                webView.setVisibility(View.VISIBLE);
            } else {
                // Ocultamos el banner
                webView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Método que prepara el WebView para mostrar el anuncio de publicidad.
     * @param webView
     * @param parentActivity
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(WebView webView, Activity parentActivity) {
        // Asignamos el Cliente para extraer las peticiones de nueva URL
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        // Null counts as false, so clicked URLs open in WebActivity. Only an explicit true leaves
        // the WebView without this client. A client set by an earlier call is never removed here.
        final Boolean bannerEnSafari = VisorApp.getInstance().config.isBannerEnSafari();
        if (bannerEnSafari == null || !bannerEnSafari) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true stops the WebView from loading the URL itself. The link goes
                    // to WebActivity in the "uri_web" extra.
                    parentActivity.startActivity(new Intent(parentActivity, WebActivity.class)
                            .putExtra("uri_web", url));
                    return true;
                }
            });
        }
    }

    /**
     * Genera el XML de contexto con los parámetros necesarios para la petición de un anuncio.
     * @param webView
     * @return
     */
    private String generatingXML(WebView webView) {
        final StringBuffer xml;

        // Without a current flow context the publication part is left out. The app and device
        // parts are always added.
        FlowContext flowContext = VisorApp.getInstance().manager.getCurrentContext();
        PubCtx pubCtx = null;
        if (flowContext != null) {
            pubCtx = flowContext.getPubCtx();
        }
        AppCtx appCtx = new AppCtx();
        DeviceCtx deviceCtx = new DeviceCtx();

        // Resulting shape: <adcontext>[publication][app][device]<size width=".." height=".."
        // /></adcontext>.
        xml = new StringBuffer (
                "<adcontext>"
                + (pubCtx != null ? pubCtx.toString()  : "")
                + (appCtx != null ? appCtx.toString()  : "")
                + (deviceCtx != null ? deviceCtx.toString() : "")
                + generateSize(webView)
                + "</adcontext>"
        );

        LogUtils.debugLog("BANNERPUBLICIDAD", xml.toString());

        return xml.toString();
    }

    /**
     * Genera el XML con las dimensiones del banner dependiendo del tamaño de la pantalla.
     * Lo hace sacando el height y width según si el dispositivo está en vertical u horizontal
     * @param webView WebView.
     * @return XML con el rango del banner correspondiente al tamaño de la pantalla.
     */
    private String generateSize(WebView webView) {
        int width;
        int height;

        ViewGroup.LayoutParams params = webView.getLayoutParams();
        // This cast requires the WebView's parent to be a RelativeLayout. Any other layout params
        // throw ClassCastException.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) params;
        // These can be MATCH_PARENT or WRAP_CONTENT constants (negative numbers) rather than
        // pixels. Only the dimension recomputed below is measured.
        width = lp.width;
        height = lp.height;

        DeviceUtils.Orientation orientation = DeviceUtils.getDeviceOrientation();
        float pixelMargin;

        // Landscape replaces the height and portrait replaces the width. The other dimension keeps
        // the value from the layout params.
        if(orientation == DeviceUtils.Orientation.LANDSCAPE) {
            height = DeviceUtils.getScreenHeight();

            // Le restamos el alto de la ActionBar
            height -= DeviceUtils.getActionBarHeight();

            // Restamos los márgenes superior e inferior, ya expresados en píxeles
            pixelMargin = lp.topMargin + lp.bottomMargin;

            // The compound assignment truncates the float to int. For example, margins of
            // 8 + 8 px subtract 16 px.
            height -= pixelMargin;
        } else {
            // Ancho de pantalla menos los márgenes laterales, ya expresados en píxeles
            pixelMargin = lp.leftMargin + lp.rightMargin;
            // Example: screen width 1080, margins 48 + 48 px gives 1080 − 96 = 984.
            width = (int) (DeviceUtils.getScreenWidth() - pixelMargin);
        }

        String xml = "<size width=\""+ width +"\" height=\"" + height + "\" />";

        return xml;
    }

    /**
     * Método que realiza el proceso de XSLT a partir de los flujos de entrada resultantes
     * @param xmlBannerContext: XML que queremos transformar
     * @param xslURIFile: Flujo XSL con la información para realizar la transformación de la información XML
     * @return resultado de la transformación XSLT
     */

    private StringBuffer processXSLT(String xmlBannerContext, InputStream xslURIFile) {
        // Returns the transformed text, or null if the stylesheet or the transformation fails.
        // Transformer errors are logged, not thrown.
        StringBuffer result;
        result = null;

        Source xmlSource;
        Source xsltSource;

        try {
            // Creamos objetos Source a partir de los flujos de entrada para realizar la transformación
            xmlSource = new StreamSource(new StringReader(xmlBannerContext));
            // InputStreamReader decodes the XSL with the platform default charset.
            xsltSource = new StreamSource(new InputStreamReader(xslURIFile));

            // Obtenemos un objeto Transformer para el manejo de los flujos de transformación
            TransformerFactory transFact = TransformerFactory.newInstance();
            Transformer trans = transFact.newTransformer(xsltSource);
            if (trans != null) {
                // Establecemos un StringWriter para el resultado de la transformación
                StringWriter sw = new StringWriter();
                StreamResult sr = new StreamResult(sw);

                // Ejecutamos la transformación XSLT
                trans.transform(xmlSource, sr);

                // This is the writer's own backing buffer, returned without copying.
                result = sw.getBuffer();
            } else {
                LogUtils.wtf(LOG_TAG, "La llamada newTransformer() ha devuelto null");
            }
        } catch (TransformerConfigurationException e) {
            // Ha habido un error al configurar el objeto Transformer
            // Generalmente por recursos XSLT inválidos
            LogUtils.errorLog(LOG_TAG, "", e);
        } catch (TransformerFactoryConfigurationError e) {
            // Ha habido un error al obtener el objeto TransformerFactory
            LogUtils.errorLog(LOG_TAG, "", e);
        } catch (TransformerException e) {
            // Ha habido un error al transformar los recursos XML
            LogUtils.errorLog(LOG_TAG, "", e);
        }

        return result;
    }

}
