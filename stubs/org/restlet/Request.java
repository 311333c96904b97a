/* Replacement for Restlet (not served), written from its callers here: the request of a ClientResource. */
package org.restlet;

public class Request
{
  private final String resourceRef;

  public Request(String resourceRef)
  {
    this.resourceRef = resourceRef;
  }

  /** The full URI the request is sent to. */
  public String getResourceRef()
  {
    return resourceRef;
  }
}
