/* Stand-in for Google Play services' GoogleApiClient (a sign-in service, not rebuilt):
 * connects only when Games.Players has an account to sign in. */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.games.Games;

public class GoogleApiClient
{
  private final Context context;
  private boolean connected;

  public GoogleApiClient(Context context)
  {
    this.context = context;
  }

  public void connect()
  {
    connected = Games.Players.getSignedInPlayer() != null;
  }

  public boolean isConnected()
  {
    return connected;
  }
}
