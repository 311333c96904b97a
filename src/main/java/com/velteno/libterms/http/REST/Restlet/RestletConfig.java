/*
 * Configures the process-wide Restlet engine singleton once. While it still holds more than one
 * client connector or converter, the client list is cut down to the first HTTPS-capable helper and
 * every converter is replaced by a single Gson converter. Later calls find at most one of each and
 * only log, so calling it again is harmless.
 */
package com.velteno.libterms.http.REST.Restlet;

import com.velteno.libterms.utils.TermsLog;

import java.util.ArrayList;
import java.util.List;

import org.restlet.Client;
import org.restlet.data.Protocol;
import org.restlet.engine.Engine;
import org.restlet.engine.connector.ConnectorHelper;
import org.restlet.engine.converter.ConverterHelper;
import org.restlet.ext.gson.GsonConverter;

public final class RestletConfig {

    private RestletConfig() {}

    public static void initialiseRestlet() {
        final Engine restletEngine = Engine.getInstance();

        if (needsConfiguration(restletEngine)) {
            TermsLog.d("RestletConfig", "Setting up Restlet for the first time");
            keepOnlyHttpsClients(restletEngine);
            TermsLog.d("RestletConfig", "Client Connectors: " + restletEngine.getRegisteredClients());

            replaceConvertersWithGson(restletEngine);
            TermsLog.d("RestletConfig", "Converters: " + restletEngine.getRegisteredConverters());
        } else {
            TermsLog.d("RestletConfig", "Restlet is already setup.");
        }
    }

    private static void keepOnlyHttpsClients(final Engine restletEngine) {
        final List<ConnectorHelper<Client>> usedClients = restletEngine.getRegisteredClients();
        // Only the first helper that lists HTTPS is kept, and the break stops the search there; if
        // no helper supports HTTPS, the engine is left with an empty client list.
        final List<ConnectorHelper<Client>> clients = new ArrayList<ConnectorHelper<Client>>(1);
        for (final ConnectorHelper<Client> client : usedClients) {
            if (client.getProtocols().contains(Protocol.HTTPS)) {
                clients.add(client);
                break;
            }
        }
        restletEngine.setRegisteredClients(clients);
    }

    private static void replaceConvertersWithGson(final Engine restletEngine) {
        // The old list is emptied as well as replaced, so nothing else holding that list keeps the
        // default converters.
        restletEngine.getRegisteredConverters().clear();
        final List<ConverterHelper> converters = new ArrayList<ConverterHelper>(1);
        converters.add(new GsonConverter());
        restletEngine.setRegisteredConverters(converters);
    }

    // More than one client or converter means the engine still has its defaults registered.
    private static boolean needsConfiguration(Engine restletEngine) {
        // After configuration each list holds at most one entry, so this returns false; an engine
        // with zero or one of each is also treated as already set up.
        return restletEngine.getRegisteredClients().size() > 1 ||
               restletEngine.getRegisteredConverters().size() > 1;
    }
}
