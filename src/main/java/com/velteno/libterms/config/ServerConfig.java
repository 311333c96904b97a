/*
 * Holds fixed SDK, API and platform constants and builds the lowercased version string sent as the
 * SDK version in requests; the private constructor keeps the class from being instantiated.
 */
package com.velteno.libterms.config;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class ServerConfig {

	public static final String SDK_VERSION = "3.2";
	public static final String SDK_BUILD_NUMBER = "526";
	
	public static final String TERMS_API_VERSION = "1.3";
	public static final String TERMS_API_NAME = "TermsAPI";
	public static final Integer GLOBAL_MINIMUM_AGE = 13;
	/**
	 * Ten minutes converted to seconds, so the value is 600.
	 */
	public static final Integer GLOBAL_DEFAULT_WAIT_TIME_SECONDS = (int) TimeUnit.MINUTES.toSeconds(10);
	
	public static final String ENDPOINT = "https%3A%2F%2Fterms.service.example";
	public static final String ENDPOINT_FALLBACK = "https://terms.service.example";
	
	public static final String PLATFORM = "Android";
	public static final String TERMS_CONFIG_PATH = "getLatest";

    private ServerConfig() {}
	
	private static String getSDKVersionString() {
		return "terms-" + SDK_VERSION + "-" + SDK_BUILD_NUMBER; 
	}
	
	private static String getAPIVersionString() {
		return TERMS_API_NAME + "-" + TERMS_API_VERSION;
	}
	
	/**
	 * Joins the SDK part and the API part with a comma, for example "terms-3.2-526" and
	 * "termsapi-1.3" give "terms-3.2-526,termsapi-1.3"; the English locale keeps the lowercasing
	 * the same whatever the device locale is.
	 */
	public static String getCombinedSDKAndAPIString() {
        String result = ServerConfig.getSDKVersionString();
        result = result.toLowerCase(Locale.ENGLISH);
        String apiVersion = ServerConfig.getAPIVersionString();
        apiVersion = apiVersion.toLowerCase(Locale.ENGLISH);
        result = result + "," + apiVersion;
		return result;
	}
}
