/*
 * Supplies a persistent user identifier and the device advertising identifier. getUuid loads the
 * id from the shared Cache under the key UserId on first use, or creates a random UUID and stores
 * it with an expiry 730 days ahead, then keeps it in a field for later calls.
 * advertisingIdentifier queries Google Play Services on every call and gives null when the lookup
 * fails or ad tracking is limited. The cache and context fields are assigned by the generated
 * subclass's init_.
 */
package com.velteno.liboffers.user;

import android.content.Context;
import android.util.Log;

import com.velteno.liboffers.http.Cache;
import com.velteno.liboffers.utils.OffersLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Generates and stores UUIDs in cache.
 *
 */
@EBean(scope = EBean.Scope.Singleton)
public class UuidManager {
    private static final String LOG_TAG = "Offers";

    private static final String CACHE_KEY_USERID = "UserId";
    /**
     * 730 × 86,400,000 = 63,072,000,000 ms, added to the current time at each store.
     */
    private static final Long DEFAULT_UUID_CACHE_EXPIRATION_TIME_MILLIS = TimeUnit.DAYS.toMillis(730);

    @Bean
    Cache cache;

    @RootContext
    Context context;

    private String uuid;
    private String idfa;

    public String getUuid() {
        if (uuid == null) {
            uuid = retrieveUuidFromCache();

            if (uuid != null) {
                // The two-argument OffersLog.d is disabled, so the success messages in this method
                // print nothing.
                OffersLog.d(LOG_TAG, "Using UUID from cache: " + uuid);
            } else {
                uuid = generateUuid();
                if (uuid == null) {
                    throw new IllegalStateException("Failed to obtain UUID");
                } else {
                    // A failed store is only logged; the id still serves this process, but the
                    // next process finds no cache entry and generates another.
                    storeUuidInCache(uuid);
                    OffersLog.d(LOG_TAG, "Using new UUID: " + uuid);
                }
            }
        }

        return uuid;
    }

    public String advertisingIdentifier() {
        cacheAdvertisingIdentifier();
        return idfa;
    }

    private String retrieveUuidFromCache() {
        try {
            // Try to get from the cache
            final Object cacheItem = cache.getCacheItemForId(CACHE_KEY_USERID);
            if (cacheItem != null) {
                // A non-String value throws ClassCastException, which the catch turns into null.
                return (String) cacheItem;
            }

            // Throw an exception if no user id present in the cache.
            throw new IllegalArgumentException("No user id item in cache");

        } catch (Throwable t) {
            // A plain cache miss reaches here too, via the exception above, so it is logged as an
            // error before getUuid creates a new id.
            OffersLog.e(LOG_TAG, "Exception thrown when trying to retrieve the UUID from the cache: " + t);
            return null;
        }
    }

    private void storeUuidInCache(String uuid) {
        try {
            cache.replaceCacheItemForId(CACHE_KEY_USERID, uuid, defaultUUIDExpiryDate());
        } catch (Throwable t) {
            OffersLog.e(LOG_TAG, "Failed to store the UUID in the cache: " + t);
        }
    }

    private String generateUuid() {
        return UUID.randomUUID().toString();
    }

    private Date defaultUUIDExpiryDate() {
        Date expiryDate = new Date();
        expiryDate.setTime(expiryDate.getTime() + DEFAULT_UUID_CACHE_EXPIRATION_TIME_MILLIS);
        return expiryDate;
    }

    private void cacheAdvertisingIdentifier() {
        // Cleared first so a failed lookup or limited ad tracking yields null, not an id from an
        // earlier call.
        idfa = null;

        AdvertisingIdClient.Info adInfo = null;
        try {
            // Blocking call; any failure, including the exception thrown when called on the main
            // thread, is caught and leaves idfa null.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Failed to obtain advertiser id from Google Play Services: " + t);
        }

        if (adInfo != null) {
            if (!adInfo.isLimitAdTrackingEnabled()) {
                idfa = adInfo.getId();
                Log.d(LOG_TAG, "Advertising id: " + idfa);
            } else {
                Log.d(LOG_TAG, "Advertising id disabled");
            }
        }
    }
}
