package air.com.luyt.TestFacebookAndroid;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * The Google Play device utilities extension. Its functions reach the context through the static field.
 */
public class Extension implements FREExtension {

	public static ExtensionContext context;

	@Override
	public void initialize() {
	}

	@Override
	public FREContext createContext(String contextType) {
		return context = new ExtensionContext();
	}

	@Override
	public void dispose() {
		context = null;
	}
}
