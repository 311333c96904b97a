/* Replacement for Restlet (not served), written from its callers here: JSON to objects through their setters, with Jackson. */
package org.restlet.ext.jackson;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.restlet.engine.converter.ConverterHelper;

public class JacksonConverter extends ConverterHelper
{
  @Override
  public <T> T toObject(String json, Class<T> target) throws Exception
  {
    return new ObjectMapper().readValue(json, target);
  }
}
