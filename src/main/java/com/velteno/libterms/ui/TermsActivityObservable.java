/*
 * Holds one process-wide observable that broadcasts terms-activity events to registered observers,
 * plus the age recorded at acceptance, which stays null until set.
 */
package com.velteno.libterms.ui;

import java.util.Observable;

/* Observable for events raised by the terms Activity */
public final class TermsActivityObservable extends Observable 
{
	public static enum Events {
		DIALOG_ACCEPT_WAS_PRESSED
	}
	
	private Integer ageOnAcceptance = null;
	
    // singleton instance
    private static TermsActivityObservable instance = null;

    protected TermsActivityObservable(){}

    public static synchronized TermsActivityObservable getInstance()
    {
        if (instance == null) 
        {
            instance = new TermsActivityObservable();
        }
        return instance;
    }

	public Integer getAgeOnAcceptance() {
		return ageOnAcceptance;
	}

	public void setAgeOnAcceptance(Integer ageOnAcceptance) {
		this.ageOnAcceptance = ageOnAcceptance;
	}

    public void notifyEvent(Events arg) 
	{
		// Without setChanged, notifyObservers would skip every observer.
		setChanged();
		notifyObservers(arg);
	}
	
	public void removeAllObservers()
	{
		deleteObservers();
	}
}
