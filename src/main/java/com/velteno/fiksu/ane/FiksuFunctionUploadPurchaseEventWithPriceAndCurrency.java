package com.velteno.fiksu.ane;

import android.app.Activity;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.fiksu.asotracking.FiksuTrackingManager;

/**
 * This is the class for uploading purchase information to Fiksu.
 */
public class FiksuFunctionUploadPurchaseEventWithPriceAndCurrency implements FREFunction {

  /**
   * Used when logging messages
   */
  public static final String LOG_TAG = "FiksuFunctionUploadPurchaseEventWithPriceAndCurrency";

  /**
   * The String used to identify this method call both within Java and AS3.
   * These keys need to match.
   */
  public static final String KEY = "uploadPurchaseEventWithPriceAndCurrency"; 

  /**
   * This method is called from the AS3.
   * 
   * @param context - FREContext
   * @param args - username, price and currency
   * @return null
   */
  @Override
  public FREObject call(FREContext context, FREObject[] args)
  {
    FiksuContext fiksuCtx = (FiksuContext)context;
    Log.i(LOG_TAG, "Invoked " + KEY);

    try
    {
      Activity activity = fiksuCtx.getActivity();
      // Each null argument keeps its default: an empty username, a price of zero, and the currency
      // "USD".
      String username = "";
      // Expects at least three arguments. With fewer, the index error is caught below and nothing
      // is uploaded.
      FREObject inputUsername = args[0];
      if (inputUsername != null)
      {
        username = inputUsername.getAsString();
      }

      Double price = 0d;
      FREObject inputPrice = args[1];
      if (inputPrice != null)
      {
        price = inputPrice.getAsDouble();
      }

      String currency = "USD";
      FREObject inputCurrency = args[2];
      if (inputCurrency != null)
      {
        currency = inputCurrency.getAsString();
      }

      // The username is only logged; it is not part of the upload.
      Log.i(LOG_TAG, "[username=" + username + "][price=" + price + "][currency=" + currency + "]");

      // Every purchase is reported as EVENT1 with the application context.
      FiksuTrackingManager.uploadPurchase (activity.getApplicationContext(), FiksuTrackingManager.PurchaseEvent.EVENT1, price, currency);
    }
    catch (Exception e)
    {	
      Log.e(LOG_TAG, e.getMessage());
      e.printStackTrace();
    }

    return null;
  }
}
