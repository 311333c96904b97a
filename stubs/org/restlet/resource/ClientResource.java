/* Replacement for Restlet (not served), written from its callers here: a remote resource: builds the URI, sends a GET
 * with HttpURLConnection through a registered client connector, converts the JSON answer with the
 * first registered converter. It makes one attempt per call. */
package org.restlet.resource;

import org.restlet.Client;
import org.restlet.Request;
import org.restlet.data.ClientInfo;
import org.restlet.data.Header;
import org.restlet.data.Preference;
import org.restlet.data.Language;
import org.restlet.data.Status;
import org.restlet.engine.Engine;
import org.restlet.engine.connector.ConnectorHelper;
import org.restlet.engine.converter.ConverterHelper;
import org.restlet.util.Series;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientResource
{
  private final StringBuilder path;
  private final StringBuilder query = new StringBuilder();
  private final ClientInfo clientInfo = new ClientInfo();
  private final Map<String, Object> responseAttributes = new HashMap<String, Object>();

  public ClientResource(String uri)
  {
    path = new StringBuilder(uri);
  }

  /** A null segment is left out. */
  public void addSegment(String segment)
  {
    if (segment == null)
    {
      return;
    }
    if (path.length() == 0 || path.charAt(path.length() - 1) != '/')
    {
      path.append('/');
    }
    path.append(encode(segment).replace("+", "%20"));
  }

  public void addQueryParameter(String name, String value)
  {
    query.append(query.length() == 0 ? "?" : "&").append(encode(name)).append('=').append(encode(value));
  }

  public ClientInfo getClientInfo()
  {
    return clientInfo;
  }

  /**
   * This stub always returns 0, and get makes one attempt, unlike Restlet, whose ClientResource by
   * default retries twice after a 2000 ms delay.
   */
  public int getRetryAttempts()
  {
    return 0;
  }

  public long getRetryDelay()
  {
    return 0;
  }

  public Request getRequest()
  {
    return new Request(path.toString() + query);
  }

  /** Holds "org.restlet.http.headers": the Series of Header of the last response. */
  public Map<String, Object> getResponseAttributes()
  {
    return responseAttributes;
  }

  @SuppressWarnings("unchecked")
  public <T> T get(Class<T> target) throws ResourceException
  {
    String uri = getRequest().getResourceRef();
    if (!hasClientFor(uri))
    {
      throw new ResourceException(Status.CONNECTOR_ERROR_COMMUNICATION, "No client connector for " + uri);
    }
    String body;
    try
    {
      HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
      List<Preference<Language>> languages = clientInfo.getAcceptedLanguages();
      if (!languages.isEmpty())
      {
        // This stub sends only the first accepted language, with no quality value, unlike Restlet,
        // which sends the whole list.
        connection.setRequestProperty("Accept-Language", languages.get(0).getMetadata().getName());
      }
      connection.setRequestProperty("Accept", "application/json");
      int code = connection.getResponseCode();
      Series<Header> headers = new Series<Header>();
      for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet())
      {
        if (header.getKey() != null)
        {
          headers.add(new Header(header.getKey(), header.getValue().get(0)));
        }
      }
      responseAttributes.put("org.restlet.http.headers", headers);
      if (code >= 400)
      {
        throw new ResourceException(code, connection.getResponseMessage());
      }
      body = read(connection.getInputStream());
    }
    catch (IOException e)
    {
      throw new ResourceException(Status.CONNECTOR_ERROR_COMMUNICATION, e.toString());
    }
    if (target == String.class)
    {
      return (T) body;
    }
    List<ConverterHelper> converters = Engine.getInstance().getRegisteredConverters();
    if (converters.isEmpty() || body.isEmpty())
    {
      return null;
    }
    try
    {
      // This stub always takes the first registered converter, unlike Restlet, which scores the
      // registered converters and picks the best one for the target class and media type.
      return converters.get(0).toObject(body, target);
    }
    catch (Exception e)
    {
      throw new ResourceException(422, "Cannot convert the answer to " + target.getSimpleName() + ": " + e);
    }
  }

  private static boolean hasClientFor(String uri)
  {
    String scheme = uri.substring(0, Math.max(0, uri.indexOf(':')));
    for (ConnectorHelper<Client> client : Engine.getInstance().getRegisteredClients())
    {
      for (org.restlet.data.Protocol protocol : client.getProtocols())
      {
        if (protocol.getSchemeName().equalsIgnoreCase(scheme))
        {
          return true;
        }
      }
    }
    return false;
  }

  private static String encode(String value)
  {
    try
    {
      return URLEncoder.encode(value, "UTF-8");
    }
    catch (IOException e)
    {
      throw new IllegalStateException(e);
    }
  }

  private static String read(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0; )
    {
      out.write(buffer, 0, n);
    }
    in.close();
    return out.toString(StandardCharsets.UTF_8.name());
  }
}
