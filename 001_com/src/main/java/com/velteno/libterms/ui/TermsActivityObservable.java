package com.velteno.libterms.ui;

import java.util.Observable;

/**
 * Process-wide singleton that tells listeners the terms screen was accepted and with which age.
 */
public final class TermsActivityObservable extends Observable {

    private static TermsActivityObservable instance = null;
    /**
     * Keeps the last accepted age until it is overwritten. It is null before any acceptance.
     */
    private Integer ageOnAcceptance = null;

    protected TermsActivityObservable() {
    }

    public static enum Events {
        DIALOG_ACCEPT_WAS_PRESSED
    }

    public static synchronized TermsActivityObservable getInstance() {
        if (instance == null) instance = new TermsActivityObservable();
        return instance;
    }

    public Integer getAgeOnAcceptance() {
        return ageOnAcceptance;
    }

    public void setAgeOnAcceptance(final Integer ageOnAcceptance) {
        this.ageOnAcceptance = ageOnAcceptance;
    }

    public void notifyEvent(Events event) {
        // Without setChanged, notifyObservers would skip every observer.
        setChanged();
        notifyObservers(event);
    }

    public void removeAllObservers() {
        this.deleteObservers();
    }

}
