/*
 * Notification that opens a URL read from the payload's nested "v" JSON, either in
 * MASWebViewActivity or in an external browser, depending on the mode.
 */
package com.galdaro.mas.android.library.v3.model.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.galdaro.mas.android.library.v3.ui.activity.MASWebViewActivity;

import org.json.JSONException;

public class URLNotification extends MASNotification {

    /**
     * The open_url_mode values are these ordinals: 0 is FULL_SCREEN, 1 is BANNER and 2 is
     * EXTERNAL_BROWSER.
     */
    public static enum MODE {
        FULL_SCREEN,
        BANNER,
        EXTERNAL_BROWSER,
    }

    String url;
    MODE mode;

    /**
     * Requires "open_url" and "open_url_mode" in the nested JSON. A missing key, or a mode outside
     * 0 to 2, throws JSONException, which makes the factory fall back to a plain notification. The
     * URL is percent-decoded with Uri.decode.
     */
    protected URLNotification(Bundle extras) throws JSONException {
        super(extras);

        this.url = Uri.decode(jsonValues.getString("open_url"));
        int modeIndex = jsonValues.getInt("open_url_mode");
        if (modeIndex < 0 || modeIndex >= MODE.values().length) {
            throw new JSONException("URL notification mode " + modeIndex + " not recognized");
        }
        this.mode = MODE.values()[modeIndex];
    }

    /**
     * Passes its own type ordinal because the factory has already read it from the parcel.
     */
    protected URLNotification(Parcel in) {
        super(in, MASNotification.TYPE.URL.ordinal());
    }

    @Override
    public void performDefaultAction(Activity activity) {
        activity.startActivity(getActionIntent(activity));
    }

    @Override
    public void onReadFromParcel(Parcel in) {
        // Reads in the same order that onWriteToParcel writes: the URL, then the mode ordinal.
        this.url = in.readString();
        this.mode = MODE.values()[in.readInt()];
    }

    @Override
    public void onWriteToParcel(Parcel out, int flags) {
        out.writeString(url);
        out.writeInt(mode.ordinal());
    }

    /**
     * BANNER opens in the web view like FULL_SCREEN; EXTERNAL_BROWSER in the browser.
     */
    public Intent getActionIntent(Context context) {
        Intent intent;
        switch (mode) {
            case BANNER:
            case FULL_SCREEN:
                intent = new Intent(context, MASWebViewActivity.class);
                intent.putExtra("web_url", url);
                break;
            case EXTERNAL_BROWSER:
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                break;
            default:
                throw new IllegalArgumentException("Modo de notificación URL desconocido");
        }

        return intent;
    }

    public MODE getMode() {
        return mode;
    }

    public String getUrl() {
        return url;
    }

}
