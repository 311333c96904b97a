/* Stand-in for the Adobe AIR runtime's FREExtension (the runtime is a host program, not served). */
package com.adobe.fre;

/** The entry class of a native extension, loaded by the runtime by class name. */
public interface FREExtension
{
  void initialize();

  FREContext createContext(String contextType);

  void dispose();
}
