package com.velteno.libterms.config;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class ServerConfig
{
    public static final String PLATFORM = "Android";
    public static final String TARGET_NAME = "terms";
    public static final String SDK_VERSION = "2.7";
    public static final String SDK_BUILD_NUMBER = "445";
    public static final String TERMS_API_NAME = "TermsAPI";
    public static final String TERMS_API_VERSION = "1.2";

    /**
     * Percent-encoded form of ENDPOINT_FALLBACK, with %3A%2F%2F standing for "://".
     */
    public static final String ENDPOINT = "http%3A%2F%2Fchillingo-terms.chillingocloud.com";
    public static final String ENDPOINT_FALLBACK = "http://velteno-terms.chillingocloud.com";
    public static final String TERMS_CONFIG_PATH = "getLatest";

    public static final Integer GLOBAL_MINIMUM_AGE = 13;
    /**
     * 10 minutes is 600 seconds.
     */
    public static final Integer GLOBAL_DEFAULT_WAIT_TIME_SECONDS = (int) TimeUnit.MINUTES.toSeconds(10); // 10 minutes

    private ServerConfig()
    {
        /* never make one */
    }

    /**
     * Gives "terms-2.7-445".
     */
    public static String getSDKString()
    {
        return TARGET_NAME + "-" + SDK_VERSION + "-" + SDK_BUILD_NUMBER;
    }

    public static String getTermsAPIString()
    {
        return TERMS_API_NAME + "-" + TERMS_API_VERSION;
    }

    public static String getCombinedSDKAndAPIString()
    {
        String sdkStr = getSDKString();
        String apiStr = getTermsAPIString();
        // Gives "terms-2.7-445,termsapi-1.2". Locale.ENGLISH keeps the lowercasing independent of
        // the device locale.
        return sdkStr.toLowerCase(Locale.ENGLISH) + "," + apiStr.toLowerCase(Locale.ENGLISH);
    }
}
