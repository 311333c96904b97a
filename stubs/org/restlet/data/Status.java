/* Replacement for Restlet (not served), written from its callers here: a response status. */
package org.restlet.data;

public final class Status
{
  /** Restlet's code for a request that could not reach the server. */
  public static final int CONNECTOR_ERROR_COMMUNICATION = 1001;

  private final int code;

  public Status(int code)
  {
    this.code = code;
  }

  public int getCode()
  {
    return code;
  }
}
