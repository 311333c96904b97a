/* Replacement for Restlet (not served), written from its callers here: the HTTP and HTTPS client connector (requests go through HttpURLConnection). */
package org.restlet.ext.httpclient;

import org.restlet.Client;
import org.restlet.data.Protocol;
import org.restlet.engine.connector.ConnectorHelper;

public class HttpClientHelper extends ConnectorHelper<Client>
{
  public HttpClientHelper(Client client)
  {
    getProtocols().add(Protocol.HTTP);
    getProtocols().add(Protocol.HTTPS);
  }
}
