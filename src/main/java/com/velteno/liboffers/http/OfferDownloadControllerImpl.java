/*
 * A cached feed is used at once. Otherwise the data controller downloads it and calls back
 * offerDataDownloaded, which caches it for the expiry the server gave. Both paths meet in
 * offerDataAvailable, which tells the listener the config, then each offer, then the rotation
 * provider. It then hands over cached images and queues the rest, whose downloads come back
 * through imageDownloaded. The listener is held weakly, and every callback checks that it is still
 * there.
 */
package com.velteno.liboffers.http;

import android.content.Context;

import com.velteno.libterms.config.VeltenoSharedDataHandler;
import com.velteno.liboffers.OfferSession;
import com.velteno.liboffers.http.imagequeuepolicies.OfferImageQueueDownloadPolicyFactory;
import com.velteno.liboffers.model.Offer;
import com.velteno.liboffers.model.OfferConfig;
import com.velteno.liboffers.model.OfferData;
import com.velteno.liboffers.session.assetlistprovider.WeightedRandomAssetListProviderImpl;
import com.velteno.liboffers.session.offerlistprovider.OfferListProvider;
import com.velteno.liboffers.session.offerlistprovider.OfferListProviderFactory;
import com.velteno.liboffers.utils.OffersLog;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

/**
 * Gets the offers feed from the cache, or downloads and caches it, then hands the listener the
 * config, the offers and their rotation, and the images (cached ones at once, the rest as they
 * download).
 */
@EBean
public class OfferDownloadControllerImpl implements OfferDownloadController,
        OfferDataDownloadController.OfferDataDownloadControllerListener,
        OfferImageDownloadController.OfferImageDataClientResultHandler {

    private static final String LOG_TAG = "OfferDownloadController";
    /**
     * The feed is stored under this key in the same cache that holds image bytes keyed by image
     * name.
     */
    private static final String CACHE_KEY_OFFERS = "offers";

    /**
     * Filled in by OfferDownloadControllerImpl_.init_, along with the three beans below.
     */
    @RootContext
    Context context;

    @Bean
    Cache cache;

    @Bean(OfferDataDownloadControllerImpl.class)
    OfferDataDownloadController offerDataDownloadController;

    @Bean(OfferImageDownloadControllerImpl.class)
    OfferImageDownloadController offerImageDownloadController;

    /**
     * Weak, so this controller does not keep the listener alive; callbacks that arrive after it is
     * collected are dropped.
     */
    private WeakReference<OfferDownloadControllerListener> listener = new WeakReference<>(null);
    /**
     * Set only when a listener is present as offer data arrives; null until then.
     */
    private OfferConfig currentOfferConfig;

    @Override
    public OfferConfig getCurrentOfferConfig() {
        return currentOfferConfig;
    }

    /**
     * The country is the device's, and the age compliance the one the terms library stored.
     */
    @Override
    public void startDownload(String offerServerUrl, OfferSession.StoreType storeType, OfferDownloadControllerListener listener) {
        this.listener = new WeakReference<>(listener);
        // Expired entries are purged first, so an expired feed is not picked up below.
        cache.clearCacheOfAllItemsExpiringBefore(new Date());
        final Object cachedOfferData = cache.getCacheItemForId(CACHE_KEY_OFFERS);
        if (cachedOfferData != null) {
            OffersLog.d(LOG_TAG, "Using offer data from the cache");
            // On a cache hit, the listener is called back before startDownload returns.
            offerDataAvailable((OfferData) cachedOfferData);
        } else {
            final String country = Locale.getDefault().getCountry();
            offerDataDownloadController.downloadOfferData(offerServerUrl, storeType, this,
                    country.isEmpty() ? "unknown" : country, new VeltenoSharedDataHandler(context).getUserAgeCompliance());
        }
    }

    @Override
    public void offerDataDownloaded(OfferData offerData, Long cacheExpiryTime) {
        // cacheExpiryTime is added to the current time in milliseconds, so 3600000 keeps the feed
        // for an hour.
        cache.replaceCacheItemForId(CACHE_KEY_OFFERS, offerData, new Date(System.currentTimeMillis() + cacheExpiryTime));
        offerDataAvailable(offerData);
    }

    @Override
    public void offerDataDownloadFailed(String errorMessage) {
        final OfferDownloadControllerListener listener = this.listener.get();
        if (listener != null) {
            listener.offerDownloadControllerFailed(errorMessage);
        }
    }

    private void offerDataAvailable(OfferData offerData) {
        final OfferDownloadControllerListener listener = this.listener.get();
        if (listener == null) {
            // Without a listener nothing is recorded, not even the config, and no images are
            // queued.
            return;
        }
        currentOfferConfig = offerData.getConfig();
        listener.offerDataUpdatedWithConfig(currentOfferConfig);
        final OfferListProvider offerListProvider = OfferListProviderFactory.providerForRotationAlgorithm(currentOfferConfig.getDecodedRotationAlgorithm());
        offerListProvider.initWithOffers(offerData.getOffers());
        for (Offer offer : offerData.getOffers()) {
            // Each offer gets its own asset list provider before the listener sees it.
            offer.setAssetListProvider(new WeightedRandomAssetListProviderImpl());
            listener.offerDownloaded(offer);
        }
        listener.offerListProviderDetermined(offerListProvider);

        // The handler is set before anything is queued, so finished downloads reach
        // imageDownloaded.
        offerImageDownloadController.setResultHandler(this);
        // Without a configured limit, the image controller keeps its own setting.
        if (currentOfferConfig.getMaxConcurrentImageDownloads() != null) {
            offerImageDownloadController.setMaxConcurrentDownloads(currentOfferConfig.getMaxConcurrentImageDownloads());
        }
        for (ImageDownloadResourceDetails image : OfferImageQueueDownloadPolicyFactory
                .offerImageQueueDownloadPolicyForOffers(offerData.getOffers(), currentOfferConfig).offerImageResourcesToRequest()) {
            final Object cachedImage = cache.getCacheItemForId(image.getImageName());
            if (cachedImage != null) {
                // Cached images are looked up by image name and handed to the listener at once.
                listener.offerImageDownloaded(image.getOfferId(), (byte[]) cachedImage, image.getImageUrl());
            } else {
                offerImageDownloadController.queueImageDataToDownloadForOffer(image);
            }
        }
    }

    @Override
    public void imageDownloaded(Long offerId, byte[] imageData, String imageUrl, String imageName, Long cacheExpiryTime) {
        // The bytes are cached even when the listener has gone, so a later start can find them.
        cache.replaceCacheItemForId(imageName, imageData, new Date(System.currentTimeMillis() + cacheExpiryTime));
        final OfferDownloadControllerListener listener = this.listener.get();
        if (listener != null) {
            listener.offerImageDownloaded(offerId, imageData, imageUrl);
        }
    }

    @Override
    public void imageDownloadFailed(Long offerId, String imageUrl, String imageName) {
        // The listener is not told; the failure is only logged and nothing is cached.
        OffersLog.w(LOG_TAG, "Image download failed [offer " + offerId + "][url " + imageUrl + "]");
    }
}
