/*
 * Holds Cache-Control header constants and turns the header's max-age directive into a cache
 * lifetime in milliseconds.
 */
package com.velteno.liboffers.http.utils;

import java.util.concurrent.TimeUnit;

public class HTTPUtils {

  public static final String CACHE_CONTROL_HEADER = "Cache-Control";
  public static final String CACHE_CONTROL_MAX_AGE_PREFIX = "max-age=";
  public static final int DEFAULT_NUMBER_OF_RETRIES = 3;
  private static final String CACHE_CONTROL_SEPERATOR = ",";
  private static final String CACHE_CONTROL_MAX_AGE_SEPERATOR = "=";

  private HTTPUtils() {
  }

  public static Long extractCacheExpiryTimeFromCacheControlHeader(final String cacheControlHeader) {
    // A null header throws NullPointerException here.
    final String[] parts = cacheControlHeader.split(CACHE_CONTROL_SEPERATOR);

    Long cacheExpiryTime = null;
    for (String rawPart : parts) {
      // directives are usually separated by ", " so surrounding whitespace is ignored
      final String part = rawPart.trim();
      // When several max-age directives appear, the last one wins. A directive such as s-maxage
      // does not match the prefix.
      if (part.startsWith(CACHE_CONTROL_MAX_AGE_PREFIX)) {
        // The text after the first '=' is parsed, so "max-age=60" gives 60 seconds, which becomes
        // 60000 ms. A non-numeric value makes Long.valueOf throw NumberFormatException.
        final String cacheExpiryInSecondsAsString = part.substring(part.indexOf(CACHE_CONTROL_MAX_AGE_SEPERATOR) + 1);
        final Long cacheExpiryInSeconds = Long.valueOf(cacheExpiryInSecondsAsString);
        cacheExpiryTime = cacheExpiryInSeconds * TimeUnit.SECONDS.toMillis(1);
      }
    }

    // A header with no max-age directive always ends in an exception, never in a null result.
    if (cacheExpiryTime == null) {
      throw new NullPointerException(
          "Failed to find the max-age value from the cache-control header property"
      );
    }

    return cacheExpiryTime;
  }
}
