/* Stand-in for the Adobe AIR runtime's FREInvalidObjectException (the runtime is a host program, not served). */
package com.adobe.fre;

public class FREInvalidObjectException extends Exception
{
  public FREInvalidObjectException(String message)
  {
    super(message);
  }
}
