/* Stand-in for Google Play Games (a sign-in service, not rebuilt). */
package com.google.android.gms.games;

public final class Games
{
  public static final Players Players = new Players();
}
