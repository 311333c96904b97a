/* Replacement for Restlet (not served), written from its callers here: a connector and the protocols it speaks. */
package org.restlet.engine.connector;

import org.restlet.data.Protocol;

import java.util.ArrayList;
import java.util.List;

public class ConnectorHelper<T>
{
  private final List<Protocol> protocols = new ArrayList<Protocol>();

  public List<Protocol> getProtocols()
  {
    return protocols;
  }
}
