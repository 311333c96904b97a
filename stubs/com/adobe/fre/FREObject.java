/* Stand-in for the Adobe AIR runtime's FREObject (the runtime is a host program, not served). */
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;

/** An ActionScript value: a number, a boolean, a string, or an Object with properties. */
public class FREObject
{
  private final Object value;
  private final Map<String, FREObject> properties;

  private FREObject(Object value, Map<String, FREObject> properties)
  {
    this.value = value;
    this.properties = properties;
  }

  /**
   * This stub ignores the constructor arguments and builds an empty property map, unlike the AIR
   * runtime, which constructs an ActionScript instance of that class from them.
   */
  public static FREObject newObject(int value) throws FREWrongThreadException
  {
    return new FREObject(value, null);
  }

  public static FREObject newObject(double value) throws FREWrongThreadException
  {
    return new FREObject(value, null);
  }

  public static FREObject newObject(boolean value) throws FREWrongThreadException
  {
    return new FREObject(value, null);
  }

  public static FREObject newObject(String value) throws FREWrongThreadException
  {
    return new FREObject(value, null);
  }

  public static FREObject newObject(String className, FREObject[] constructorArgs) throws FREWrongThreadException
  {
    return new FREObject(className, new LinkedHashMap<String, FREObject>());
  }

  public void setProperty(String name, FREObject property) throws FREInvalidObjectException
  {
    if (properties == null)
    {
      throw new FREInvalidObjectException("not an Object: " + value);
    }
    properties.put(name, property);
  }

  public FREObject getProperty(String name) throws FREInvalidObjectException
  {
    if (properties == null)
    {
      throw new FREInvalidObjectException("not an Object: " + value);
    }
    return properties.get(name);
  }

  public int getAsInt() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
  {
    if (value instanceof Boolean)
    {
      return ((Boolean) value) ? 1 : 0;
    }
    if (value instanceof Integer)
    {
      return (Integer) value;
    }
    throw mismatch("int");
  }

  public double getAsDouble() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
  {
    if (value instanceof Number && properties == null)
    {
      return ((Number) value).doubleValue();
    }
    throw mismatch("Number");
  }

  public boolean getAsBool() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
  {
    if (value instanceof Boolean)
    {
      return (Boolean) value;
    }
    throw mismatch("Boolean");
  }

  public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException
  {
    if ((value == null || value instanceof String) && properties == null)
    {
      return (String) value;
    }
    throw mismatch("String");
  }

  private FRETypeMismatchException mismatch(String type)
  {
    return new FRETypeMismatchException("not a " + type + ": " + value);
  }

  @Override
  public String toString()
  {
    return properties != null ? properties.toString() : String.valueOf(value);
  }
}
