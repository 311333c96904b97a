/*
 * Calls the conversion tracking service over Restlet. The constructor sets up Restlet,
 * initialiseWithURL creates the client resource for the base URL, and startEvent and storeEvent
 * each add path segments and query parameters to that resource and issue a GET. ResourceExceptions
 * are logged and rethrown.
 */
package com.velteno.liboffers.http.REST.Restlet;

import com.velteno.libterms.http.REST.Restlet.RestletConfig;
import com.velteno.liboffers.http.REST.ConversionRESTService;
import com.velteno.liboffers.model.ConversionResponse;
import com.velteno.liboffers.utils.OffersLog;

import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

/**
 * Integration point to the conversion service using the Restlet framework.
 */
public class ConversionRestletServiceController implements ConversionRESTService {

	private final static String LOG_TAG = "ConversionRestletServiceController";
	
	/**
	 * Null until initialiseWithURL runs, so that call must come before startEvent and storeEvent.
	 */
	private ClientResource restletService;
	

	public ConversionRestletServiceController(){
		
		RestletConfig.initialiseRestlet();
		
	}
	
	@Override
	public void initialiseWithURL(String baseURL) {
		restletService = new ClientResource(baseURL);		
	}
	

	@Override
	public ConversionResponse startEvent(String trackingId, String targetBundleId) {
		
		try{
			// Example: with base URL B this builds
			// B/conversionTracker/api-2_0/startEvent?trackingId=…&targetBundleId=…, and the
			// response body is converted into a ConversionResponse.
			restletService.addSegment("conversionTracker");
			restletService.addSegment("api-2_0");
			restletService.addSegment("startEvent");
			restletService.addQueryParameter("trackingId", trackingId);
			restletService.addQueryParameter("targetBundleId", targetBundleId);
		
			ConversionResponse response = restletService.get(ConversionResponse.class);
		
			return response;
			
		}catch(ResourceException e){
			OffersLog.e(LOG_TAG, "Failed to start event ["+trackingId+"]["+targetBundleId+"]");
			throw e;
		}
	}
	
	
	@Override
	public String storeEvent(String trackingId, String sourceBundleId, String targetBundleId,
		String imageName, String splitGroup, String affiliateRedirectUrl) {
		
		try{
			restletService.addSegment("conversionTracker");
			restletService.addSegment("api-2_0");
			restletService.addSegment("storeEvent");
			restletService.addQueryParameter("trackingId", trackingId);
			restletService.addQueryParameter("sourceBundleId", sourceBundleId);
			restletService.addQueryParameter("targetBundleId", targetBundleId);
			
			// The three optional parameters are left out of the query when null.
			if(imageName != null){
				restletService.addQueryParameter("imageName", imageName);
			}
			
			if(splitGroup != null){
				restletService.addQueryParameter("splitGroup", splitGroup);
			}
			
			if(affiliateRedirectUrl != null){
				restletService.addQueryParameter("redirectURL", affiliateRedirectUrl);
			}
			
					
			String redirectUrl = restletService.get(String.class);
		
			// A missing body is returned as an empty string, so this method never returns null.
			if(redirectUrl == null){
				redirectUrl = "";
			}
			
			return redirectUrl;
		}catch(ResourceException e){
			OffersLog.e(LOG_TAG, "Failed to store event ["+trackingId+"]["+sourceBundleId+"]["+targetBundleId+"]");
			throw e;
		}
	}



}
