/* Replacement for Restlet (not served), written from its callers here: a language tag. */
package org.restlet.data;

public final class Language
{
  private final String name;

  public Language(String name)
  {
    if (name == null || name.isEmpty())
    {
      throw new IllegalArgumentException("Language name must not be empty");
    }
    this.name = name;
  }

  public String getName()
  {
    return name;
  }
}
