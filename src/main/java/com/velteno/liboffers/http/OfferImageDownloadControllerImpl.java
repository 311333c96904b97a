/*
 * Downloads offer images from their URLs on background threads and reports each outcome to a
 * registered callback on the main thread. Requests enter a shared concurrent queue. A scan walks
 * that queue from the head, claims up to maxConcurrentDownloads entries through their processing
 * flag and starts each claimed one. Each download retries once on failure, reads the body into
 * memory, takes a cache expiry from the Cache-Control header and posts either imageDownloaded or
 * imageDownloadFailed. When a download ends, its entry leaves the queue and the queue is scanned
 * again, so waiting entries start as running ones finish.
 */
package com.velteno.liboffers.http;

import android.content.Context;
import android.os.Handler;

import com.velteno.liboffers.http.utils.HTTPUtils;
import com.velteno.liboffers.utils.OffersLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class OfferImageDownloadControllerImpl implements OfferImageDownloadController {
	
	/**
	 * Fallback expiry of 24 hours (86,400,000 ms), used only when reading the Cache-Control header
	 * throws.
	 */
	public static final Long DEFAULT_OFFER_IMAGE_CACHE_EXPIRATION_TIME_MILLIS = TimeUnit.HOURS.toMillis(24); 
	
	@RootContext Context context;
	
	/**
	 * Holds every queued request that has not finished, running ones included; entries are removed
	 * only in the finally block of downloadImageDataForOffer. The concurrent queue lets background
	 * threads remove entries while other threads add to it or iterate it.
	 */
	private final Queue<ImageDownloadResourceDetails> requestQueue = new ConcurrentLinkedQueue<ImageDownloadResourceDetails>();

	/**
	 * Held weakly so the controller does not keep the callback alive; it starts empty, so results
	 * that arrive before setResultHandler are only logged.
	 */
	private WeakReference<OfferImageDownloadController.OfferImageDataClientResultHandler> resultHandler = new WeakReference<OfferImageDownloadController.OfferImageDataClientResultHandler>(null);
	/**
	 * Caps how many entries from the queue head may be in progress at once; 0 or less means no
	 * download is ever started.
	 */
	private int maxConcurrentDownloads = 1;

	
	
	@Override
	public void queueImageDataToDownloadForOffer(ImageDownloadResourceDetails imageDownloadResourceDetails){
		if(imageDownloadResourceDetails == null){
			throw new IllegalArgumentException("Invalid image download object");
		}if(imageDownloadResourceDetails.getOfferId() == null){
			throw new IllegalArgumentException("Invalid offer id for image download object");
		}else if(imageDownloadResourceDetails.getImageUrl() == null ||
				 imageDownloadResourceDetails.getImageUrl().isEmpty()){
			throw new IllegalArgumentException("Invalid image url for image download object");
		}else if(imageDownloadResourceDetails.getImageName() == null ||
				 imageDownloadResourceDetails.getImageName().isEmpty()){
			throw new IllegalArgumentException("Invalid image name for image download object");
		}else{
			OffersLog.d("Offers", "Queueing image download for offer: " + imageDownloadResourceDetails.getOfferId());
			OffersLog.d("Offers", "Image url: " + imageDownloadResourceDetails.getImageUrl());
			requestQueue.add(imageDownloadResourceDetails);
			// Scanning right away starts this request at once when fewer than
			// maxConcurrentDownloads entries are ahead of it; otherwise it waits for a finishing
			// download to rescan.
			checkForAnymoreImagesToBeDownloaded();
		}
	}
	
	@Override
	public void setResultHandler(OfferImageDataClientResultHandler resultHandler) {
		this.resultHandler = new WeakReference<OfferImageDownloadController.OfferImageDataClientResultHandler>(resultHandler);		
	}
	
	@Override
	public void setMaxConcurrentDownloads(int maxNumberOfConcurrentDownloads) {
		this.maxConcurrentDownloads = maxNumberOfConcurrentDownloads;
	}
	
	/**
	 * Counts entries already in progress as well as those it starts, so only the first
	 * maxConcurrentDownloads entries can run. Example with a limit of 2 and queue [A running, B,
	 * C]: A counts 1, B is claimed, started and counts 2, and C waits until A or B finishes and
	 * rescans.
	 */
	private void checkForAnymoreImagesToBeDownloaded(){
		OffersLog.d("Offers", "Checking for any more images to download...");
		
		try{
			Iterator<ImageDownloadResourceDetails> iterator = this.requestQueue.iterator();
	
			
			int processingCount = 0;
			while(iterator.hasNext() && processingCount < maxConcurrentDownloads){
				final ImageDownloadResourceDetails imageDownloadResourceDetails = iterator.next();
				// compareAndSet lets only one caller claim an entry, so overlapping scans from
				// different threads cannot start the same download twice.
				if(imageDownloadResourceDetails.getProcessing().compareAndSet(false, true)){
					downloadImageDataForOffer(imageDownloadResourceDetails);
					processingCount++;
				}
				else{
					processingCount++;
				}
			}
		}
		catch(Throwable e){
			OffersLog.e("Offers", "Exception occurred when trying to determine any other images " +
					"to download: " + e);
		}
	}
	
	/**
	 * Runs in the background through AndroidAnnotations. It reports either success or failure,
	 * then frees its queue slot in the finally block.
	 */
	@Background
	public void downloadImageDataForOffer(ImageDownloadResourceDetails imageDownloadResourceDetails){
		
		if(imageDownloadResourceDetails == null){
			throw new IllegalArgumentException("Null ImageDownloadResourceDetails");
		}
		
		try{
			OffersLog.d("Offers", "Downloading image data for offer with id " 
							   + imageDownloadResourceDetails.getOfferId() 
							   + " from: " 
							   + imageDownloadResourceDetails.getImageUrl());
			
			ImageDownloadResult imageDownloadResult = doDownloadImageDataForOffer(imageDownloadResourceDetails.getImageUrl());
			
			// A result whose data is null counts as a failure, the same as no result.
			if(imageDownloadResult == null || imageDownloadResult.imageData == null){
				onImageDownloadFailed(imageDownloadResourceDetails);
			}else{
				onImageDownloadComplete(imageDownloadResourceDetails, imageDownloadResult);
			}
		}
		catch(Throwable e){
			OffersLog.d("Offers", "Exception thrown when trying to download images" + e);
			
			onImageDownloadFailed(imageDownloadResourceDetails);
		}
		finally{
			// Removing the entry before rescanning frees its place among the first
			// maxConcurrentDownloads entries, so the rescan can start the next waiting one.
			this.requestQueue.remove(imageDownloadResourceDetails);
			
			checkForAnymoreImagesToBeDownloaded();
			
		}
	}
	

	/**
	 * Returns null when no attempt yields data. Exceptions from an attempt, including the
	 * IllegalArgumentException for a malformed URL, are logged here and not passed on.
	 */
	private ImageDownloadResult doDownloadImageDataForOffer(String imageUrlString) {
		
		ImageDownloadResult downloadResult = null; 
		
		if(imageUrlString == null || imageUrlString.isEmpty()){
			throw new IllegalArgumentException("No image name (url) supplied");
		}
		
		int requestCount = 1;
		// requestCount starts at 1 and must stay below DEFAULT_NUMBER_OF_RETRIES (3), so there are
		// at most two attempts; a null result or null data triggers the second attempt.
		while(requestCount < HTTPUtils.DEFAULT_NUMBER_OF_RETRIES && (downloadResult == null || downloadResult.imageData == null)){
			try{
				downloadResult = attemptDownloadImageDataForOfferFromUrl(imageUrlString);
			}
			catch(Throwable e){
				OffersLog.e("Offers", "Error downloading image data (attempt " + (requestCount + 1) + ") from: " + imageUrlString + " "+e);
			}
			++requestCount;
		}
		
		return downloadResult;
	}
	

	/**
	 * Reads the callback from the weak reference once and posts a Runnable to a Handler on the
	 * context's main looper, so imageDownloaded runs on the main thread rather than the background
	 * one. If no callback is available, the image data is dropped after logging.
	 */
	private void onImageDownloadComplete(ImageDownloadResourceDetails imageDownloadResourceDetails, ImageDownloadResult imageDownloadResult) {
		
		try{
			OffersLog.d("Offers", "Image download complete [URL " + imageDownloadResourceDetails.getImageUrl() + "]");
			final OfferImageDownloadController.OfferImageDataClientResultHandler resultHandler =  this.resultHandler.get();
			if(resultHandler != null){
				OffersLog.d("Offers", "Informing handler of image download finished");
				Runnable offersDownloadRunnable = new Runnable(){						
					@Override
					public void run(){
						resultHandler.imageDownloaded(imageDownloadResourceDetails.getOfferId(), 
													  imageDownloadResult.imageData, 
													  imageDownloadResourceDetails.getImageUrl(),
													  imageDownloadResourceDetails.getImageName(),
													  imageDownloadResult.cacheExpiryTime);
					}
				};
				
				Handler handler = new Handler(context.getMainLooper());
				handler.post(offersDownloadRunnable);
			}
			else{
				OffersLog.d("Offers", "Handler not available after image download completion");
			}
		}
		catch(Throwable e){
			OffersLog.e("Offers", "Error occurred whilst calling imageDownloaded: " + e);
		}
	}
	
	/**
	 * Same path as onImageDownloadComplete, but posts imageDownloadFailed, which carries no data
	 * or expiry.
	 */
	private void onImageDownloadFailed(ImageDownloadResourceDetails imageDownloadResourceDetails) {
		
		try{
			OffersLog.d("Offers", "Image download complete [URL " + imageDownloadResourceDetails.getImageUrl() + "]");
			final OfferImageDownloadController.OfferImageDataClientResultHandler resultHandler =  this.resultHandler.get();
			if(resultHandler != null){
				OffersLog.d("Offers", "Informing handler of image download finished");
				Runnable offersDownloadRunnable = new Runnable(){						
					@Override
					public void run(){
						resultHandler.imageDownloadFailed(imageDownloadResourceDetails.getOfferId(), 
													  imageDownloadResourceDetails.getImageUrl(),
													  imageDownloadResourceDetails.getImageName());
					}
				};
				
				Handler handler = new Handler(context.getMainLooper());
				handler.post(offersDownloadRunnable);
			}
			else{
				OffersLog.d("Offers", "Handler not available after image download completion");
			}
		}
		catch(Throwable e){
			OffersLog.e("Offers", "Error occurred whilst calling imageDownloaded: " + e);
		}
	}
	
	/**
	 * Errors from opening the connection propagate to the retry loop. Read errors, including a
	 * short body, return null instead, which that loop also treats as a failed attempt.
	 */
	private ImageDownloadResult attemptDownloadImageDataForOfferFromUrl(String imageUrlString) throws IOException {		
		
		byte[] buffer;
		
		URL imageUrl;
		try{
			imageUrl = new URL(imageUrlString);
		}
		catch(MalformedURLException exception){
			throw new IllegalArgumentException("Invalid URL in offer data: " +imageUrlString, exception);
		}
		
		URLConnection imageConnection = imageUrl.openConnection();
		int size = imageConnection.getContentLength();
		Long cacheExpiry = determineCacheExpiry(imageConnection);
				
		DataInputStream dataStream = null;
		try{
			dataStream = new DataInputStream(imageConnection.getInputStream());
			// The stream that we'll read the image data into; it grows with the data actually received
			ByteArrayOutputStream output = new ByteArrayOutputStream(size > 0 ? Math.min(size, 8192) : 8192);
			byte[] chunk = new byte[8192];
			// With a known length, each read asks only for the bytes still missing; for 20000
			// bytes the reads ask for up to 8192, 8192 and then 3616 bytes. When the length is -1
			// (unknown), reading goes on until the stream returns -1.
			while(size < 0 || output.size() < size){
				int toRead = size < 0 ? chunk.length : Math.min(chunk.length, size - output.size());
				int read = dataStream.read(chunk, 0, toRead);
				if(read == -1){
					break;
				}
				output.write(chunk, 0, read);
			}
			// Falling short of a known length means the body was cut off; the EOFException is
			// caught below and becomes a null result.
			if(size >= 0 && output.size() < size){
				throw new EOFException("Image data ended before expected length");
			}
			buffer = output.toByteArray();
	 		
		} catch (IOException e) {
		     OffersLog.e("Offers", "Error reading stream: " + e);
		     return null;
		}
		finally{
			if(dataStream != null){
				try {
					dataStream.close();
				} catch (Throwable t) {
					OffersLog.e("Offers", "Failed to close data input stream: " + t);
				} 
			}
		}
		
		return new ImageDownloadResult(buffer, cacheExpiry);
	}
		
	/**
	 * The 24-hour default applies only when reading or parsing the header throws; any value the
	 * helper returns is used as is.
	 */
	Long determineCacheExpiry(URLConnection connection){
		Long expiryTime;
		try{
			String cacheControl = connection.getHeaderField("Cache-Control");
			expiryTime = HTTPUtils.extractCacheExpiryTimeFromCacheControlHeader(cacheControl);
		}
		catch(Throwable t){
			OffersLog.w("Offers","Failed to obtain cache expiry time from cache-control header: " + t);
			expiryTime =  DEFAULT_OFFER_IMAGE_CACHE_EXPIRATION_TIME_MILLIS;
		}
		return expiryTime;
	}
	
	private final class ImageDownloadResult{
		
		private final Long cacheExpiryTime;
		private final byte[] imageData;
		
		public ImageDownloadResult(byte[] imageData, Long cacheExpiryTime){
			this.cacheExpiryTime = cacheExpiryTime;
			this.imageData = imageData;
		}
	}	
}
