/*
 * Fetches the offers feed over Restlet and pairs it with a cache expiry taken from the response.
 * The constructor checks the request parameters, then builds the resource path from them once, so
 * every downloadOfferData call issues a GET to the same URL. After the GET, the Cache-Control
 * header is looked up in the response's header series and parsed into an expiry. A 30-minute
 * default is used when that lookup fails.
 */
package com.velteno.liboffers.http.REST.Restlet;

import com.velteno.libterms.http.REST.Restlet.RestletConfig;
import com.velteno.liboffers.http.OfferDataRequestParameters;
import com.velteno.liboffers.http.REST.OfferDataDownloadResult;
import com.velteno.liboffers.http.REST.OfferDataRESTService;
import com.velteno.liboffers.http.utils.HTTPUtils;
import com.velteno.liboffers.model.OfferDataContainer;
import com.velteno.liboffers.utils.OffersLog;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.restlet.data.Header;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;
import org.restlet.util.Series;

/**
 * Integration point to the offer data service using the Restlet framework.
 *
 */
public class OfferDataRestletServiceController implements OfferDataRESTService{

	/**
	 * 30 minutes, i.e. 1,800,000 ms.
	 */
	public static final Long DEFAULT_OFFERS_CONFIG_CACHE_EXPIRATION_TIME_MILLIS = TimeUnit.MINUTES.toMillis(30); 
	
	private final static String LOG_TAG = "OfferDataRestletServiceController";
	
	/**
	 * Response attribute key under which Restlet keeps the raw HTTP headers.
	 */
	static final String RESTLET_ATTRIBUTES_HEADERS = "org.restlet.http.headers";
	private static final String URL_SEGMENT_OFFERS = "offers";
	private static final String URL_SEGMENT_OFFERS_FEED = "offersfeed";
	
	private final ClientResource restletService;
	private final OfferDataRequestParameters requestParams;	
	
	
	/**
	 * The package-private constructor below accepts a ready-made ClientResource instead of
	 * building one from baseUrl.
	 */
	public OfferDataRestletServiceController(OfferDataRequestParameters requestParams) {
		this(requestParams, new ClientResource(requestParams.baseUrl));
	}

	/**
	 * Each of the ten checked string fields must be non-null and non-empty; baseUrl and underAge
	 * are not checked. The first failing check throws, so only one problem is reported at a time.
	 */
	OfferDataRestletServiceController(OfferDataRequestParameters requestParams, ClientResource service) {
		
		if(requestParams.uname == null|| requestParams.uname.isEmpty()){
			throw new IllegalArgumentException("Invalid uname");
		}else if(requestParams.userId == null|| requestParams.userId.isEmpty()){
			throw new IllegalArgumentException("Invalid userId");
		}else if(requestParams.bundleId == null || requestParams.bundleId.isEmpty()){
			throw new IllegalArgumentException("Invalid bundleId");
		}else if(requestParams.bundleVersion == null || requestParams.bundleVersion.isEmpty()){
			throw new IllegalArgumentException("Invalid bundle version");
		}else if(requestParams.screenSize == null || requestParams.screenSize.isEmpty()){
			throw new IllegalArgumentException("Invalid screenSize");
		}else if(requestParams.sdk == null || requestParams.sdk.isEmpty()){
			throw new IllegalArgumentException("invalid sdk");
		}else if(requestParams.apiVersion == null || requestParams.apiVersion.isEmpty()){
			throw new IllegalArgumentException("Invalid api version");
		}else if(requestParams.storeType == null || requestParams.storeType.isEmpty()){
			throw new IllegalArgumentException("Invalid store");
		}else if(requestParams.countryCode == null || requestParams.countryCode.isEmpty()){
			throw new IllegalArgumentException("Invalid country code");
		}else if(requestParams.languageCode == null || requestParams.languageCode.isEmpty()){
			throw new IllegalArgumentException("Invalid language code");
		}
		
		this.requestParams = requestParams;
		OffersLog.d(LOG_TAG, "initialising Restlet with URL: " + this.requestParams.baseUrl);
		
		RestletConfig.initialiseRestlet();		
		
		this.restletService = service;
		
		OffersLog.d(LOG_TAG, "Retry attempts:'"+this.restletService.getRetryAttempts());		
		OffersLog.d(LOG_TAG, "Retry delay:'"+this.restletService.getRetryDelay());
		
		// Segments are appended only here, so the path stays fixed for the object's lifetime.
		setupSegments();
	}
	
	

	@Override
	public OfferDataDownloadResult downloadOfferData(){		
		try{
			OffersLog.d(LOG_TAG, "Requesting offer data");
			OfferDataContainer data = this.restletService.get(OfferDataContainer.class);
			// The IllegalStateException is not a ResourceException, so it reaches the caller
			// without the logging below.
			if(data == null){
				throw new IllegalStateException("Failed to convert downloaded offer data to JSON representation");
			}
			OffersLog.d(LOG_TAG, "Data: " + data);
					
			// This must follow the GET, because the expiry is read from the attributes of the
			// response that the GET produced.
			Long cacheExpiryTime = determineCacheExpiry();
				
			return new OfferDataDownloadResult(data, cacheExpiryTime);
		}
		catch(ResourceException e){
			OffersLog.e(LOG_TAG, "Failed to download offers: " + e);
			OffersLog.e(LOG_TAG, "Request url: " + restletService.getRequest().getResourceRef());
			throw e;
		}
	}
	
	/**
	 * The order of the calls sets the path:
	 * base/offers/offersfeed/apiVersion/uname/sdk/bundleId/bundleVersion/screenSize/languageCode/storeType/countryCode/userId/underAge.
	 */
	private void setupSegments(){		
		this.restletService.addSegment(URL_SEGMENT_OFFERS);
		this.restletService.addSegment(URL_SEGMENT_OFFERS_FEED);
		this.restletService.addSegment(requestParams.apiVersion);
		this.restletService.addSegment(requestParams.uname);
		this.restletService.addSegment(requestParams.sdk);
		this.restletService.addSegment(requestParams.bundleId);
		this.restletService.addSegment(requestParams.bundleVersion);
		this.restletService.addSegment(requestParams.screenSize);
		this.restletService.addSegment(requestParams.languageCode);
		this.restletService.addSegment(requestParams.storeType);
		this.restletService.addSegment(requestParams.countryCode);
		this.restletService.addSegment(requestParams.userId);
		this.restletService.addSegment(requestParams.underAge);
	}
	
	/**
	 * Any failure in the lookup falls back to the 30-minute default. Example: with no header
	 * series in the attributes, findCacheControlHeader iterates null, and the NullPointerException
	 * is caught here, so the default is returned.
	 */
	Long determineCacheExpiry(){
		Long expiryTime;
		try{			
			String cacheControl = getCacheControlHeaderFromAttributes(this.restletService.getResponseAttributes());						
			expiryTime = HTTPUtils.extractCacheExpiryTimeFromCacheControlHeader(cacheControl);
		}
		catch(Throwable t){
			OffersLog.w(LOG_TAG,"Failed to obtain cache expiry time from cache-control header: " + t);
			expiryTime =  DEFAULT_OFFERS_CONFIG_CACHE_EXPIRATION_TIME_MILLIS;
		}
		return expiryTime;
	}

	private String getCacheControlHeaderFromAttributes(Map<String,Object> attributes){		
				
		// Unchecked cast; a value of another type throws ClassCastException here, and
		// determineCacheExpiry turns that into the default as well.
		Series<Header> responseHeaders = (Series<Header>) attributes.get(RESTLET_ATTRIBUTES_HEADERS);
		
		String value = findCacheControlHeader(responseHeaders);
		
		return value;
	}
	
	/**
	 * If several headers match, the value of the first one in series order is returned.
	 */
	private String findCacheControlHeader(Series<Header> responseHeaders){
		for(Header header : responseHeaders){
			// Header names are case-insensitive, so "cache-control" is found too. Without the
			// header, null is returned.
			if(header.getName().equalsIgnoreCase("Cache-Control")){
				return header.getValue();
			}
		}
		
		return null;
	}

}
