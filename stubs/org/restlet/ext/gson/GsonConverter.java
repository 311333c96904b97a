/* Replacement for Restlet (not served), written from its callers here: JSON to objects by field name, through Gson. */
package org.restlet.ext.gson;

import com.google.gson.Gson;

import org.restlet.engine.converter.ConverterHelper;

public class GsonConverter extends ConverterHelper
{
  @Override
  public <T> T toObject(String json, Class<T> target)
  {
    return new Gson().fromJson(json, target);
  }
}
