/*
 * Drives the share and analytics extensions through FRERuntime.call, as the AIR runtime would,
 * against a Robolectric game activity. The first test follows the chain a status share starts: the
 * call returns null and asks the game to start ShareDialogActivity. That activity, built from the
 * captured intent, finishes during setup and leaves one status event on the "facebook" context,
 * with the callback name as its code and "CANCELLED" as its level. The second test only checks
 * that two calls return null.
 */
package com.midedor.ane.AirFacebook;

import android.content.Intent;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRERuntime;
import com.midedor.flurry.FlurryExtension;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AirFacebookExtensionTest
{
  private final AppEntry activity = Robolectric.buildActivity(AppEntry.class).setup().get();
  private final FRERuntime runtime = new FRERuntime(activity);

  @Test
  public void shareStatusDialogReportsItsOutcomeUnderTheCallback() throws Exception
  {
    String ane = AirFacebookExtension.class.getName();
    assertNull(runtime.call(ane, "facebook", "shareStatusDialog", FREObject.newObject("onStatusShared")));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(ShareDialogActivity.class.getName(), started.getComponent().getClassName());
    // Robolectric records started intents instead of launching them, so the activity is built here
    // from the captured intent to run its part of the flow.
    ShareDialogActivity share = Robolectric.buildActivity(ShareDialogActivity.class, started).setup().get();
    assertTrue(share.isFinishing());
    assertArrayEquals(new String[] { "onStatusShared", "CANCELLED" },
        runtime.getContext(ane, "facebook").takeStatusEvents().get(0));
  }

  @Test
  public void canPresentMessageDialogAndFlurryAnswerNull() throws Exception
  {
    assertNull(runtime.call(AirFacebookExtension.class.getName(), "facebook", "canPresentMessageDialog"));
    assertNull(runtime.call(FlurryExtension.class.getName(), "flurry", "setSendEventsOnPause", FREObject.newObject(true)));
  }
}
