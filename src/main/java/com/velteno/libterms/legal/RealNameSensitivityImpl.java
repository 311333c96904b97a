package com.velteno.libterms.legal;

import com.velteno.libterms.model.TermsConfig;

/**
 * The server decides per country and says so in the configuration. No configuration means no.
 */
public class RealNameSensitivityImpl implements RealNameSensitivity {

	@Override
	public boolean isUserInACountryThatIsRealNameSensitive(TermsConfig config) {
		return config != null && Boolean.TRUE.equals(config.getRealNameSensitive());
	}
}
