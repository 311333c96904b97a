package com.velteno.libterms.ui;

import java.util.Observable;

/**
 * Process-wide singleton announcing the end of a terms download to the open terms screen.
 */
public final class TermsObservable extends Observable {

    private static TermsObservable instance = null;
    private boolean downloadWasSuccessful;

    protected TermsObservable() {
    }

    public static enum Events {
        TERMS_DOWNLOAD_FINISHED
    }

    public static TermsObservable getInstance() {
        if (instance == null) instance = new TermsObservable();
        return instance;
    }

    public boolean downloadWasSuccessful() {
        return downloadWasSuccessful;
    }

    /**
     * Set this before notifyEvent, because observers read it inside the callback.
     */
    public void setDownloadWasSuccessful(final boolean downloadWasSuccessful) {
        this.downloadWasSuccessful = downloadWasSuccessful;
    }

    public void notifyEvent(Events event) {
        setChanged();
        notifyObservers(event);
    }

    public void removeAllObservers() {
        this.deleteObservers();
    }

}
