/* Replacement for Restlet (not served), written from its callers here: a preferred metadata value. */
package org.restlet.data;

public final class Preference<T>
{
  private final T metadata;

  public Preference(T metadata)
  {
    this.metadata = metadata;
  }

  public T getMetadata()
  {
    return metadata;
  }
}
