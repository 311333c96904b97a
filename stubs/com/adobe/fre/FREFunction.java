/* Stand-in for the Adobe AIR runtime's FREFunction (the runtime is a host program, not served). */
package com.adobe.fre;

/** A native function that the game calls by key through its context. */
public interface FREFunction
{
  FREObject call(FREContext context, FREObject[] args);
}
