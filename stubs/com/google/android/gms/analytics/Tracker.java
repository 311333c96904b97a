/* Stand-in for Google Analytics' Tracker (an analytics service, not rebuilt): logs each hit it is sent. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker
{
  private static final String LOG_TAG = "GoogleAnalytics";

  private final String trackingId;

  Tracker(String trackingId)
  {
    this.trackingId = trackingId;
  }

  public void send(Map<String, String> hit)
  {
    Log.i(LOG_TAG, "send " + trackingId + " " + new TreeMap<String, String>(hit));
  }
}
