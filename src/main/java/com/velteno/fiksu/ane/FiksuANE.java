package com.velteno.fiksu.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * This is the base class for the Fiksu ANE.
 */
public class FiksuANE implements FREExtension
{
  private static final String LOG_TAG = "FiksuANE";

  /**
   * One context is shared: repeated createContext calls return this same instance until dispose.
   */
  private FiksuContext fiksuContext = null;

  /**
  * This method initializes this ANE only once.
  * It is called each time the ActionScript side of the application calls ExtensionContext.createExtensionContext().
  * So ensure the fiksuContext is only set once.
  * @param contextType must be "fiksu" to return the fiksuContext.
  * @return the FiksuContext, or null for any other context type
  */
  @Override
  public FREContext createContext(String contextType)
  {
    Log.i(LOG_TAG, "createContext - " + contextType);
    FREContext theContext = null;
    // Only "fiksu" yields a context; any other type returns null.
    if (contextType.equals("fiksu"))
    {
      try
      {
        if (fiksuContext == null)
        {
          Log.i(LOG_TAG, "Creating context");
          fiksuContext = new FiksuContext(contextType);
        }
        Log.i(LOG_TAG, "Setting context to be returned");
        theContext = fiksuContext;
      }
      catch (Exception e)
      {
        // A constructor failure is logged, and the method returns null.
        Log.e(LOG_TAG, "createContext failed");
        e.printStackTrace();
      }
    }

    if (theContext != null)
    {
      Log.i(LOG_TAG, "createContext complete");
    }
    else
    {
      Log.i(LOG_TAG, "invalid context");
    }

    return theContext;
  }

  /**
   * This method sets the fiksuContext to null ensuring that the context is no longer
   * going to respond to method calls.
   */
  @Override
  public void dispose()
  {
    Log.i(LOG_TAG, "Disposing extension");
    // Clearing the field lets a later createContext build a fresh context.
    if (fiksuContext != null)
    {
      fiksuContext.dispose();
    }
    fiksuContext = null;
  }

  /*
   * We don't need to do any initialization here.
   * Everything is initialized when createContext() is called.
   */
  @Override
  public void initialize()
  {
    Log.i(LOG_TAG, "Initialize");
  }
}
