package com.galdaro.visor.views.observers;

/**
 * Both handlers default to no-ops, so subclasses override only the events they care about.
 */
public abstract class PDFPageObserver {

    /**
     * Event handler for notify when is needed to restart the pdf
     */
    public void onRestart(){ ; }

    /**
     * Event handler for notify when autoplay is starting
     */
    public void onAutoplay(){ ; }

}
