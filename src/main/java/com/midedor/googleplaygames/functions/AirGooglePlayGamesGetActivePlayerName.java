/*
 * Returns an object with the current player's name and ID, or null when no player is found.
 */
package com.midedor.googleplaygames.functions;

import air.com.luyt.TestFacebookAndroid.Extension;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

public class AirGooglePlayGamesGetActivePlayerName implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		
		// The helper must exist before the client is requested on the next line.
		Extension.context.createHelperIfNeeded(context.getActivity());
		Player p = Games.Players.getCurrentPlayer(Extension.context.getGoogleApiClient());
		FREObject objectToReturn = null;
		if (p != null) {
			try {
				objectToReturn = FREObject.newObject("Object", null);
				objectToReturn.setProperty("name", FREObject.newObject(p.getDisplayName()));
				objectToReturn.setProperty("ID", FREObject.newObject(p.getPlayerId()));
			} 
			catch (Exception e) {
				// If setting a property fails after the object was created, the partly filled
				// object is still returned.
				e.printStackTrace();
			}
		}
		return objectToReturn;
	
	}

}
