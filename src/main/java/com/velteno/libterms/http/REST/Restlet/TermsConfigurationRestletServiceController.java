/*
 * Downloads the terms configuration from a REST endpoint through one Restlet ClientResource. The
 * constructor makes sure the shared engine is configured, appends a fixed sequence of path
 * segments taken from the request parameters and sets a single Accept-Language preference.
 * downloadConfiguration sends a GET, lets the registered converter turn the body into a
 * TermsConfig and wraps it in a download result. Request failures are logged and rethrown; a body
 * that converts to nothing becomes an IllegalStateException.
 */
package com.velteno.libterms.http.REST.Restlet;

import com.velteno.libterms.http.REST.TermsConfigurationRESTService;
import com.velteno.libterms.http.TermsConfigurationDownloadResult;
import com.velteno.libterms.http.TermsConfigurationRequestParameters;
import com.velteno.libterms.model.TermsConfig;
import com.velteno.libterms.utils.TermsLog;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.ClientInfo;
import org.restlet.data.Language;
import org.restlet.data.Preference;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

/*
 * This class uses 1 instance of a Restlet Client Resource, which is set up when
 * TermsConfigurationRestletServiceController is created.
 */
public final class TermsConfigurationRestletServiceController implements TermsConfigurationRESTService {

    private final TermsConfigurationRequestParameters requestParameters;
    /**
     * Holds the full request path, built once in the constructor, so every call to
     * downloadConfiguration requests the same URL.
     */
    private final ClientResource clientResource;

    public TermsConfigurationRestletServiceController(final TermsConfigurationRequestParameters requestParameters) {
        // The endpoint is read before the other constructor runs, so null request parameters fail
        // here with a NullPointerException.
        this(requestParameters, new ClientResource(requestParameters.endpoint));
    }

    private TermsConfigurationRestletServiceController(final TermsConfigurationRequestParameters requestParameters,
                                               final ClientResource restletService) {
        this.requestParameters = requestParameters;
        // Sets up the shared engine before any request from this resource is sent.
        RestletConfig.initialiseRestlet();
        this.clientResource = restletService;
        // Segments are appended in this order, for example
        // endpoint/getLatest/{countryCode}/{currentVersion}/{sdkVersion}/{appId}/Android/{preCOPPA}/{ageWhenAccepted}/{complianceLevelString}.
        buildRequestPath();
        setAcceptLanguageHeader();
    }

    @Override
    public TermsConfigurationDownloadResult downloadConfiguration() {

        try {
            // The GET blocks until the response arrives, and the engine's converter maps the body
            // onto TermsConfig fields.
            final TermsConfig jsonConfig = this.clientResource.get(TermsConfig.class);

            if(jsonConfig == null) {
                throw new IllegalStateException("Failed to convert downloaded config data to JSON representation");
            }
            TermsLog.d("TermsConfigurationRestletServiceController", "Data: " + jsonConfig);
            return new TermsConfigurationDownloadResult(jsonConfig);
        } catch (ResourceException exception) {
            TermsLog.e("TermsConfigurationRestletServiceController", "Failed to download terms: " + exception);
            // The exception is rethrown after logging so the caller decides how to handle the
            // failed download; the IllegalStateException above is not caught here and passes
            // straight out.
            throw exception;
        }
    }

    private void buildRequestPath() {
        this.clientResource.addSegment("getLatest");
        this.clientResource.addSegment(this.requestParameters.countryCode);
        // toString is called on currentVersion, preCOPPA and ageWhenAccepted, so a null in any of
        // them makes construction fail with a NullPointerException.
        this.clientResource.addSegment(this.requestParameters.currentVersion.toString());
        this.clientResource.addSegment(this.requestParameters.sdkVersion);
        this.clientResource.addSegment(this.requestParameters.appId);
        this.clientResource.addSegment("Android");
        this.clientResource.addSegment(this.requestParameters.preCOPPA.toString());
        this.clientResource.addSegment(this.requestParameters.ageWhenAccepted.toString());
        this.clientResource.addSegment(this.requestParameters.complianceLevelString);
    }

    private void setAcceptLanguageHeader() {
        try {
            final ClientInfo clientInfo = this.clientResource.getClientInfo();
            final List<Preference<Language>> acceptedLanguages = new ArrayList<Preference<Language>>(1);
            final Language currentDeviceLanguage = new Language(this.requestParameters.acceptLanguage);
            acceptedLanguages.add(new Preference<Language>(currentDeviceLanguage));
            clientInfo.setAcceptedLanguages(acceptedLanguages);
            TermsLog.d("TermsConfigurationRestletServiceController", "Device language for HTTP 'accept-language' Header: " +
                    this.requestParameters.acceptLanguage);
        } catch (Throwable t) {
            TermsLog.e("TermsConfigurationRestletServiceController", "Failed to set accept-language header");
        }
    }
}
