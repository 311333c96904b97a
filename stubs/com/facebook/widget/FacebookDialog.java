/* Stand-in for the Facebook SDK's FacebookDialog (a sign-in and sharing service, not rebuilt):
 * no Facebook app is on the device, so every presented dialog ends cancelled. */
package com.facebook.widget;

import android.app.Activity;

public class FacebookDialog
{
  public PendingCall present()
  {
    return new PendingCall(Activity.RESULT_CANCELED);
  }

  public static class ShareDialogBuilder
  {
    public ShareDialogBuilder(Activity activity)
    {
    }

    public FacebookDialog build()
    {
      return new FacebookDialog();
    }
  }

  public static class PendingCall
  {
    private final int resultCode;

    PendingCall(int resultCode)
    {
      this.resultCode = resultCode;
    }

    public int getResultCode()
    {
      return resultCode;
    }
  }
}
