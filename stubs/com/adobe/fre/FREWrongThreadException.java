/* Stand-in for the Adobe AIR runtime's FREWrongThreadException (the runtime is a host program, not served). */
package com.adobe.fre;

public class FREWrongThreadException extends Exception
{
  public FREWrongThreadException(String message)
  {
    super(message);
  }
}
