/* Replacement for Restlet (not served), written from its callers here: the process-wide registry of client connectors and converters. */
package org.restlet.engine;

import org.restlet.Client;
import org.restlet.engine.connector.ConnectorHelper;
import org.restlet.engine.converter.ConverterHelper;
import org.restlet.ext.gson.GsonConverter;
import org.restlet.ext.httpclient.HttpClientHelper;
import org.restlet.ext.jackson.JacksonConverter;

import java.util.ArrayList;
import java.util.List;

public class Engine
{
  private static Engine instance;

  private List<ConnectorHelper<Client>> registeredClients = new ArrayList<ConnectorHelper<Client>>();
  private List<ConverterHelper> registeredConverters = new ArrayList<ConverterHelper>();

  /** As Restlet finds them on the class path: the HTTP client and both JSON extensions. */
  private Engine()
  {
    registeredClients.add(new HttpClientHelper(null));
    registeredConverters.add(new GsonConverter());
    registeredConverters.add(new JacksonConverter());
  }

  public static synchronized Engine getInstance()
  {
    if (instance == null)
    {
      instance = new Engine();
    }
    return instance;
  }

  public List<ConnectorHelper<Client>> getRegisteredClients()
  {
    return registeredClients;
  }

  public void setRegisteredClients(List<ConnectorHelper<Client>> registeredClients)
  {
    this.registeredClients = registeredClients;
  }

  public List<ConverterHelper> getRegisteredConverters()
  {
    return registeredConverters;
  }

  public void setRegisteredConverters(List<ConverterHelper> registeredConverters)
  {
    this.registeredConverters = registeredConverters;
  }
}
