/*
 * Plays the native game's part for the terms bridge: initialises it from Java with a compliance
 * level, starts terms, then drives the terms screen and reads the bridge's callback flags. A local
 * server serves the terms config, and helpers idle the main looper while waiting so responses and
 * UI callbacks run. Each test builds its session through startSession, so isInitialized and
 * initTerms are checked every time.
 */
package com.velteno.libterms;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;

import com.adobe.air.AppEntry;
import com.velteno.libterms.config.SharedData;
import com.velteno.libterms.ui.TermsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.ServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TermsNDKWrapperTest
{
  /**
   * The JSON is left open so each test can close it with a brace or add a field first; the
   * required age is 16.
   */
  private static final String SERVED = "{\"termsOfService\":\"https://terms.example.org/tos\",\"eula\":\"https://terms.example.org/eula\","
      + "\"privacyPolicy\":\"https://terms.example.org/pp\",\"version\":3,\"ageRequired\":16,\"requiresTermsAccept\":true";

  @Rule
  public ServerRule server = new ServerRule();

  private final AppEntry activity = Robolectric.buildActivity(AppEntry.class).setup().get();

  /** The native game's part: init from Java with that level, then initTerms. */
  private TermsNDKWrapper startSession(Terms.TermsComplianceLevel level) throws Exception
  {
    TermsNDKWrapper.initTermsNDKWrapperFromJava(activity, null, level);
    TermsNDKWrapper wrapper = new TermsNDKWrapper();
    assertTrue(wrapper.isInitialized());
    assertTrue(wrapper.initTerms(false));
    return wrapper;
  }

  private static void await(Callable<Boolean> condition) throws Exception
  {
    // Polls every 20 ms for up to 3 s, idling the main looper so posted callbacks run; on timeout
    // it returns quietly and the following assertion fails instead.
    long end = System.currentTimeMillis() + 3000;
    while (System.currentTimeMillis() < end && !condition.call())
    {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  private void awaitRequests(int count) throws Exception
  {
    await(() -> server.requests().size() >= count);
    // The extra 100 ms and idle let the response to the last request be handled after the request
    // is seen.
    Thread.sleep(100);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void acceptOnTermsScreen(TermsNDKWrapper wrapper, int age)
  {
    wrapper.displayDialog();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    TermsActivity screen = Robolectric.buildActivity(TermsActivity.class, intent).setup().get();
    // Views are found by resource name in the screen's package, then the age is set on the seek
    // bar and accept is clicked.
    String pkg = screen.getPackageName();
    ((SeekBar) screen.findViewById(screen.getResources().getIdentifier("velteno_ageSeekBar", "id", pkg))).setProgress(age);
    ((Button) screen.findViewById(screen.getResources().getIdentifier("velteno_acceptButton", "id", pkg))).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void bridgeRunsTheDialogAndReportsThroughItsFlags() throws Exception
  {
    server.serve("getLatest.json", SERVED + "}");
    TermsNDKWrapper wrapper = startSession(Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED);
    // Under the age-gated level the pending-dialog flag is set as soon as terms start, before the
    // config arrives.
    assertTrue(wrapper.ageVerificationPendingDialogDisplayCallbackCalled());
    awaitRequests(1);
    // Age 17 is above the served requirement of 16, so the criteria are met and the dialog closes.
    acceptOnTermsScreen(wrapper, 17);
    assertTrue(wrapper.ageVerificationCriteriaMetCallbackCalled());
    assertFalse(wrapper.isDialogStillDisplayed());

    wrapper.displayTermsOfService();
    // Each display call opens the matching URL from the served config.
    assertEquals("https://terms.example.org/tos", shadowOf(activity).getNextStartedActivity().getDataString());
    wrapper.displayPrivacyPolicy();
    assertEquals("https://terms.example.org/pp", shadowOf(activity).getNextStartedActivity().getDataString());
    wrapper.displayEndUserLicenseAgreement();
    assertEquals("https://terms.example.org/eula", shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void underAgeAcceptInAnAgeSensitiveGameClosesTheDialogAsNotMet() throws Exception
  {
    server.serve("getLatest.json", SERVED + "}");
    TermsNDKWrapper wrapper = startSession(Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE);
    awaitRequests(1);
    // Age 10 is under 16, so the dialog closes with the criteria not met.
    acceptOnTermsScreen(wrapper, 10);
    assertTrue(wrapper.ageVerificationCriteriaNotMetCallbackCalled());
    assertFalse(wrapper.isDialogStillDisplayed());
  }

  @Test
  public void countryIsRealNameSensitiveWhenTheServerSaysSo() throws Exception
  {
    server.serve("getLatest.json", SERVED + ",\"realNameSensitive\":true}");
    TermsNDKWrapper wrapper = startSession(Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT);
    await(wrapper::countryIsRealNameSensitiveCallbackCalled);
    assertTrue(wrapper.countryIsRealNameSensitiveCallbackCalled());
  }

  @Test
  public void configIsCachedForFourteenDays() throws Exception
  {
    server.serve("getLatest.json", SERVED + "}");
    startSession(Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT);
    awaitRequests(1);
    startSession(Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT);
    // A second session within the cache period must not fetch again, so the count stays at one.
    Thread.sleep(200);
    assertEquals(1, server.requests().size());

    SharedData stored = new SharedData(activity);
    stored.loadStoredConfig();
    // Backdating the last check by 15 days, past the 14 day limit, makes the next session fetch
    // again.
    stored.setDateLastCheckedDate(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15)));
    stored.saveStoredConfig();
    startSession(Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_FULLY_COMPLIANT_ADULT_CONTENT);
    awaitRequests(2);
    assertEquals(2, server.requests().size());
  }

  @Test
  public void changingToAgeGatedAsksAnUnderAgePlayerAgain() throws Exception
  {
    server.serve("getLatest.json", SERVED + "}");
    TermsNDKWrapper wrapper = startSession(Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_SENSITIVE);
    awaitRequests(1);
    acceptOnTermsScreen(wrapper, 12);
    assertTrue(wrapper.ageVerificationCriteriaNotMetCallbackCalled());

    wrapper = startSession(Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED);
    assertTrue(wrapper.ageVerificationPendingDialogDisplayCallbackCalled());
    awaitRequests(2);
    // The second request carries the false passed to initTerms, the age 12 given before and the
    // age-gated level.
    assertTrue(server.requests().get(1).contains("/Android/false/12/ageGated"));
  }

  @Test
  public void serverCanTurnOffTheAgeGateAndTheTerms() throws Exception
  {
    server.serve("getLatest.json", "{\"ageRequired\":0,\"requiresTermsAccept\":false}");
    TermsNDKWrapper wrapper = startSession(Terms.TermsComplianceLevel.TERMS_COMPLIANCE_LEVEL_AGE_GATED);
    // The flag is set at start even though this config needs no age, and the met flag follows once
    // the config is handled.
    assertTrue(wrapper.ageVerificationPendingDialogDisplayCallbackCalled());
    await(wrapper::ageVerificationCriteriaMetCallbackCalled);
    assertTrue(wrapper.ageVerificationCriteriaMetCallbackCalled());
  }
}
