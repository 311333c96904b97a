/*
 * Runs the "terms" context of OffersANE through FRERuntime.call. Before each session the test
 * either serves getLatest.json from the rule's server or takes that server down. Each session
 * starts with a pre-COPPA flag and a compliance level. The tests then read the status events and
 * the URLs and button texts the context answers. They also read the age compliance stored by
 * VeltenoSharedDataHandler, and the TermsActivity screen with its managed dialogs. The
 * configuration download and its effects land on other threads and on the main looper. events()
 * and awaitDownload therefore poll for up to 3 s. The screen is built by hand from the intent the
 * game recorded.
 */
package com.velteno.TermsANE;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.adobe.air.AppEntry;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRERuntime;
import com.velteno.OffersANE.OffersANE;
import com.velteno.libterms.config.VeltenoSharedDataHandler;
import com.velteno.libterms.ui.TermsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import standin.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsContextTest
{
  /**
   * Compliance levels passed as initialise's last argument. AGE_SENSITIVE turns up as
   * "ageSensitive" at the end of the request path.
   */
  static final int AGE_GATED = 0;
  static final int AGE_SENSITIVE = 1;
  static final int ADULT_CONTENT = 4;

  @Rule
  public ServerRule server = new ServerRule();

  private final AppEntry activity = Robolectric.buildActivity(AppEntry.class).setup().get();
  private final FRERuntime runtime = new FRERuntime(activity);

  private void serve(String json) throws Exception
  {
    server.serve("getLatest.json", json);
  }

  private void serverDown()
  {
    server.down();
  }

  /**
   * Each call idles the main looper afterwards, so events and screen starts posted there are
   * visible as soon as the call returns.
   */
  private FREObject call(String key, FREObject... args) throws Exception
  {
    FREObject result = runtime.call(OffersANE.class.getName(), "terms", key, args);
    shadowOf(Looper.getMainLooper()).idle();
    return result;
  }

  private void initialise(boolean preCoppa, int complianceLevel) throws Exception
  {
    // The arguments are the pre-COPPA flag, a null FREObject, and the compliance level. Calling
    // this again while a session waits starts a second session, which some tests rely on.
    call("initialiseTermsSession", FREObject.newObject(preCoppa), null, FREObject.newObject(complianceLevel));
  }

  /** The status event codes sent so far, once the download and the main thread have settled. */
  private List<String> events() throws Exception
  {
    List<String> codes = new ArrayList<String>();
    long end = System.currentTimeMillis() + 3000;
    // The loop polls every 20 ms and stops at the first non-empty batch. An event that arrives
    // later is left for the next call, and an empty list means nothing came within 3 s. Every
    // event must have the level "status".
    while (System.currentTimeMillis() < end && codes.isEmpty())
    {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
      for (String[] event : runtime.getContext(OffersANE.class.getName(), "terms").takeStatusEvents())
      {
        assertEquals("status", event[1]);
        codes.add(event[0]);
      }
    }
    return codes;
  }

  /** Waits for the configuration download that initialise started to be stored. */
  private void awaitDownload() throws Exception
  {
    long end = System.currentTimeMillis() + 3000;
    // urlForTOS contains the served host only once the downloaded configuration has been stored.
    // The loop gives up quietly after 3 s, and the URL assertions that follow then fail.
    while (System.currentTimeMillis() < end && !call("urlForTOS").getAsString().contains("terms.example.org"))
    {
      Thread.sleep(20);
    }
  }

  private TermsActivity showTermsScreen() throws Exception
  {
    call("showTermsUI");
    // The game activity only records the start of TermsActivity, so the screen is built from that
    // recorded intent.
    Intent intent = shadowOf(activity).getNextStartedActivity();
    return Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
  }

  private static void acceptWithAge(TermsActivity screen, int age)
  {
    ((SeekBar) screen.findViewById(id(screen, "ageSeekBar"))).setProgress(age);
    ((Button) screen.findViewById(id(screen, "acceptButton"))).performClick();
    // Idling after the click lets the outcome posted to the main looper land before the caller
    // checks it: the screen finishing, a dialog being asked for, or an event.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The managed dialog the screen asked for last. Robolectric's showDialog calls only
   * onCreateDialog(int), so the dialog is made here as Android makes it, with onCreateDialog(int, Bundle).
   */
  private static Dialog shownDialog(TermsActivity screen) throws Exception
  {
    Method create = TermsActivity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
    create.setAccessible(true);
    // The dialog id comes from the shadow's record of the last showDialog, and the Bundle is null.
    // The dialog is shown here so the tests can check isShowing and read its views.
    Dialog dialog = (Dialog) create.invoke(screen, shadowOf(screen).getLastShownDialogId(), null);
    dialog.show();
    return dialog;
  }

  private static int id(TermsActivity screen, String name)
  {
    // Layout ids carry a "velteno_" prefix, so id(screen, "acceptButton") looks up
    // velteno_acceptButton by resource name in the screen's package.
    return screen.getResources().getIdentifier("velteno_" + name, "id", screen.getPackageName());
  }

  /**
   * ageRequired 16 is the limit the accept tests cross: age 16 passes, while 15 and 12 fall under
   * it.
   */
  private static final String SERVED = "{\"termsOfService\":\"https://terms.example.org/tos\",\"eula\":\"https://terms.example.org/eula\","
      + "\"privacyPolicy\":\"https://terms.example.org/pp\",\"version\":7,\"ageRequired\":16,\"countryCode\":\"GB\","
      + "\"requiresTermsAccept\":true,\"ageFailureWaitTime\":300}";

  @Test
  public void initialiseDownloadsTheConfigAndAsksForTheDialog() throws Exception
  {
    serve(SERVED);
    assertTrue(call("isSupported").getAsBool());
    initialise(false, AGE_SENSITIVE);
    // A level other than pre-COPPA sends "pendingDialogDisplay" before the download finishes. The
    // download is then exactly one request, with the flag and the level in its path and the
    // language in an Accept-Language header.
    assertEquals(List.of("pendingDialogDisplay"), events());
    awaitDownload();
    assertEquals(List.of("GET /getLatest/unknown/0/terms-3.2-526,termsapi-1.3/air.com.coolfishgames.ironforce/Android/false/0/ageSensitive"
        + " [Accept-Language: en]"), server.requests());
    assertEquals("https://terms.example.org/tos", call("urlForTOS").getAsString());
    assertEquals("https://terms.example.org/eula", call("urlForEULA").getAsString());
    assertEquals("https://terms.example.org/pp", call("urlForPrivacyPolicy").getAsString());
  }

  @Test
  public void withTheServerDownTheDefaultsServe() throws Exception
  {
    serverDown();
    // With the server down, a pre-COPPA ADULT_CONTENT session answers "criteriaMet" at once. It
    // falls back to the built-in URLs and button texts and stores the compliance "over".
    initialise(true, ADULT_CONTENT);
    assertEquals(List.of("criteriaMet"), events());
    assertEquals("https://www.example.com/terms-of-service", call("urlForTOS").getAsString());
    assertEquals("Terms of Service", call("textForTOSButton").getAsString());
    assertEquals("EULA", call("textForEULAButton").getAsString());
    assertEquals("Privacy Policy", call("textForPrivacyPolicyButton").getAsString());
    assertEquals("over", new VeltenoSharedDataHandler(activity).getUserAgeCompliance());
  }

  @Test
  public void preCoppaAgeSensitiveGamesWaitForTheConfigThenHearTheOutcome() throws Exception
  {
    serve("{\"termsOfService\":\"https://terms.example.org/tos\",\"realNameSensitive\":true}");
    initialise(true, AGE_SENSITIVE);
    List<String> codes = new ArrayList<String>();
    // events() returns at its first non-empty batch, so the two outcome events may arrive in
    // separate polls. The loop keeps gathering until it has two, and fails if any poll comes back
    // empty.
    while (codes.size() < 2)
    {
      List<String> more = events();
      assertTrue("no more events after " + codes, !more.isEmpty());
      codes.addAll(more);
    }
    assertEquals(List.of("criteriaNotMet", "countryIsRealNameSensitive"), codes);
    assertEquals("under", new VeltenoSharedDataHandler(activity).getUserAgeCompliance());
  }

  @Test
  public void closeEndsTheSession() throws Exception
  {
    serverDown();
    initialise(true, ADULT_CONTENT);
    // After the session is closed, both the URL and the text queries return null.
    call("closeTermsSession");
    assertNull(call("urlForTOS"));
    assertNull(call("textForTOSButton"));
  }

  @Test
  public void termsScreenShowsLinksAndAgeBarAndAcceptsAnAgeOverTheLimit() throws Exception
  {
    serve(SERVED);
    initialise(false, AGE_GATED);
    assertEquals(List.of("pendingDialogDisplay"), events());
    awaitDownload();
    TermsActivity screen = showTermsScreen();
    TextView label = screen.findViewById(id(screen, "iAcceptLabel"));
    // The accept label carries three links, and the first is the terms-of-service URL from the
    // served config.
    assertEquals(3, label.getUrls().length);
    assertEquals("https://terms.example.org/tos", label.getUrls()[0].getURL());
    Button accept = screen.findViewById(id(screen, "acceptButton"));
    // Accept stays disabled until an age is chosen. Progress 18 is labelled "18+".
    assertFalse(accept.isEnabled());
    ((SeekBar) screen.findViewById(id(screen, "ageSeekBar"))).setProgress(18);
    assertEquals("18+", ((TextView) screen.findViewById(id(screen, "ageSeekBarText"))).getText().toString());
    // A second initialise while the screen is open sends its own "pendingDialogDisplay". Accepting
    // at 16 then produces one "criteriaMet" in all, not one for each session.
    initialise(false, AGE_GATED);
    assertEquals("a second session asks again", List.of("pendingDialogDisplay"), events());
    acceptWithAge(screen, 16);
    assertTrue(screen.isFinishing());
    assertEquals("only the current session answers", List.of("criteriaMet"), events());
  }

  @Test
  public void aRejectedInitialiseLeavesTheWaitingSessionToAnswer() throws Exception
  {
    serve(SERVED);
    initialise(false, AGE_GATED);
    assertEquals(List.of("pendingDialogDisplay"), events());
    awaitDownload();
    // This initialise with level 2 sends no status event before the accept. Otherwise that event
    // would come first in the batch and the single "criteriaMet" assertion would fail.
    initialise(false, 2);
    acceptWithAge(showTermsScreen(), 16);
    assertEquals(List.of("criteriaMet"), events());
  }

  @Test
  public void acceptingUnderTheServedAgeStartsTheLockdown() throws Exception
  {
    serve(SERVED);
    initialise(false, AGE_GATED);
    // This drains the "pendingDialogDisplay" event, so the later events() call sees only what the
    // accept causes.
    events();
    awaitDownload();
    TermsActivity screen = showTermsScreen();
    // At 15, under the served 16, the screen stays open and shows the lockdown dialog instead. No
    // status event follows.
    acceptWithAge(screen, 15);
    assertFalse(screen.isFinishing());
    Dialog lockdown = shownDialog(screen);
    assertTrue(lockdown.isShowing());
    assertEquals("Sorry, you are not old enough to play. Please try again later.",
        ((TextView) lockdown.findViewById(id(screen, "dialogMessage"))).getText().toString());
    assertEquals(List.of(), events());
  }

  @Test
  public void ageSensitiveGamesLetUnderAgePlayersPassAsNotMet() throws Exception
  {
    serve(SERVED);
    initialise(false, AGE_SENSITIVE);
    events();
    awaitDownload();
    // An age-sensitive game lets an age of 12 pass as "criteriaNotMet" rather than locking the
    // player out, and stores the compliance "under".
    acceptWithAge(showTermsScreen(), 12);
    assertEquals(List.of("criteriaNotMet"), events());
    assertEquals("under", new VeltenoSharedDataHandler(activity).getUserAgeCompliance());
  }

  @Test
  public void declineShowsTheErrorAndBackGoesHome() throws Exception
  {
    serverDown();
    initialise(false, AGE_GATED);
    events();
    TermsActivity screen = showTermsScreen();
    ((Button) screen.findViewById(id(screen, "declineButton"))).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Dialog declined = shownDialog(screen);
    assertEquals("You need to accept the terms to play.",
        ((TextView) declined.findViewById(id(screen, "dialogMessage"))).getText().toString());
    assertFalse(screen.isFinishing());
    screen.onBackPressed();
    assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
  }
}
