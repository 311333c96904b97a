/*
 * Gives the AIR runtime an anonymous context with two functions: shareStatusDialog and
 * canPresentMessageDialog. The context is kept in a static field so ShareDialogActivity can
 * dispatch its status event through it. dispose clears that field.
 */
package com.midedor.ane.AirFacebook;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.midedor.ane.AirFacebook.functions.CanPresentMessageDialogFunction;
import com.midedor.ane.AirFacebook.functions.ShareStatusDialogFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The Facebook extension. The share screen reports back through the static context.
 */
public class AirFacebookExtension implements FREExtension {

	public static FREContext context;

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		// Each createContext call replaces the static field, so only the latest context receives
		// share outcomes.
		return context = new FREContext() {
			@Override
			public Map<String, FREFunction> getFunctions() {
				Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
				functions.put("shareStatusDialog", new ShareStatusDialogFunction());
				functions.put("canPresentMessageDialog", new CanPresentMessageDialogFunction());
				return functions;
			}

			@Override
			public void dispose() {
			}
		};
	}

	@Override
	public void dispose() {
		context = null;
	}
}
