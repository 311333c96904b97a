/* Stand-in for Fiksu's tracking SDK (an ad and analytics service, not rebuilt): logs what it is handed. */
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class FiksuTrackingManager
{
  private static final String LOG_TAG = "FiksuTrackingManager";

  public enum PurchaseEvent
  {
    EVENT1
  }

  public static void initialize(Application application)
  {
    Log.i(LOG_TAG, "initialize " + application.getPackageName());
  }

  public static void uploadPurchase(Context context, PurchaseEvent event, double price, String currency)
  {
    Log.i(LOG_TAG, "uploadPurchase " + event + " " + price + " " + currency);
  }
}
