/* Replacement for Restlet (not served), written from its callers here: a failed request with its status. */
package org.restlet.resource;

import org.restlet.data.Status;

public class ResourceException extends RuntimeException
{
  private final Status status;

  public ResourceException(int code, String message)
  {
    super(message + " (" + code + ")");
    this.status = new Status(code);
  }

  public Status getStatus()
  {
    return status;
  }
}
