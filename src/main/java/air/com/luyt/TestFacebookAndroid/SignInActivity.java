package air.com.luyt.TestFacebookAndroid;

import android.app.Activity;
import android.os.Bundle;

/**
 * Runs the Play Games sign-in for the game when started with "shouldStartSignInFlow", then closes.
 */
public class SignInActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("shouldStartSignInFlow", false)) {
			Extension.context.createHelperIfNeeded(this);
			Extension.context.getGoogleApiClient().connect();
		}
		finish();
	}
}
