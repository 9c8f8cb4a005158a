/*
 * Builds push notifications from a message Bundle whose "p" extra holds a JSON payload, picking
 * PlainNotification or URLNotification from the payload's "t" index, and moves them across
 * Parcels. The Bundle constructor reads the payload fields and also parses the "v" string as a
 * second JSON object, which holds the force_sync and alert_view_title options and is kept in
 * jsonValues for subclasses. For parcelling, writeToParcel puts the type ordinal first, then the
 * shared fields, then the subclass fields through onWriteToParcel. The Parcel factory reads that
 * ordinal back to choose the subclass, whose constructor reads the rest in the same order.
 */
package com.galdaro.mas.android.library.v3.model.notification;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MASNotification implements Parcelable {

    public static final String LOGTAG = "MASNotification";

    /**
     * Payload "t" values map to these ordinals, so 0 is PLAIN and 1 is URL; reordering the
     * constants changes how both payloads and parcels are read.
     */
    public static enum TYPE {
        PLAIN,
        URL,
    }

    String message;
    TYPE type;
    String value;
    int priority;
    int senderId;
    boolean sound;
    /**
     * Set only by the Bundle constructor and never written to a Parcel, so an unparcelled
     * notification has it null.
     */
    JSONObject jsonValues;
    String alertTitle;
    int forceSync;

    /**
     * Fields absent from the payload fall back: message and value to "", senderId to -1 and type
     * to PLAIN, while sound and priority keep false and 0. An unparseable "p" string throws
     * JSONException to the caller.
     */
    protected MASNotification(Bundle extras) throws JSONException {

        JSONObject payload = new JSONObject(extras.getString("p"));

        if (extras.containsKey("message")) {
            message = extras.getString("message");
        } else {
            message = "";
        }
        if (payload.has("v")) {
            value = payload.getString("v");
        } else {
            value = "";
        }
        if (payload.has("n"))
            senderId = payload.getInt("n");
        else
            senderId = -1;

        // Sound is on only when the "s" value reads as the string "1".
        if (payload.has("s"))
            sound = payload.getString("s").equals("1");

        if (payload.has("r"))
            priority = payload.getInt("r");


        if (payload.has("t")) {
            int typeIndex = payload.getInt("t");
            // With two constants, "t":1 gives URL, while "t":2 or "t":-1 throws here instead of
            // indexing past the array.
            if (typeIndex < 0 || typeIndex >= TYPE.values().length) {
                throw new JSONException("Notification type " + typeIndex + " not recognized");
            }
            type = TYPE.values()[typeIndex];
        }else{
            type = TYPE.PLAIN;
        }

        // JSON Notification values
        try {
            // If "v" is not a JSON object, the catch sets forceSync to 0 and alertTitle to null,
            // and jsonValues stays null.
            jsonValues = new JSONObject(value);
            if (jsonValues.has("force_sync")) {
                forceSync = jsonValues.getInt("force_sync");
            }else{
                forceSync = 0;
            }
            if (jsonValues.has("alert_view_title")) {
                alertTitle = jsonValues.getString("alert_view_title");
            }else{
                alertTitle = null;
            }
        } catch (JSONException e) {
            forceSync = 0;
            alertTitle = null;
        }
    }

    protected MASNotification(Parcel in, int type) {
        readFromParcel(in, type);
    }

    public String getMessage() {
        return message;
    }

    public TYPE getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getSenderId() {
        return senderId;
    }

    public boolean isSound() {return sound;}

    public int getForceSync(){
        return forceSync;
    }

    public String getAlertTitle(){
        return alertTitle;
    }

    public abstract void performDefaultAction(Activity activity);

    public abstract void onReadFromParcel(Parcel in);

    public abstract void onWriteToParcel(Parcel out, int flags);

    /**
     * Returns null when "t" is out of range, or when even a PlainNotification cannot be built. Any
     * JSONException from reading the payload or from the chosen subclass constructor falls back to
     * a PlainNotification. For example, "t":1 with no "open_url" in "v" yields a plain
     * notification.
     */
    public static MASNotification createNewNotification(Bundle extras){
        try {
            MASNotification notification;
            try {
                JSONObject payload = new JSONObject(extras.getString("p"));
                if (payload.has("t")) {
                    int typeIndex = payload.getInt("t");
                    if (typeIndex < 0 || typeIndex >= TYPE.values().length) {
                        Log.e(LOGTAG, "Notification type + " + typeIndex + " not recognized");
                        return null;
                    }
                    TYPE type = TYPE.values()[typeIndex];
                    switch (type) {
                        case PLAIN:
                            notification = new PlainNotification(extras);
                            break;
                        case URL:
                            notification = new URLNotification(extras);
                            break;
                        default:
                            notification = null;
                            Log.e(LOGTAG, "Notification type + " + payload.getInt("t") + " not recognized");
                    }
                }else{
                    notification = new PlainNotification(extras);
                }
            }catch (JSONException e){
                notification = new PlainNotification(extras);
            }
            return notification;
        } catch (JSONException e) {
            // even the plain notification could not be built from the payload
            Log.e(LOGTAG, "Bad notification format, error parsing JSON from payload");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Expects the parcel to start with the type ordinal written by writeToParcel; the subclass
     * constructor then reads the remaining fields.
     */
    public static MASNotification createNewNotification(Parcel in) {
        int type = in.readInt();
        MASNotification notification;
        switch (TYPE.values()[type]) {
            case PLAIN:
                notification = new PlainNotification(in);
                break;
            case URL:
                notification = new URLNotification(in);
                break;
            default:
                notification = null;
                Log.e(LOGTAG, "Notification type + " + TYPE.values()[in.readInt()]+ " not recognized");
        }
        return notification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The caller has already read the type ordinal and passes it in. The reads below must stay in
     * the exact order that writeToParcel writes, with the subclass fields last. Priority is not
     * among them, so it is 0 after unparcelling.
     */
    protected void readFromParcel(Parcel in, int type) {
        this.type = TYPE.values()[type];
        message = in.readString();
        value = in.readString();
        senderId = in.readInt();
        sound = (in.readByte() != 0);
        forceSync = in.readInt();
        alertTitle = in.readString();
        onReadFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first so that createNewNotification(Parcel) can pick the subclass before any
        // other field is read.
        dest.writeInt(type.ordinal());
        dest.writeString(message);
        dest.writeString(value);
        dest.writeInt(senderId);
        dest.writeByte((byte) (sound ? 1:0));
        dest.writeInt(forceSync);
        dest.writeString(alertTitle);
        onWriteToParcel(dest, flags);
    }

    /**
     * Delegates to the factory so that reading from a Parcel yields the right subclass.
     */
    public static final Creator<MASNotification> CREATOR = new Creator<MASNotification>() {
        public MASNotification createFromParcel(Parcel in) {
            return createNewNotification(in);
        }

        public MASNotification[] newArray(int size) {
            return new MASNotification[size];
        }
    };

    public int getPriority() {
        return priority;
    }
}
