/* Stand-in for the Adobe AIR runtime's FREContext (the runtime is a host program, not served). */
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A context of an extension: the runtime hands it the Activity, calls its functions by key
 * and keeps the status events it dispatches.
 */
public abstract class FREContext
{
  private Activity activity;
  private final List<String[]> statusEvents = new ArrayList<String[]>();

  public abstract Map<String, FREFunction> getFunctions();

  public abstract void dispose();

  public Activity getActivity()
  {
    return activity;
  }

  /** Called by the runtime with the Activity the game runs in. */
  public void setActivity(Activity activity)
  {
    this.activity = activity;
  }

  public void dispatchStatusEventAsync(String code, String level)
  {
    synchronized (statusEvents)
    {
      statusEvents.add(new String[] { code, level });
    }
  }

  /** The status events dispatched since the last call, each as {code, level}. */
  public List<String[]> takeStatusEvents()
  {
    synchronized (statusEvents)
    {
      List<String[]> events = new ArrayList<String[]>(statusEvents);
      statusEvents.clear();
      return events;
    }
  }
}
