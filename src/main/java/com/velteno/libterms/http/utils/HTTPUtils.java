/*
 * Holds shared HTTP constants and turns the max-age directive of a Cache-Control header into
 * milliseconds.
 */
package com.velteno.libterms.http.utils;

import java.util.concurrent.TimeUnit;

public class HTTPUtils {

    public static final int DEFAULT_NUMBER_OF_RETRIES = 3;
    public static final String CACHE_CONTROL_HEADER = "Cache-Control";
    public static final String CACHE_CONTROL_MAX_AGE_PREFIX = "max-age=";

    private HTTPUtils() {}

    public static Long extractCacheExpiryTimeFromCacheControlHeader(final String cacheControlHeader) {
        Long expiryTime = null;
        for(final String rawPart : cacheControlHeader.split(",")) {
            final String part = rawPart.trim();
            //Is this the part we're interested in ?
            if(part.startsWith(CACHE_CONTROL_MAX_AGE_PREFIX)) {
                // For "no-cache, max-age=600" the trimmed part "max-age=600" gives 600 × 1000 =
                // 600000 ms; a later max-age part overrides an earlier one, and a non-numeric
                // value throws NumberFormatException.
                expiryTime = Long.valueOf(part.substring(part.indexOf("=") + 1)) * TimeUnit.SECONDS.toMillis(1);
            }
        }
        if(expiryTime != null) {
            return expiryTime;
        }
        // A header without max-age ends here, and a null header already fails at split with a
        // NullPointerException.
        throw new NullPointerException("Failed to find the max-age value from the cache-control header property");
    }
}
