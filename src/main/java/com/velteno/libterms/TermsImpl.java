/*
 * Runs the terms-and-age compliance flow for one host activity and reports the outcome to a weakly
 * held listener. Construction validates its inputs and reconciles the stored state with the
 * requested compliance level. It then starts a config download if the stored config is absent or
 * too old, and decides whether the terms/age dialog must be shown. It then either tells the
 * listener that verification is pending or reports whether the age criteria are met. Later results
 * arrive through termsDownloaded/termsDownloadFailed from the download controller and through
 * update() when the dialog's accept is pressed. All persistent state lives in SharedData, which is
 * loaded, changed and saved around each step.
 */
package com.velteno.libterms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.velteno.libterms.config.VeltenoSharedDataHandler;
import com.velteno.libterms.config.ServerConfig;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.http.TermsConfigurationDownloadController;
import com.velteno.libterms.http.TermsConfigurationDownloadControllerAsyncImpl;
import com.velteno.libterms.http.TermsConfigurationRequestParameters;
import com.velteno.libterms.legal.RealNameSensitivity;
import com.velteno.libterms.legal.RealNameSensitivityImpl;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.ui.TermsActivity;
import com.velteno.libterms.ui.TermsActivityObservable;
import com.velteno.libterms.ui.TermsObservable;
import com.velteno.libterms.ui.TermsTextIntentProvider;
import com.velteno.libterms.utils.TermsLog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

/**
 * @hide
 */
public final class TermsImpl implements Terms, TermsConfigurationDownloadController.TermsConfigControllerListener, Observer {
	/**
	 * Stored config older than this is refreshed: 14 days is 1,209,600,000 ms.
	 */
	private static final long configStaleMillis = TimeUnit.DAYS.toMillis(14);

	/**
	 * Optional; when null, the dialog intent is built without the uiConfig extra.
	 */
	private TermsUIConfig uiConfig;
	/**
	 * Null unless injected; refreshTermsConfigIfStale creates the async controller only when a
	 * download is actually needed.
	 */
	private TermsConfigurationDownloadController downloadController;
	private final Activity activity;

	private boolean preCoppa = false;
	/**
	 * Latches after the first age result, so the listener hears met or not met at most once per
	 * instance.
	 */
	private boolean complianceHandled = false;
	/**
	 * Latches after the first pending callback, so repeated checks after a download don't notify
	 * the listener again.
	 */
	private boolean ageVerificationPendingNotified = false;
	private Terms.TermsComplianceLevel complianceLevel;

    private RealNameSensitivity realNameSensitivity;
	private SharedData sharedData;
	private VeltenoSharedDataHandler sharedDataHandler;
	/**
	 * Weak so this object does not keep the listener alive; every notify method checks for a
	 * cleared reference and then does nothing.
	 */
	private final WeakReference<TermsListener> listenerRef;

	/**
	 * Convenience constructor that builds the shared data handler from the activity; the
	 * constructor it calls does all validation.
	 */
	TermsImpl(Activity containingActivity, TermsListener listener, TermsConfigurationDownloadController configController, SharedData sharedData, boolean isPreCoppa,
              final TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig, String resourcePackageName) {
        this(containingActivity, listener, configController, sharedData,
                isPreCoppa, complianceLevel, uiConfig, resourcePackageName, new VeltenoSharedDataHandler(containingActivity));
	}

    /**
     * The compliance level must be non-null, because the log line below calls name() on it before
     * any check runs.
     */
    TermsImpl(Activity containingActivity, TermsListener listener, TermsConfigurationDownloadController configController, SharedData sharedData, boolean isPreCoppa,
              final TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig, String resourcePackageName, VeltenoSharedDataHandler sharedDataHandler) {
		TermsLog.d("Terms", "Terms constructing [listener " + listener + "][configController " + configController + "][preCoppa " + isPreCoppa + "][resPkg " + resourcePackageName + "][cmpLvl " + complianceLevel.name() + "]");
		if (listener == null) {
			throw new IllegalArgumentException("TermsListener must be set on construction of Terms");
		}	
		if (containingActivity == null) {
			throw new IllegalArgumentException("No activity");
		}
        if (sharedDataHandler == null) {
            throw new IllegalArgumentException("VeltenoSharedDataHandler must be set on construction of Terms");
        }
		// This level is rejected up front, so the FULLY_COMPLIANT branches further down only come
		// into play if stored state from elsewhere carries it.
		if (Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT == complianceLevel) {
			throw new UnsupportedOperationException("Fully Compliant compliance level is no longer supported." +
					" Please change the compliance level to Fully Compliant Child Safe or Adult Content");
		}
        this.uiConfig = uiConfig;
        this.realNameSensitivity = new RealNameSensitivityImpl();

        // Registers on a process-wide observable, so every live instance receives each accept
        // event from the dialog activity.
        TermsActivityObservable.getInstance().addObserver(this);

		this.listenerRef = new WeakReference<TermsListener>(listener);

        this.activity = containingActivity;
        this.downloadController = configController;
        this.preCoppa = isPreCoppa;
        this.complianceLevel = complianceLevel;

        this.sharedData = sharedData;
        // A null SharedData is replaced with one bound to the activity; the public constructor
        // always takes this path.
        if (this.sharedData == null) {
            this.sharedData = new SharedData(containingActivity);
        }
        // Reload, set and save so that the resource package is persisted before any lookup or
        // intent uses it.
        this.sharedData.loadStoredConfig();
        this.sharedData.setResourcePackageName(resourcePackageName);
        this.sharedData.saveStoredConfig();

        this.sharedDataHandler = sharedDataHandler;

		//  Do these calls in the correct order!
		handleComplianceLevelChange(this.sharedData, complianceLevel);
		// Runs after the compliance-change check, because that check may have just nulled the
		// last-checked date and config that this staleness test reads.
		refreshTermsConfigIfStale(this.sharedData);
		// Runs after the refresh so that, if an injected controller calls back synchronously, the
		// config it stored is already visible; with the async controller this pass sees only the
		// stored config.
		populateDialogLogic(this.sharedData);

		// If no dialog is needed, the age compliance is stored now. Otherwise it is stored when
		// the user presses accept, in update(), or after a download that needs no dialog.
		if (!isAgeVerificationDeferred()
				&& !isDialogRequiredToBeDisplayed()) {
			//  Update the user age compliance immediately if the dialog is not required
			updateUserAgeCompliance();
		}

		// Sends exactly one of three outcomes: nothing yet (deferred), pending, or the age result.
		informListenerIfDialogRequired();

	    TermsLog.publicAPI("Terms", "*** [TermsSDK] v3.2 build 526 (release) ***");
	}

	/**
	 * Public entry point; passing null controller and data means the async download controller and
	 * a fresh SharedData are used.
	 */
	public TermsImpl(Activity containingActivity, TermsListener listener, boolean isPreCoppa, final TermsComplianceLevel complianceLevel, TermsUIConfig uiConfig, String resourcePackageName) {
        this(containingActivity, listener, null, null, isPreCoppa, complianceLevel, uiConfig, resourcePackageName);
	}

	@Override
	public void finalize() throws Throwable {
		// Unregisters from the shared observable so the singleton stops calling update() on this
		// instance.
		TermsActivityObservable.getInstance().deleteObserver(this);
		super.finalize();
	}
	
	@Override
	public Intent intentForTermsDialogActivity() {
		// NEW_TASK and REORDER_TO_FRONT let the caller start the dialog, bringing an existing
		// TermsActivity forward instead of stacking a second one.
		Intent intent = new Intent(activity, TermsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (null != uiConfig)
            intent.putIntegerArrayListExtra("uiConfig", uiConfig.uiConfigAsArrayList());
		return intent;
	}
	
	@Override
	public Intent intentForTermsOfService() {
		// A new provider is built on each call from the latest stored config, so the document
		// intents follow the most recent successful download.
		TermsTextIntentProvider intentProvider = new TermsTextIntentProvider(sharedData.getLastTermsConfig(), activity, sharedData.getResourcePackageNameOrDefault());
		return intentProvider.intentForTermsOfService();
	}

	@Override
	public Intent intentForPrivacyPolicy() {
		TermsTextIntentProvider intentProvider = new TermsTextIntentProvider(sharedData.getLastTermsConfig(), activity, sharedData.getResourcePackageNameOrDefault());
		return intentProvider.intentForPrivacyPolicy();
	}

	@Override
	public Intent intentForEndUserLicenseAgreement() {
		TermsTextIntentProvider intentProvider = new TermsTextIntentProvider(sharedData.getLastTermsConfig(), activity, sharedData.getResourcePackageNameOrDefault());
		return intentProvider.intentForEndUserLicenseAgreement();
	}

	@Override
	public String textForTermsOfServiceButton() {
		// May return null when the resource is not defined in the configured package.
		return lookupString("termsButton");
	}

	@Override
	public String textForPrivacyPolicyButton() {
		return lookupString("privacyPolicyButton");
	}

	@Override
	public String textForEndUserLicenseAgreementButton() {
		return lookupString("eulaButton");
	}

	/**
	 * The resource package comes from SharedData, so labels can be supplied by another package
	 * than the library's own.
	 */
	private String lookupString(String keySuffix) {
		String retVal = null;

		//  Resources are looked up through the application context, not the activity
		Context safeContext = activity.getApplicationContext();
		if (null != safeContext) {
			String resourcePackageName = sharedData.getResourcePackageNameOrDefault();
			// Keys are looked up as "velteno_" plus the suffix in the configured resource
			// package. getIdentifier returns 0 when the key is missing, and then null is returned.
			int resID = safeContext.getResources().getIdentifier(
			        "velteno_" + keySuffix, "string", resourcePackageName);
			if (0 != resID) { //  if it is not found, the string returned will be null
				retVal = activity.getApplicationContext().getString(resID);
			}
		}

		return retVal;
	}

    /**
     * Checked in this order: a deferred pre-COPPA game gets no callback until a config arrives,
     * otherwise a needed dialog reports pending, otherwise the final age result is sent.
     */
    private void informListenerIfDialogRequired() {
	    if (isAgeVerificationDeferred()) {
		    TermsLog.d("Terms",
				    "informListenerIfDialogRequired - preCOPPA age gated game without download - not doing anything yet");
	    } else if (isDialogRequiredToBeDisplayed()) {
			notifyAgeVerificationPending();
	    } else {
			handleComplianceLevel();
		}
    }

	/**
	 * True only for pre-COPPA age-gated or age-sensitive games that have never stored a config, so
	 * there is no server age yet to judge by; termsDownloaded ends the deferral once a config is
	 * stored.
	 */
	private boolean isAgeVerificationDeferred() {
		return preCoppa
				&& (complianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED
				|| complianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE)
				&& sharedData.getLastTermsConfig() == null;
	}

	/**
	 * Suppressed once a result has been delivered, so a later download cannot move the listener
	 * back to pending.
	 */
	private void notifyAgeVerificationPending() {
		if (!ageVerificationPendingNotified && !complianceHandled) {
			ageVerificationPendingNotified = true;
			final TermsListener listener = listenerRef.get();
			if (null != listener) {
				listener.ageVerificationPendingDialogDisplay();
			}
		}
	}

	/**
	 * Age-sensitive is the only level whose result depends on the stored age; the other supported
	 * levels always report met.
	 */
	private void handleComplianceLevel() {
		if (complianceHandled) return;
		complianceHandled = true;

		switch (complianceLevel) {
			case TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE:
				if (hasUserMetAgeRequirement()) {
					notifyAgeVerificationCriteriaMet();
				} else {
					notifyAgeVerificationCriteriaNotMet();
				}
				break;

			case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT:
				throw new UnsupportedOperationException("Fully Compliant compliance level is no longer supported." +
						" Please change the compliance level to Fully Compliant Child Safe or Adult Content");

			case TERMS_COMPLIANCE_LEVEL_AGE_GATED:
			case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT:
			case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT:
				notifyAgeVerificationCriteriaMet();
				break;

			default:
				throw new IllegalStateException("Unsupported compliance level");
		}
	}

	private void notifyAgeVerificationCriteriaMet() {
		final TermsListener listener = listenerRef.get();
		if (null != listener) {
			listener.ageVerificationCriteriaMet();
		}
	}

	private void notifyAgeVerificationCriteriaNotMet() {
		final TermsListener listener = listenerRef.get();
		if (null != listener) {
			listener.ageVerificationCriteriaNotMet();
		}
	}

	/**
	 * Falls back to the global minimum when no config or no server age exists; a server value of 0
	 * makes any stored age pass.
	 */
	private int getRequiredAge() {
		int ageRequired = ServerConfig.GLOBAL_MINIMUM_AGE;

		TermsConfig currentConfig = sharedData.getLastTermsConfig();
		if (currentConfig != null && currentConfig.getAgeRequired() != null) {
			ageRequired = currentConfig.getAgeRequired();
		}
		return ageRequired;
	}

	/**
	 * Starts the download with this instance as callback listener; the result arrives via
	 * termsDownloaded or termsDownloadFailed.
	 */
	private void refreshTermsConfigIfStale(SharedData data) {
		Long millisSinceLastCheck = data.getMillisSinceLastCheckedDate();
		// Example: a last check 15 days ago gives 1,296,000,000 ms, which is more than
		// 1,209,600,000, so a download starts; -1 also forces one.
		if (millisSinceLastCheck == -1 || millisSinceLastCheck > configStaleMillis) {
			TermsLog.d("Terms", "Starting TermsConfigurationDownloadController...");
			if (this.downloadController == null) {
				downloadController = createDownloadController();
			}

			String serverURL = getTermsServerUrl();
			TermsLog.d("Terms", "Using Server URL: " + serverURL);
			// The request carries the same SharedData, pre-COPPA flag and compliance level that
			// drive the dialog logic.
			final TermsConfigurationRequestParameters params = new TermsConfigurationRequestParameters(activity, sharedData, serverURL, preCoppa, complianceLevel);

			downloadController.downloadTermsConfiguration(params, this);
		} else {
			TermsLog.d("Terms", "TermsConfig is up-to-date");
		}
	}

	private TermsConfigurationDownloadController createDownloadController() {
		return new TermsConfigurationDownloadControllerAsyncImpl(activity);
	}

	/**
	 * A system property, when set, wins over the built-in address.
	 */
	private String getTermsServerUrl() {
		// A run can point the library at another server with this setting.
		String configuredUrl = System.getProperty("velteno.termsServerUrl");
		if (null != configuredUrl) {
			return configuredUrl;
		}
		String url;
		try {
			url = URLDecoder.decode("https%3A%2F%2Fterms.example", "UTF-8");
			// This throw is not caught here, so an empty decoded address aborts construction.
			if (null == url || 0 == url.length()) {
				throw new IllegalArgumentException("Could not parse the terms configuration url");
			}
		} catch (UnsupportedEncodingException e) {
			TermsLog.e("Terms", "Unsupported encoding" + e);
			url = "https://terms.example";
		}
		return url;
	}

	/**
	 * The main logic that determines what the Terms SDK does controlled by the SharedData
	 */
	private void populateDialogLogic(SharedData data) {
		// The pre-COPPA/compliance table below sets three flags: terms acceptance, age gate, and
		// whether an under-age user may pass.
		boolean ageGate = false;
		boolean requiresAccept = false;
		boolean canPassUnderAge = false;

		// Pre-COPPA defaults turn off both the gate and acceptance; only age-sensitive allows
		// under-age users through.
		if (preCoppa
				&& (complianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT
				|| complianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT
				|| complianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT)) {
			TermsLog.d("Terms", "Dialog logic: pre-coppa & fully compliant - tau");
			ageGate = false;
			requiresAccept = false;
			canPassUnderAge = false;
		} else if (preCoppa && complianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE) {
			TermsLog.d("Terms", "Dialog logic: pre-coppa & age sensitive - taU");
			ageGate = false;
			requiresAccept = false;
			canPassUnderAge = true;
		} else if (preCoppa && complianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED) {
			TermsLog.d("Terms", "Dialog logic: pre-coppa & age gated - tau");
			ageGate = false;
			requiresAccept = false;
			canPassUnderAge = false;
		} else if (!preCoppa
				&& (complianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT
				|| complianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT
				|| complianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT)) {
			TermsLog.d("Terms", "Dialog logic: post-coppa & fully compliant - TaU");
			ageGate = false;
			requiresAccept = true;
			canPassUnderAge = true;
		} else if (!preCoppa
				&& complianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE) {
			TermsLog.d("Terms", "Dialog logic: post-coppa & age sensitive - TAU");
			ageGate = true;
			requiresAccept = true;
			canPassUnderAge = true;
		} else if (!preCoppa
				&& complianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED) {
			TermsLog.d("Terms", "Dialog logic: post-coppa & age gated - TAu");
			ageGate = true;
			requiresAccept = true;
			canPassUnderAge = false;
		}

		// Server values override the table both ways. Example: post-COPPA age-sensitive starts
		// with gate and accept on; ageRequired 0 with requiresTermsAccept false turns both off,
		// and the dialog is then skipped. Pre-COPPA age-gated with ageRequired 13 turns the gate
		// on.
		TermsConfig latestTermsConfig = data.getLastTermsConfig();
		if (null != latestTermsConfig) {
			if (latestTermsConfig.getAgeRequired() != null
					&& latestTermsConfig.getAgeRequired() == 0
					&& ageGate) {
				ageGate = false;
				TermsLog.w("Terms", "Dialog logic: Server override - disabled age gate");
			}
			if (latestTermsConfig.getRequiresTermsAccept() != null
					&& !latestTermsConfig.getRequiresTermsAccept()
					&& requiresAccept) {
				requiresAccept = false;
				TermsLog.w("Terms", "Dialog logic: Server override - disabled terms acceptance");
			}
			if (latestTermsConfig.getAgeRequired() != null
					&& latestTermsConfig.getAgeRequired() > 0
					&& !ageGate) {
				ageGate = true;
				TermsLog.w("Terms", "Dialog logic: Server override - enabled age gate");
			}
			if (latestTermsConfig.getRequiresTermsAccept() != null
					&& latestTermsConfig.getRequiresTermsAccept()
					&& !requiresAccept) {
				requiresAccept = true;
				TermsLog.w("Terms", "Dialog logic: Server override - enabled terms acceptance");
			}
		}

		// canPassUnderAge never takes a server override; it always comes from the table.
		data.setTermAcceptanceRequired(requiresAccept);
		data.setAgeGateRequired(ageGate);
		data.setCanPassUnderAge(canPassUnderAge);
		data.saveStoredConfig();
	}

	/**
	 * Compares the stored level with the requested one. An equal level leaves storage untouched; a
	 * changed one drops the downloaded config and may force the dialog again.
	 */
	private void handleComplianceLevelChange(SharedData data, Terms.TermsComplianceLevel newDefaultComplianceLevel) {
		Terms.TermsComplianceLevel activeComplianceLevel = data.getPreviousTermsComplianceLevel();

		if (activeComplianceLevel == null) {
			//  Likely first run of this app
			data.setPreviousTermsComplianceLevel(newDefaultComplianceLevel);
			data.saveStoredConfig();
		} else if (activeComplianceLevel != newDefaultComplianceLevel) {
			TermsLog.w("Terms", "Compliance level change detected!");

			// Evaluated before the flush below, because the requirement check reads the stored
			// config's age; after the flush it would use the global minimum instead. Here 0 means
			// met and 1 means not met.
			int age = hasUserMetAgeRequirement() ? 0 : 1;

			//  Flush whatever has been previously stored. We don't want to use the previous state for the new mode
			data.setDateLastCheckedDate(null);
			data.setLastTermsConfig(null);
			data.setReacceptIsPending(false);

			//  If we go from FULLY_COMPLIANT* -> ANY age check, reaccept AND reset age on accept
			if (activeComplianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT
					|| activeComplianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT
					|| activeComplianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT) {
				// Example: stored child-safe, now age-gated, so the dialog is forced and the
				// stored age is reset to 0, which fails any positive requirement until the user
				// accepts again.
				if (newDefaultComplianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE ||
						newDefaultComplianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED) {
					data.setReacceptIsPending(true); //  We want to show the dialog in order to collect the user's age here
					data.setAgeOfUserOnAccept(0);
				}
			} //  If we go from age sensitive -> age gate WITHOUT a valid age, reaccept
			else if (activeComplianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE
					&& newDefaultComplianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED) {
				// Only a user who did not meet the old requirement is asked again; a user who met
				// it keeps their acceptance.
				if (age != 0) {
					data.setReacceptIsPending(true);
				}
			} //  From age gate -> age sensitive, reaccept only if the user has not met the age requirement
			else if (activeComplianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED
					&& newDefaultComplianceLevel == Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE) {
				if (age != 0) {
					data.setReacceptIsPending(true);
				}
			}

			if (data.getReacceptIsPending()) {
				TermsLog.w("Terms", "Compliance level change necessitates a re-display of the dialog");
			}

			// Saved only in this branch, together with the flushed fields, so the next run
			// compares against the new level.
			data.setPreviousTermsComplianceLevel(newDefaultComplianceLevel);
			data.saveStoredConfig();
		}
	}

	/**
	 * The first matching branch decides, so the order matters.
	 */
	private boolean isDialogRequiredToBeDisplayed() {
		boolean dialogIsNotYetAcceptedOrDoesNotContainCorrectInfo = true;

		// Both flags explicitly false skip the dialog even if the user never accepted; a null flag
		// counts as not false and falls through.
		if ((sharedData.getTermAcceptanceRequired() != null && !sharedData.getTermAcceptanceRequired())
				&& (sharedData.getAgeGateRequired() != null && !sharedData.getAgeGateRequired())) {
			dialogIsNotYetAcceptedOrDoesNotContainCorrectInfo = false;
			TermsLog.d("Terms", "isDialogRequiredToBeDisplayed - populateSharedDataWithDialogLogic determined that it's not required");
		} else if (sharedData.getHasAcceptedOnFirstRun() == null || !sharedData.getHasAcceptedOnFirstRun()) {
			dialogIsNotYetAcceptedOrDoesNotContainCorrectInfo = true;
			TermsLog.d("Terms", "isDialogRequiredToBeDisplayed - still not accepted on first run");
		} else if (sharedData.getReacceptIsPending() != null && sharedData.getReacceptIsPending()) {
			dialogIsNotYetAcceptedOrDoesNotContainCorrectInfo = true;
			TermsLog.d("Terms", "isDialogRequiredToBeDisplayed - pending reaccept");
		} else if (complianceLevel != Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE
				&& sharedData.getLastTermsConfig() != null
				&& sharedData.getLastTermsConfig().getAgeRequired() != null
				&& sharedData.getAgeOfUserOnAccept() != null
				&& sharedData.getLastTermsConfig().getAgeRequired() > sharedData.getAgeOfUserOnAccept()) {
			// Example: the server now requires 16 and the user accepted at 13, so the dialog is
			// shown again. Age-sensitive skips this check, because handleComplianceLevel reports
			// under-age there as not met instead.
			dialogIsNotYetAcceptedOrDoesNotContainCorrectInfo = true;
			TermsLog.d("Terms", "isDialogRequiredToBeDisplayed - new age is older than current accept");
		} else {
			dialogIsNotYetAcceptedOrDoesNotContainCorrectInfo = false;
			TermsLog.d("Terms", "isDialogRequiredToBeDisplayed - not required - inform that we're all good");
		}

		return dialogIsNotYetAcceptedOrDoesNotContainCorrectInfo;
	}

	/**
	 * Tells observers of TermsObservable that the download finished without success. Unlike
	 * termsDownloaded it stores nothing and does not call the listener, so a deferred pre-COPPA
	 * game gets no age result on this path.
	 */
	@Override
	public void termsDownloadFailed(String reason) {
		TermsLog.d("Terms", "Terms config download failed [reason " + reason + "]");
		TermsObservable observable = TermsObservable.getInstance();
		observable.setDownloadWasSuccessful(false);
		observable.notifyEvent(TermsObservable.Events.TERMS_DOWNLOAD_FINISHED);

        // Judged on the previously stored config, which may be null.
        checkRealNameSensitivity(sharedData.getLastTermsConfig());
	}

	/**
	 * The config must be non-null, since its getters are called without a check.
	 */
	@Override
	public void termsDownloaded(TermsConfig termsConfig) {
		TermsLog.d("Terms", "Terms config downloaded [termsConfig " + termsConfig + "]");
		// Reloads before changing fields, so the save below writes on top of the stored state and
		// not on the in-memory copy.
		sharedData.loadStoredConfig();
		// A null server flag leaves any pending reaccept (for example one set by a level change)
		// as it is; the country code is handled the same way.
		if (termsConfig.getRequiresReaccept() != null) {
			sharedData.setReacceptIsPending(termsConfig.getRequiresReaccept());
		}

		if (termsConfig.getCountryCode() != null) {
			sharedData.setCountryCode(termsConfig.getCountryCode());
		}

		// Resets the 14-day staleness window to now.
		sharedData.setDateLastCheckedDate(new Date());
		sharedData.setLastTermsConfig(termsConfig);
		populateDialogLogic(sharedData);
		sharedData.saveStoredConfig();

		TermsObservable observable = TermsObservable.getInstance();
		observable.setDownloadWasSuccessful(true);
		observable.notifyEvent(TermsObservable.Events.TERMS_DOWNLOAD_FINISHED);

		// As at construction, the age compliance is stored before the listener hears a result
		// that needs no dialog; a deferred pre-COPPA game gets its first result here.
		if (!isDialogRequiredToBeDisplayed()) {
			updateUserAgeCompliance();
		}
		// The config is now stored, so the deferral no longer applies and the listener gets
		// pending or a result.
		informListenerIfDialogRequired();

        checkRealNameSensitivity(termsConfig);
	}

    /**
     * Runs after both download outcomes; the listener is told only when the country is sensitive,
     * never that it is not.
     */
    private void checkRealNameSensitivity(TermsConfig config) {
        //  check if the user is in a country that is sensitive to the real name policy.
        if (this.realNameSensitivity.isUserInACountryThatIsRealNameSensitive(config)) {
            notifyCountryRealNameSensitive();
        }
    }

    /**
     * The listener is read on the calling thread, but the callback runs on the main thread, since
     * the download result may arrive on another thread.
     */
    private void notifyCountryRealNameSensitive() {
        final TermsListener listener = listenerRef.get();

        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.countryIsRealNameSensitive();
                }
            }
        };

        //  execute on the main thread
        new Handler(activity.getMainLooper()).post(runnable);

    }

	/**
	 * Reacts to the dialog's accept by storing the age and version the user accepted, then
	 * reporting the age result.
	 */
	@Override
	public void update(Observable observable, Object data) {
		// Any other event type throws IllegalStateException; data that is not one of these events
		// fails the cast with ClassCastException.
		TermsActivityObservable.Events event = (TermsActivityObservable.Events) data;

		switch (event) {
			case DIALOG_ACCEPT_WAS_PRESSED:
				sharedData.loadStoredConfig(); //  Order is critical here!
				// The age comes from the process-wide observable that the dialog activity filled
				// in before raising the event.
				sharedData.setAgeOfUserOnAccept(TermsActivityObservable.getInstance().getAgeOnAcceptance());

				if (sharedData.getLastTermsConfig() != null) {
					// With no downloaded config the accepted version is stored as 0.
					sharedData.setVersionUserAccepted(sharedData.getLastTermsConfig().getVersion());
				} else {
					sharedData.setVersionUserAccepted(0);
				}

				sharedData.setHasAcceptedOnFirstRun(true);
				sharedData.setReacceptIsPending(false);
				sharedData.saveStoredConfig();

				// Runs after the save so the compliance string is based on the age just stored;
				// handleComplianceLevel then reports once, and a second accept on this instance
				// gives no new callback.
				updateUserAgeCompliance();

				handleComplianceLevel();
				break;

			default:
				throw new IllegalStateException("Unknown event while observing TermsActivity");
		}
	}

	/**
	 * Writes the over/under value through the shared data handler, separate from SharedData.
	 */
	private void updateUserAgeCompliance() {
		//  store the user's age compliance in the shared key/value store
		String userAgeCompliance = getUserAgeComplianceValue();
		this.sharedDataHandler.setUserAgeCompliance(userAgeCompliance);
	}

	/**
	 * A missing stored age never meets the requirement; equal to the required age counts as met,
	 * so 13 against 13 passes.
	 */
	private boolean hasUserMetAgeRequirement() {
		Integer ageOnAccept = sharedData.getAgeOfUserOnAccept();
		return ageOnAccept != null && ageOnAccept >= getRequiredAge();
	}

	private String getUserAgeComplianceValue() {
		return getAgeComplianceString(this.complianceLevel, hasUserMetAgeRequirement());
	}

	/**
	 * Only age-sensitive depends on the user's age. Age-gated and both other fully-compliant
	 * levels give "over", child-safe gives "under", and an unknown level logs an error and still
	 * returns "over".
	 */
	private String getAgeComplianceString(Terms.TermsComplianceLevel level, boolean hasUserMetAgeRequirement) {
		String ageComplianceValue = "over";
		String warningStr = null;

		switch (level) {
			case TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE:
				ageComplianceValue = hasUserMetAgeRequirement ? "over" : "under";
				break;
			case TERMS_COMPLIANCE_LEVEL_AGE_GATED:
				break;
			case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT:
				break;
			case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT:
				break;
			case TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT:
				ageComplianceValue = "under";
				break;
			default:
				warningStr = "Unsupported compliance level";
				break;
		}

		if (null != warningStr) {
			TermsLog.e("Terms", warningStr + ": " + level);
		}

		return ageComplianceValue;
	}

	/**
	 * Drops only the downloaded config and its check date. Acceptance, stored age and compliance
	 * level stay, and age lookups fall back to the global minimum until a new config is stored.
	 */
	public void flushCache() {
		TermsLog.i("Terms", "*** Clearing Cache ***");
		sharedData.loadStoredConfig();
		sharedData.setLastTermsConfig(null);
		sharedData.setDateLastCheckedDate(null);
		sharedData.saveStoredConfig();
	}
}
