package com.velteno.fiksu.ane;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.fiksu.asotracking.FiksuTrackingManager;

/**
 * This is the class for setting up the Fiksu tracking manager.
 */
public class FiksuFunctionInitialise implements FREFunction
{
  /**
   * Used when logging messages
   */
  public static final String LOG_TAG = "FiksuFunctionInitialise";

  /**
   * The String used to identify this method call both within Java and AS3.
   * These keys need to match.
   */
  public static final String KEY = "initialiseFiksuSession"; 

  /**
   * This method is called from the AS3.
   * 
   * @param context - FREContext
   * @param args - Not used.
   * @return null
   */
  @Override
  public FREObject call(FREContext context, FREObject[] args)
  {
    // The cast sits outside the try, so a context that is not a FiksuContext throws to the caller
    // instead of being logged.
    FiksuContext fiksuCtx = (FiksuContext)context;
    Log.i(LOG_TAG, "Invoked " + KEY);
    
    // Any failure here is only logged, and the call always returns null.
    try
    {
      Activity activity = fiksuCtx.getActivity();
      Application application = activity.getApplication();
      FiksuTrackingManager.initialize(application);
    }
    catch (Exception e)
    {	
      Log.e(LOG_TAG, e.getMessage());
      e.printStackTrace();
    }
    return null;
  }
}
