/* Stand-in for Google Play Games' Players (a sign-in service, not rebuilt): nobody is signed in
 * unless an account is set with setSignedInPlayer. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players
{
  private Player signedInPlayer;

  public Player getCurrentPlayer(GoogleApiClient client)
  {
    return client.isConnected() ? signedInPlayer : null;
  }

  public Player getSignedInPlayer()
  {
    return signedInPlayer;
  }

  /** The account the sign-in would connect, or null for none. */
  public void setSignedInPlayer(Player player)
  {
    signedInPlayer = player;
  }
}
