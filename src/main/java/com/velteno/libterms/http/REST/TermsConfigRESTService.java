package com.velteno.libterms.http.REST;

import com.velteno.libterms.model.TermsConfig;

/**
 * Interface that describes an interface to a Restful service that returns a {@link com.velteno.libterms.model.TermsConfig}.
 * <p/>
 * Full failures can throw any kind of {@link java.lang.Throwable}
 */
public interface TermsConfigRESTService
{

	/**
	 * Must be called before downloadConfig.
	 */
	public void initialiseWithURL(String targetURL);

	/**
	 * Returns a config or throws; callers treat any Throwable as failure.
	 */
	public TermsConfig downloadConfig(
			String countryCode,
			Integer currentVersion,
			String sdkVersion,
			String appId,
			String platform,
			Boolean preCOPPA,
			Integer authAge,
			String compliance, String acceptedLanguage
	);
}
