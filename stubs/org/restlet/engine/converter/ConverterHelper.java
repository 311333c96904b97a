/* Replacement for Restlet (not served), written from its callers here: turns a response entity into an object. */
package org.restlet.engine.converter;

public abstract class ConverterHelper
{
  public abstract <T> T toObject(String json, Class<T> target) throws Exception;
}
