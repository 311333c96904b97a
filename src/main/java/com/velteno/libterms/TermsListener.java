package com.velteno.libterms;

/**
 * Told the outcome of a terms session. Terms holds it through a weak reference only.
 */
public interface TermsListener {

	void ageVerificationCriteriaMet();

	void ageVerificationCriteriaNotMet();

	void ageVerificationPendingDialogDisplay();

	void countryIsRealNameSensitive();
}
