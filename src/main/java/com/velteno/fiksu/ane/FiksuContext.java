/*
 * Maps each native function's KEY string to a new instance of that function class, so the AIR
 * runtime can route ActionScript calls by name; the context keeps no state of its own, and its
 * constructor and dispose only log.
 */
package com.velteno.fiksu.ane;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the base class for the Fiksu context.
 */
public class FiksuContext extends FREContext
{
  /** Defines the name of our LOG */
  private static final String LOG_TAG = "FiksuContext";

  public FiksuContext(String extensionName)
  {
    Log.i(LOG_TAG, "Creating context - " + extensionName);
  }

  @Override
  public void dispose()
  {
    Log.i(LOG_TAG, "Dispose context");
  }

  @Override
  public Map<String, FREFunction> getFunctions()
  {
    Log.i(LOG_TAG, "Creating function Map");
    // A fresh map holding new function objects is built on every call.
    Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
    functionMap.put(FiksuFunctionInitialise.KEY, new FiksuFunctionInitialise());
    functionMap.put(FiksuFunctionUploadPurchaseEventWithPriceAndCurrency.KEY, new FiksuFunctionUploadPurchaseEventWithPriceAndCurrency());
    return functionMap;
  }
}
