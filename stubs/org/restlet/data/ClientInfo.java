/* Replacement for Restlet (not served), written from its callers here: what the client tells the server about itself. */
package org.restlet.data;

import java.util.ArrayList;
import java.util.List;

public final class ClientInfo
{
  private List<Preference<Language>> acceptedLanguages = new ArrayList<Preference<Language>>();

  public List<Preference<Language>> getAcceptedLanguages()
  {
    return acceptedLanguages;
  }

  public void setAcceptedLanguages(List<Preference<Language>> acceptedLanguages)
  {
    this.acceptedLanguages = acceptedLanguages;
  }
}
