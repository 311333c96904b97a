/*
 * Keeps one string per app in a named preferences store under a single key, reading and writing it
 * through SharedPreferencesUtils with the context given at construction.
 */
package com.velteno.libterms.config;

import android.content.Context;

import com.velteno.libterms.utils.SharedPreferencesUtils;

/**
 * The key/value store shared with the app: holds the user's age compliance, "over" or "under".
 */
public class VeltenoSharedDataHandler {
	private static final String PREFERENCES_NAME = "Velteno-SharedValues";
	private static final String USER_AGE_COMPLIANCE = "userAgeCompliance";

	private final Context context;

	public VeltenoSharedDataHandler(Context context) {
		this.context = context;
	}

	public void setUserAgeCompliance(String userAgeCompliance) {
		SharedPreferencesUtils.setString(context, PREFERENCES_NAME, USER_AGE_COMPLIANCE, userAgeCompliance);
	}

	public String getUserAgeCompliance() {
		// The null passed here is what comes back when no compliance value has been stored yet.
		return SharedPreferencesUtils.getString(context, PREFERENCES_NAME, USER_AGE_COMPLIANCE, null);
	}
}
