package com.velteno.libterms;

import com.adobe.air.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The native bridge start: does the native game's part for TermsNDKWrapper under Robolectric.
 * -Dserver=DIR serves that folder as the terms server, -Dlevel is the compliance level's ordinal,
 * -DpreCoppa its flag, -Dage the age the player gives on the terms screen.
 * Not matched by Surefire's default includes: run it with -Dtest=NativeBridgeExample.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeBridgeExample
{
  @Test
  public void run() throws Exception
  {
    ShadowLog.stream = System.out;
    Device device = new Device();
    if (System.getProperty("server") != null)
    {
      device.startServer(System.getProperty("server"));
    }
    Terms.TermsComplianceLevel level = Terms.TermsComplianceLevel.values()[Integer.getInteger("level", 1)];
    TermsNDKWrapper.initTermsNDKWrapperFromJava(device.getGame(), null, level);
    TermsNDKWrapper wrapper = new TermsNDKWrapper();
    System.out.println("NATIVE isInitialized -> " + wrapper.isInitialized());
    System.out.println("NATIVE initTerms(" + Boolean.getBoolean("preCoppa") + ") -> " + wrapper.initTerms(Boolean.getBoolean("preCoppa")));
    device.await(1000);
    printFlags(wrapper);
    if (wrapper.ageVerificationPendingDialogDisplayCallbackCalled())
    {
      wrapper.displayDialog();
      device.startActivities();
      System.out.println("NATIVE isDialogStillDisplayed -> " + wrapper.isDialogStillDisplayed());
      device.touch("seek", "velteno_ageSeekBar", System.getProperty("age", "18"));
      device.touch("click", "velteno_acceptButton", null);
      device.await(200);
      System.out.println("NATIVE isDialogStillDisplayed -> " + wrapper.isDialogStillDisplayed());
      printFlags(wrapper);
    }
    wrapper.displayTermsOfService();
    wrapper.displayPrivacyPolicy();
    wrapper.displayEndUserLicenseAgreement();
    device.startActivities();
    device.stopServer();
  }

  private static void printFlags(TermsNDKWrapper wrapper)
  {
    System.out.println("NATIVE flags: pendingDialogDisplay=" + wrapper.ageVerificationPendingDialogDisplayCallbackCalled()
        + " criteriaMet=" + wrapper.ageVerificationCriteriaMetCallbackCalled()
        + " criteriaNotMet=" + wrapper.ageVerificationCriteriaNotMetCallbackCalled()
        + " countryIsRealNameSensitive=" + wrapper.countryIsRealNameSensitiveCallbackCalled());
  }
}
