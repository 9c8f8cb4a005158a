/*
 * Base for the payload inside a metric event's <eventdata> element. Each subclass fills the shared
 * content buffer in its own toString and then calls this class's toString to wrap it, so the
 * buffer is rebuilt on every call. The static fromJSON picks a subclass parser from the event
 * type, and each subclass supplies its own toJSON and clone.
 */
package com.galdaro.visor.metric.xml.eventdata;

import com.galdaro.visor.metric.xml.AbstractEvent;
import com.galdaro.visor.metric.xml.MetricEvent;

/**
 * Descripción: Representa un <eventdata> en el xml de metricas.\n
 */

public abstract class EventData extends AbstractEvent implements Cloneable {

    /**
     * Set by subclasses just before they delegate to toString; while it is null the element is
     * rendered empty.
     */
    protected StringBuffer content;

    private StringBuffer getContentValue() {
        return (content != null ? content : new StringBuffer(""));
    }

    public abstract Object clone() throws CloneNotSupportedException;

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("<eventdata>").append(getContentValue()).append("</eventdata>");
        return sb.toString();
    }

    /*-- FROM JSON --*/
    public static EventData fromJSON(MetricEvent.EventType t, String jsondata) {
        EventData e = null;
        // Event types with no case here leave e as null. ISSUEDOWNLOAD, ISSUEDOWNLOADEND,
        // VISITKIOSKEND and KIOSKINTERACTION share one parser, as do PAGELINK, ARTLINK, HOTSPOT
        // and STRIP, and audio and video both use EventDataPlay.
        switch (t) {
            case APPLAUNCH:
                e = EventDataAppLaunch.fromJSON(jsondata);
                break;
            case AUDIOPLAY:
                e = EventDataPlay.fromJSON(jsondata);
                break;
            case ISSUEDOWNLOAD:
            case ISSUEDOWNLOADEND:
            case VISITKIOSKEND:
            case KIOSKINTERACTION:
               e = EventDataWhat.fromJSON(jsondata);
               break; 
            case SLIDESHOW:
                e = EventDataSlide.fromJSON(jsondata);
                
                break;
            case VIDEOPLAY:
                e = EventDataPlay.fromJSON(jsondata);
                break;
            case VISITURL:
                e = EventDataWebLink.fromJSON(jsondata);
                // A visited URL is first read as a web link; only when that parser returns null is
                // the same JSON tried as an htmwidget payload.
                if (e == null)
                    e = EventDataHtmwidget.fromJSON(jsondata);
                break;
            case LAYER:
                e = EventDataLayer.fromJSON(jsondata);
                break;
            case PAGELINK:
            case ARTLINK:
            case HOTSPOT:
            case STRIP:
                e = EventDataID.fromJSON(jsondata);
                break;
            case VIEW360:
                e = EventDataView360.fromJSON(jsondata);
                break;
        }

        return e;
    }

    public abstract Object toJSON();

}
