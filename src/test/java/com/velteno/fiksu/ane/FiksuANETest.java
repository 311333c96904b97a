/*
 * Runs the native extension's functions through an AIR runtime built on a Robolectric activity and
 * checks what reaches the tracking manager's log. Each test reads that log back through tracked(),
 * so the checks rest on the logged message text rather than on return values.
 */
package com.velteno.fiksu.ane;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRERuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class FiksuANETest
{
  private static final String ANE = FiksuANE.class.getName();

  private final FRERuntime runtime = new FRERuntime(Robolectric.buildActivity(AppEntry.class).setup().get());

  /**
   * Gathers, in order, the message text of every entry logged under the tracking manager's tag; if
   * nothing was logged the list is empty.
   */
  private static List<String> tracked()
  {
    List<String> messages = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FiksuTrackingManager"))
    {
      messages.add(item.msg);
    }
    return messages;
  }

  @Test
  public void initialiseHandsTheApplicationToFiksu() throws Exception
  {
    assertNull(runtime.call(ANE, "fiksu", "initialiseFiksuSession"));
    // The session is started with the application's package id and the function hands back no
    // value.
    assertEquals(List.of("initialize air.com.coolfishgames.ironforce"), tracked());
  }

  @Test
  public void uploadsPurchaseWithPriceAndCurrencyAndDefaults() throws Exception
  {
    runtime.call(ANE, "fiksu", "uploadPurchaseEventWithPriceAndCurrency",
        FREObject.newObject("ann"), FREObject.newObject(2.5), FREObject.newObject("EUR"));
    // With null name and currency, the int 3 is logged as 3.0 with USD; the event name is EVENT1
    // in both calls, whatever name is passed.
    runtime.call(ANE, "fiksu", "uploadPurchaseEventWithPriceAndCurrency", null, FREObject.newObject(3), null);
    assertEquals(List.of("uploadPurchase EVENT1 2.5 EUR", "uploadPurchase EVENT1 3.0 USD"), tracked());
  }

  @Test
  public void missingArgumentUploadsNothing() throws Exception
  {
    // A call with only two arguments, and one whose price is the text "cheap", must each leave the
    // log empty.
    runtime.call(ANE, "fiksu", "uploadPurchaseEventWithPriceAndCurrency",
        FREObject.newObject("ann"), FREObject.newObject(2.5));
    runtime.call(ANE, "fiksu", "uploadPurchaseEventWithPriceAndCurrency",
        FREObject.newObject("ann"), FREObject.newObject("cheap"), FREObject.newObject("EUR"));
    assertEquals(List.of(), tracked());
  }

  @Test
  public void onlyTheFiksuContextTypeIsServed()
  {
    assertNull(new FiksuANE().createContext("offers"));
  }
}
