package com.velteno.libterms.legal;

import com.velteno.libterms.model.TermsConfig;

/**
 * Whether the user's country asks for real names.
 */
public interface RealNameSensitivity {

	boolean isUserInACountryThatIsRealNameSensitive(TermsConfig config);
}
