/* Replacement for Restlet (not served), written from its callers here: an HTTP header. */
package org.restlet.data;

public final class Header
{
  private final String name;
  private final String value;

  public Header(String name, String value)
  {
    this.name = name;
    this.value = value;
  }

  public String getName()
  {
    return name;
  }

  public String getValue()
  {
    return value;
  }
}
