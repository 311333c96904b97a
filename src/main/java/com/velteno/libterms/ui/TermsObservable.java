package com.velteno.libterms.ui;

import java.util.Observable;

/* Observable for terms events the Activity needs to know about */
public final class TermsObservable extends Observable {
	
	public static enum Events {
		TERMS_DOWNLOAD_FINISHED
	}
	
	/* Flag to indicate whether the terms download was successful. */
	private boolean downloadSuccessful;
	
    // singleton instance
    private static TermsObservable instance = null;

    protected TermsObservable(){}

    public static synchronized TermsObservable getInstance()
    {
        if (instance == null) 
        {
            instance = new TermsObservable();
        }
        return instance;
    }

	public boolean downloadWasSuccessful() {
		return downloadSuccessful;
	}

	/**
	 * Must be set before notifyEvent(TERMS_DOWNLOAD_FINISHED), because observers read it during
	 * the notification. It keeps its value between events.
	 */
	public void setDownloadWasSuccessful(boolean downloadSuccessful) {
		this.downloadSuccessful = downloadSuccessful;
	}
	
    public void notifyEvent(Events arg) 
	{
		// notifyObservers does nothing unless setChanged is called first. The changed flag is
		// cleared after the observers run.
		setChanged();
		notifyObservers(arg);
	}
	
	public void removeAllObservers() {
		deleteObservers();
	}
}
