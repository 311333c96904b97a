package com.velteno.libterms;

import android.content.Intent;

/**
 * A terms session: the terms screen and the legal documents, with their button texts.
 */
public interface Terms {

	/**
	 * The AIR side sends the ordinal, so the order of the levels must stay as it is.
	 */
	enum TermsComplianceLevel {
		TERMS_COMPLIANCE_LEVEL_AGE_GATED,
		TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE,
		TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT,
		TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_CHILD_SAFE_CONTENT,
		TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT
	}

	Intent intentForTermsDialogActivity();

	Intent intentForTermsOfService();

	Intent intentForPrivacyPolicy();

	Intent intentForEndUserLicenseAgreement();

	String textForTermsOfServiceButton();

	String textForPrivacyPolicyButton();

	String textForEndUserLicenseAgreementButton();
}
