/*
 * Supplies the native functions the AIR runtime can call, and holds state they share: one Play
 * Games client, made on first request and kept for the context's life, and the device id read from
 * secure settings. SignInActivity reaches this context through Extension.context to create and
 * connect the client, and isSignedIn reports that client's connection.
 */
package air.com.luyt.TestFacebookAndroid;

import air.com.coolfishgames.ironforce.RemoveNotification;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.google.android.gms.common.api.GoogleApiClient;
import com.midedor.googleplaygames.functions.AirGooglePlayGamesGetActivePlayerName;
import com.midedor.googleplaygames.functions.AirGooglePlayStartAtLaunch;
import com.midedor.googleplaygames.functions.GetAppNameFunction;
import com.midedor.googleplaygames.functions.GetBuildModel;
import com.midedor.googleplaygames.functions.GetCPUNumber;
import com.midedor.googleplaygames.functions.GetCurrentNetWorkTypeFunction;
import com.midedor.googleplaygames.functions.GetDeviceID;
import com.midedor.googleplaygames.functions.GetMacAddressFunction;
import com.midedor.googleplaygames.functions.GetVersionNameFunction;
import com.midedor.googleplaygames.functions.GooglePlayIsLogin;
import com.midedor.googleplaygames.functions.ShowMessageBox;

import java.util.HashMap;
import java.util.Map;

/**
 * Context of the Google Play device utilities: keeps the sign-in client and the device id.
 * Each function is registered under its class name.
 */
public class ExtensionContext extends FREContext {

	/**
	 * Tag for the debug lines logEvent writes to logcat.
	 */
	private static final String LOG_TAG = "googleplayane";

	private GoogleApiClient googleApiClient;
	private String udid;

	public static void logEvent(String event) {
		Log.d(LOG_TAG, event);
	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map is built on every call, with a fresh instance of each function. The keys are
		// the names the ActionScript side passes when it calls a function, so renaming a key
		// breaks that caller.
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("AirGooglePlayStartAtLaunch", new AirGooglePlayStartAtLaunch());
		functions.put("AirGooglePlayGamesGetActivePlayerName", new AirGooglePlayGamesGetActivePlayerName());
		functions.put("GooglePlayIsLogin", new GooglePlayIsLogin());
		functions.put("GetDeviceID", new GetDeviceID());
		functions.put("GetBuildModel", new GetBuildModel());
		functions.put("GetAppNameFunction", new GetAppNameFunction());
		functions.put("GetVersionNameFunction", new GetVersionNameFunction());
		functions.put("GetCPUNumber", new GetCPUNumber());
		functions.put("GetCurrentNetWorkTypeFunction", new GetCurrentNetWorkTypeFunction());
		functions.put("GetMacAddressFunction", new GetMacAddressFunction());
		functions.put("ShowMessageBox", new ShowMessageBox());
		functions.put("RemoveNotification", new RemoveNotification());
		return functions;
	}

	@Override
	public void dispose() {
	}

	/** Creates the Play Games client once, for the first activity that asks. */
	public void createHelperIfNeeded(Activity activity) {
		// Only the first activity is kept. Later calls leave the existing client as it is,
		// whichever activity they pass.
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient(activity);
		}
	}

	public GoogleApiClient getGoogleApiClient() {
		return googleApiClient;
	}

	public boolean isSignedIn() {
		// Returns false before createHelperIfNeeded has run, so callers need not check the client
		// for null first.
		return googleApiClient != null && googleApiClient.isConnected();
	}

	/** Keeps the device's ANDROID_ID as its id. */
	public void initUDID() {
		// Needs getActivity() to return the runtime's activity, so this works only once the
		// context is attached to it. Until this runs, getUDID returns null.
		udid = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getUDID() {
		return udid;
	}

	public String getBuildModel() {
		return Build.MODEL;
	}
}
