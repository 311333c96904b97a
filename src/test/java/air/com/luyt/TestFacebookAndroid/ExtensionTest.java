/*
 * Robolectric tests that call the extension's functions by key through an FRERuntime bound to an
 * AppEntry activity, and check the results, started activities, dialogs and alarms. Each test gets
 * a fresh activity and runtime from the field initialisers. The @After step clears the signed-in
 * player that one test sets, so sign-in state does not leak into later tests. The call helper
 * fixes the extension class and the "googleplay" context, so tests pass only the key and
 * arguments.
 */
package air.com.luyt.TestFacebookAndroid;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRERuntime;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest
{
  private static final String ANE = Extension.class.getName();

  private final AppEntry activity = Robolectric.buildActivity(AppEntry.class).setup().get();
  private final FRERuntime runtime = new FRERuntime(activity);

  @After
  public void signOut()
  {
    Games.Players.setSignedInPlayer(null);
  }

  private FREObject call(String key, FREObject... args) throws Exception
  {
    return runtime.call(ANE, "googleplay", key, args);
  }

  @Test
  public void startAtLaunchKeepsTheDeviceIdWithoutSignIn() throws Exception
  {
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    // With false, start-at-launch returns null, starts no activity and leaves the player signed
    // out, yet the device id read from ANDROID_ID is still returned.
    assertNull(call("AirGooglePlayStartAtLaunch", FREObject.newObject(false)));
    assertEquals("a1b2c3", call("GetDeviceID").getAsString());
    assertNull(shadowOf(activity).getNextStartedActivity());
    assertFalse(call("GooglePlayIsLogin").getAsBool());
    assertNull(call("AirGooglePlayGamesGetActivePlayerName"));
  }

  @Test
  public void startAtLaunchWithTheFlagSignsInThroughTheSignInScreen() throws Exception
  {
    // The player must be set before the call, since the sign-in screen the call starts is expected
    // to finish at once and leave this player signed in.
    Games.Players.setSignedInPlayer(new Player("Ann", "p-17"));
    call("AirGooglePlayStartAtLaunch", FREObject.newObject(true));
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(SignInActivity.class.getName(), started.getComponent().getClassName());
    // The recorded intent is replayed into a real SignInActivity, because the shadow only records
    // the start and does not launch it.
    SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started).setup().get();
    assertTrue(signIn.isFinishing());
    assertTrue(call("GooglePlayIsLogin").getAsBool());
    FREObject player = call("AirGooglePlayGamesGetActivePlayerName");
    assertEquals("Ann", player.getProperty("name").getAsString());
    assertEquals("p-17", player.getProperty("ID").getAsString());
  }

  @Test
  public void startAtLaunchWithAMistypedFlagDoesNotInit() throws Exception
  {
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
    // A string where a boolean is expected makes the call return null and skip setup, so
    // GetDeviceID yields null even though ANDROID_ID is set.
    assertNull(call("AirGooglePlayStartAtLaunch", FREObject.newObject("yes")));
    assertNull(call("GetDeviceID").getAsString());
  }

  @Test
  public void deviceAndAppFacts() throws Exception
  {
    // The expected count is the number of cpuN entries under /sys/devices/system/cpu on the host
    // running the test.
    File[] cpus = new File("/sys/devices/system/cpu/").listFiles((dir, name) -> name.matches("cpu[0-9]+"));
    assertEquals("robolectric", call("GetBuildModel").getAsString());
    assertEquals("Game", call("GetAppNameFunction").getAsString());
    assertEquals(35, call("GetVersionNameFunction").getAsInt());
    assertEquals(cpus.length, call("GetCPUNumber").getAsInt());
    assertEquals(1, call("GetCurrentNetWorkTypeFunction").getAsInt());
    assertEquals("02:00:00:00:00:00", call("GetMacAddressFunction").getAsString());
  }

  @Test
  public void messageBoxShowsTitleMessageAndButton() throws Exception
  {
    call("ShowMessageBox", FREObject.newObject("Update"), FREObject.newObject("A new map"), FREObject.newObject("OK"));
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Update", shadowOf(dialog).getTitle().toString());
    assertEquals("A new map", shadowOf(dialog).getMessage().toString());
    assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
  }

  @Test
  public void messageBoxWithAMissingArgumentShowsNothing() throws Exception
  {
    // Only two of the three arguments are given, and the assertion expects no dialog at all.
    call("ShowMessageBox", FREObject.newObject("Update"), FREObject.newObject("A new map"));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void removeNotificationCancelsTheAlarmsBeforeTheId() throws Exception
  {
    AlarmManager alarms = activity.getSystemService(AlarmManager.class);
    for (int code = 1; code <= 3; code++)
    {
      alarms.set(AlarmManager.RTC, 1000L * code, android.app.PendingIntent.getBroadcast(activity, code,
          new Intent(activity.getPackageName()), android.app.PendingIntent.FLAG_IMMUTABLE));
    }
    // Alarms were registered with request codes 1 to 3 and triggers of 1000, 2000 and 3000 ms;
    // removing id 3 is expected to leave only the code-3 alarm at 3000 ms, so codes below the id
    // are cancelled.
    call("RemoveNotification", FREObject.newObject(3), FREObject.newObject(activity.getPackageName()));
    assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
    assertEquals(3000L, shadowOf(alarms).getScheduledAlarms().get(0).getTriggerAtMs());
    // The id passed as the string "4" is expected to cancel nothing, leaving the one alarm.
    call("RemoveNotification", FREObject.newObject("4"), FREObject.newObject(activity.getPackageName()));
    assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
  }
}
