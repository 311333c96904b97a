/*
 * Fetches the latest terms configuration over HTTP with Restlet. initialiseWithURL sets up the
 * process-wide Restlet engine and a ClientResource for the base URL. downloadConfig then extends
 * that resource's path with the request values, sets the accepted language, and decodes the JSON
 * reply into a TermsConfig through the Jackson converter. initialiseWithURL must run first, since
 * downloadConfig uses the client it creates.
 */
package com.velteno.libterms.http.REST.Restlet;

import android.util.Log;

import com.velteno.libterms.http.REST.TermsConfigRESTService;
import com.velteno.libterms.model.TermsConfig;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.ClientInfo;
import org.restlet.data.Language;
import org.restlet.data.Preference;
import org.restlet.engine.Engine;
import org.restlet.ext.httpclient.HttpClientHelper;
import org.restlet.ext.jackson.JacksonConverter;
import org.restlet.resource.ClientResource;
import org.restlet.resource.ResourceException;

/**
 * Class that uses Restlet to ask for a {@link com.velteno.libterms.model.TermsConfig}
 */
public class TermsConfigRestletServiceController implements TermsConfigRESTService
{

	/**
	 * Base resource created by initialiseWithURL; downloadConfig appends its path segments to this
	 * same object.
	 */
	private ClientResource client;

	@Override
	public void initialiseWithURL(String targetURL)
	{

		// Setup the converters (and client)
		Engine.getInstance().getRegisteredConverters().add(new JacksonConverter());
		// Engine registries are shared by the whole process, so clearing the client list here
		// replaces the connector for every Restlet client with the Apache HttpClient helper.
		Engine.getInstance().getRegisteredClients().clear();
		Engine.getInstance().getRegisteredClients().add(new HttpClientHelper(null));
		client = new ClientResource(targetURL);
	}

	@Override
	public TermsConfig downloadConfig(
            String countryCode,
            Integer currentVersion,
            String sdkVersion,
			String appId,
            String platform,
            Boolean preCOPPA,
            Integer authAge,
            String compliance,
            String acceptedLanguage)
	{

		TermsConfig data;

		try
		{
			// A null country, version or age is sent as "unknown", 0 and 0, so with none of them
			// stored the path becomes
			// base/getLatest/unknown/0/sdk/app/platform/preCOPPA/0/compliance.
			String theCountryCode = countryCode != null ? countryCode : "unknown";
			Integer theCurrentVersion = currentVersion != null ? currentVersion : 0;
			Integer age = authAge != null ? authAge : 0;
			client.addSegment("getLatest");

			client.addSegment(theCountryCode);
            client.addSegment(theCurrentVersion.toString());
            client.addSegment(sdkVersion);
            client.addSegment(appId);

            client.addSegment(platform);
            client.addSegment(preCOPPA.toString());
            client.addSegment(age.toString());
            client.addSegment(compliance);

			// Setting the accept languages must be done through Restlet utility objects
			ClientInfo clientInfo = client.getClientInfo();
			if (clientInfo != null) {
				// A failure while building the language preference is logged and swallowed, so the
				// request still goes out, just without the Accept-Language preference.
				try {
					List<Preference<Language>> languageList = new ArrayList<Preference<Language>>(1);
					Language clientLanguage = new Language(acceptedLanguage);

					Preference<Language> languagePreference = new Preference<Language>(clientLanguage);
					languageList.add(languagePreference);

					clientInfo.setAcceptedLanguages(languageList);
				}
				catch(Throwable e) {
					Log.e("TermsConfigRestletServiceController", "Failed to set Restlet language preferences");
				}
			}

            // Issues the GET, and the registered Jackson converter turns the response body into a
            // TermsConfig; a ResourceException, such as an HTTP error status, is logged and
            // rethrown to the caller.
            data = client.get(TermsConfig.class);
        } catch (ResourceException e)
        {
			Log.e("TermsConfigRestletServiceController", "Failed to download terms");
            throw e;
        }

        Log.d("TermsConfigRestletServiceController", "Data: " + data);

        // A null conversion result becomes an IllegalStateException, so callers get either a
        // config or an exception, never null.
        if (data != null) {
            return data;

        } else {
            throw new IllegalStateException("Failed to convert downloaded config data to JSON representation");
        }
    }
}
