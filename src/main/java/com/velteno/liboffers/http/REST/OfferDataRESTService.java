package com.velteno.liboffers.http.REST;

/**
 * One offers feed request; failures are thrown.
 */
public interface OfferDataRESTService {

    OfferDataDownloadResult downloadOfferData();
}
