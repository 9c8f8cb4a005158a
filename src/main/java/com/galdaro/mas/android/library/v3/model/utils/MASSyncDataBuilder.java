/*
 * Collects sync-event data through chained calls and serialises it to a compact JSON string.
 * Channels and sections are kept separately: addChannel decides which channels appear and in what
 * order, and addSection records section names per channel with their entry counts. build formats
 * the date as yyyyMMdd, writes the manual flag as 1 or 0, and nests each channel's sections as an
 * array of one-key objects, for example {"c":{"c1":[{"news":3}]}}.
 */
package com.galdaro.mas.android.library.v3.model.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MASSyncDataBuilder {

    private static final String DATEFORMAT = "yyyyMMdd";

    String idSys;
    ArrayList<String> channels = new ArrayList<String>();
    HashMap<String, ArrayList<String>> channelSections = new HashMap<String, ArrayList<String>>();
    /**
     * Counts are keyed by section name alone, so the same name under two channels shares one
     * count, the last one added.
     */
    HashMap<String, Integer> sectionsUpdatedItems = new HashMap<String, Integer>();
    long syncDate;
    boolean isManualSync;

    public MASSyncDataBuilder(long syncDate, boolean isManualSync) {
        this.syncDate = syncDate;
        this.isManualSync = isManualSync;
    }

    /**
     * Uses the current time as the sync date.
     */
    public MASSyncDataBuilder(boolean isManualSync) {
        this.syncDate = System.currentTimeMillis();
        this.isManualSync = isManualSync;
    }

    public MASSyncDataBuilder addChannel(String channelId) {
        channels.add(channelId);
        return this;
    }

    public MASSyncDataBuilder withIdSys(String idSys) {
        this.idSys = idSys;
        return this;
    }

    /**
     * Sections added for a channel that was never passed to addChannel are stored but left out of
     * build's output.
     */
    public MASSyncDataBuilder addSection(String channelId, String sectionName, int numEntries) {

        ArrayList<String> sections;
        if (channelSections.containsKey(channelId)) {
           sections= channelSections.get(channelId);
        } else {
            sections = new ArrayList<String>();
            channelSections.put(channelId, sections);
        }
        sections.add(sectionName);
        sectionsUpdatedItems.put(sectionName, numEntries);
        return this;
    }

    /**
     * checkData runs before any JSON is written, so an empty idSys throws IllegalStateException
     * instead of returning output. A JSONException is only printed, and the object built so far is
     * returned.
     */
    public String build() {

        JSONObject obj = new JSONObject();

        checkData();

        try {
            SimpleDateFormat format = new SimpleDateFormat(DATEFORMAT, Locale.US);
            // The long is taken as epoch milliseconds and formatted in the device's default time
            // zone.
            String formattedDate = format.format(syncDate);
            obj.put("f", formattedDate);
            obj.put("s", isManualSync ? 1 : 0);
            obj.put("is", idSys);

            JSONObject channelsJSONObject = new JSONObject();
            for (String channelId : channels) {
                JSONArray sectionJSONArray = new JSONArray();
                ArrayList<String> channelSectios = channelSections.get(channelId);
                for (String sectionName : channelSectios) {
                    JSONObject sectionJSONObject = new JSONObject();
                    sectionJSONObject.put(sectionName, sectionsUpdatedItems.get(sectionName));
                    sectionJSONArray.put(sectionJSONObject);
                }
                channelsJSONObject.put(channelId, sectionJSONArray);
            }

            obj.put("c", channelsJSONObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();

    }

    public void checkData() {

        if (idSys.isEmpty() ) {
            throw new IllegalStateException("El idSys en evento Synchronize no puede ser vacío");
        }
    }

}
