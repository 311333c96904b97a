/*
 * Exposes one native function, setSendEventsOnPause, through an anonymous context. Unlike the
 * other extensions, this one does not store its context, and its initialize and dispose do
 * nothing.
 */
package com.midedor.flurry;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The Flurry extension.
 */
public class FlurryExtension implements FREExtension {

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		return new FREContext() {
			@Override
			public Map<String, FREFunction> getFunctions() {
				Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
				functions.put("setSendEventsOnPause", new SetSendEventsOnPauseFunction());
				return functions;
			}

			@Override
			public void dispose() {
			}
		};
	}

	@Override
	public void dispose() {
	}
}
