/*
 * Holds the values sent with an offer data request, gathered once in the constructor from the
 * device, the app's package information, the default locale and the caller's arguments. All fields
 * are public and mutable. The package-private empty constructor leaves every field except
 * apiVersion null.
 */
package com.velteno.liboffers.http;

import android.content.Context;

import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.utils.DeviceUtils;

import java.util.Locale;

public final class OfferDataRequestParameters {

    public String apiVersion = "2.1";

    public String userId;

    public String storeType;

    public String bundleId;
    public String sdk;
    public String bundleVersion;
    public String screenSize;

    // Formatted device information string.
    public String uname;

    public String baseUrl;

    public String languageCode;
    public String countryCode;

    public String underAge;

    OfferDataRequestParameters() { }

    /**
     * setStoreType throws IllegalStateException for a store type it has no string for, and a null
     * storeType fails with NullPointerException in its switch.
     */
    public OfferDataRequestParameters(Context context, String baseUrl, OfferSession.StoreType storeType, String userId, String countryCode, String underAge) {

        this.baseUrl = baseUrl;
        this.sdk = "3.2";

        this.screenSize = DeviceUtils.screenBoundsString(context);
        this.bundleId = DeviceUtils.getApplicationName(context);
        this.bundleVersion = DeviceUtils.getApplicationVersion(context);
        this.uname = DeviceUtils.deviceInformation();
        this.userId = userId;
        this.countryCode = countryCode;
        this.languageCode = Locale.getDefault().getLanguage();
        this.underAge = underAge;
        this.setStoreType(storeType);

    }

    /**
     * Maps each supported store to a lowercase name string, for example STORE_TYPE_GOOGLE_PLAY
     * becomes googleplay.
     */
    void setStoreType(OfferSession.StoreType storeType) {
        switch (storeType) {
            case STORE_TYPE_AMAZON:
                this.storeType = "amazon";
                break;

            case STORE_TYPE_GOOGLE_PLAY:
                this.storeType = "googleplay";
                break;

            case STORE_TYPE_SAMSUNG:
                this.storeType = "samsung";
                break;

            default:
                throw new IllegalStateException("Unrecognised store type");
        }
    }

}
