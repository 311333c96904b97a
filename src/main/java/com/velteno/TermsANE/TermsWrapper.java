package com.velteno.TermsANE;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.velteno.libterms.Terms;
import com.velteno.libterms.TermsFactory;
import com.velteno.libterms.TermsListener;
import com.velteno.libterms.TermsUIConfig;

/**
 * Bridges AS3 calls to the Terms library and relays its listener callbacks back to AS3 as status
 * events.
 */
public class TermsWrapper implements TermsListener
{
	/** Defines the name of our LOG */
	private static final String LOG_TAG = "TermsWrapper";

	// Events that will be sent through via the freContext
	private static final String EVENT_STATUS = "status";
	/**
	 * These strings become the code of the status event AS3 receives, so the AS3 side must compare
	 * against the same values.
	 */
	private static final String EVENT_CRITERIA_MET = "criteriaMet";
	private static final String EVENT_CRITERIA_NOT_MET = "criteriaNotMet";
	private static final String EVENT_DIALOG_PENDING_DISPLAY = "pendingDialogDisplay";
	private static final String EVENT_COUNTRY_IS_REAL_NAME_SENSITIVE = "countryIsRealNameSensitive";


	/** Main activity of our Application */
	private final Activity mActivity;

	/** Context used to dispatch status events */
	private final FREContext freContext;

	/// Settings - can be overridden by Actionscript
	private boolean preCOPPA = false;
	private boolean useCustomSkin = false;
	private Terms.TermsComplianceLevel complianceLevel;
	private String resourcePackageName = null;
	
	private Terms terms;
	private TermsUIConfig termsConfig;
	
	/**
	 * Constructor used for initialising our wrapper.
	 * @param ctx FREContext - reference to the native context the terms session are restricted to
	 */
	public TermsWrapper(Activity currentActivity, FREContext ctx)
	{
		Log.i(LOG_TAG,"Constructor called with currentActivity = "+currentActivity);
		mActivity = currentActivity;
		freContext = ctx;
	}

	/**
	 * Method called from AS3 to initialise a terms session
	 * @param preCOPPA boolean defaulted to false
	 * @param useCustomSkin boolean defaulted to false
	 * @param complianceLevel int index into Terms.TermsComplianceLevel
	 * @param resourcePackageName String default null
	 */
	public void initialiseTermsSessionOnUIThread( boolean preCOPPA, boolean useCustomSkin, int complianceLevel, String resourcePackageName )
	{
		Log.d(LOG_TAG,"initialiseTermsSessionOnUIThread");
		this.preCOPPA = preCOPPA;
		this.useCustomSkin = useCustomSkin;
		// complianceLevel must be a valid ordinal, from zero to one less than the enum size.
		// Otherwise this throws on the calling thread and nothing is posted, though preCOPPA and
		// useCustomSkin are already stored.
		this.complianceLevel = Terms.TermsComplianceLevel.values()[ complianceLevel ];
		this.resourcePackageName = resourcePackageName;
		// Settings are stored before posting so that the UI-thread run reads them. A successful
		// call replaces any previous session.
		mActivity.runOnUiThread(new Runnable(){ public void run(){ initialiseTermsSession(); } });
	}
	
	/**
	 * Called from AS3 to close a terms session
	 */
	public void closeTermsSessionOnUIThread()
	{
		Log.d(LOG_TAG,"closeTermsSessionOnUIThread");
		mActivity.runOnUiThread(new Runnable(){ public void run(){ closeTermsSession(); } });
	}
	
	/**
	 * Called from AS3 to show the terms UI
	 */
	public void showTermsUIOnUIThread()
	{
		Log.d(LOG_TAG,"showTermsUIOnUIThread");
		mActivity.runOnUiThread(new Runnable(){ public void run(){ showTermsUI(); } });
	}
	
	//
	// Private sync methods
	//
	private void initialiseTermsSession()
	{
		try
		{
			Log.d(LOG_TAG,"initialiseTermsSession");
			if( useCustomSkin )
			{
			}
			
			// This object is the listener, so the library's callbacks arrive in the methods below.
			// If this throws, terms keeps its previous value.
			terms = TermsFactory.getInstance( mActivity, this, preCOPPA, complianceLevel, termsConfig, resourcePackageName );
		}
		catch (Throwable e)
		{
			Log.e(LOG_TAG,"Failed to initialise Terms session: "+e);
		}
	}
	
	private void closeTermsSession()
	{
		try
		{
			Log.d(LOG_TAG,"closeTermsSession");
			// Only drops the reference; afterwards the url and text getters return null.
			terms = null;
		}
		catch (Throwable e)
		{
			Log.e(LOG_TAG,"Failed to close terms session: "+e);
		}
	}
	
	private void showTermsUI()
	{
		try
		{
			Log.d(LOG_TAG,"showTermsUI");
			Intent intent = terms.intentForTermsDialogActivity();
			// With a null intent no activity is started.
			if( intent != null )
			{
				Log.d(LOG_TAG,"Starting Terms activity intent");
				mActivity.startActivity( intent );
			}
		}
		catch (Throwable e)
		{
			Log.e(LOG_TAG,"Failed to get intent for terms Activity - is this set in the manifest? "+e);
		}
	}
	
	//
	// Public methods
	//
	
	public String urlForEULA()
	{
		String returnString = null;
		// Without a session this returns null rather than asking the library.
		if( terms != null )
		{
			Intent intent = terms.intentForEndUserLicenseAgreement();
			returnString = intent.getDataString();
		}
		return returnString;
	}
	
	public String urlForTOS()
	{
		String returnString = null;
		if( terms != null )
		{
			Intent intent = terms.intentForTermsOfService();
			returnString = intent.getDataString();
		}
		return returnString;
	}
	
	public String urlForPrivacyPolicy()
	{
		String returnString = null;
		if( terms != null )
		{
			Intent intent = terms.intentForPrivacyPolicy();
			returnString = intent.getDataString();
		}
		return returnString;
	}
	
	public String textForEULAButton()
	{
		// Null until a session exists, and again after it is closed.
		return( terms != null ? terms.textForEndUserLicenseAgreementButton() : null );
	}
	
	public String textForTOSButton()
	{
		return( terms != null ? terms.textForTermsOfServiceButton() : null );
	}
	
	public String textForPrivacyPolicyButton()
	{
		return( terms != null ? terms.textForPrivacyPolicyButton() : null );
	}
	
	//
	// Terms Callback methods
	//

	@Override
	public void ageVerificationCriteriaMet()
	{
		Log.i(LOG_TAG,"ageVerificationCriteriaMet");
		sendMessageViaANE(EVENT_CRITERIA_MET);
	}
	
	@Override
	public void ageVerificationCriteriaNotMet()
	{
		Log.i(LOG_TAG,"ageVerificationCriteriaNotMet");
		sendMessageViaANE(EVENT_CRITERIA_NOT_MET);
	}
	
	@Override
	public void ageVerificationPendingDialogDisplay()
	{
		Log.i(LOG_TAG,"ageVerificationPendingDialogDisplay");
		sendMessageViaANE(EVENT_DIALOG_PENDING_DISPLAY);
	}
	
	@Override
	public void countryIsRealNameSensitive()
	{
		Log.i(LOG_TAG,"countryIsRealNameSensitive");
		sendMessageViaANE(EVENT_COUNTRY_IS_REAL_NAME_SENSITIVE);
	}

	/**
	 * Helper method used for sending messages through the freContext
	 * @param message String the message (e.g. EVENT_CRITERIA_MET ) to send
	 */
	private void sendMessageViaANE( String message )
	{
		try
		{
			Log.d(LOG_TAG,"Dispatching event: "+message);
			// The event name goes as the code and "status" as the level. Dispatch is asynchronous,
			// so this returns without waiting for AS3.
			freContext.dispatchStatusEventAsync(message, EVENT_STATUS );
		}
		catch (Throwable e)
		{
			Log.e(LOG_TAG,"Error dispatching event "+message+": "+e);
		}
	}
}
