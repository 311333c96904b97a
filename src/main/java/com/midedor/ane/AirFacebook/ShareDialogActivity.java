package com.midedor.ane.AirFacebook;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

/**
 * Presents the Facebook status share dialog and reports its outcome to the game as a status event
 * whose code is the callback name handed in the extra extraPrefix + ".callback".
 */
public class ShareDialogActivity extends Activity implements DialogFactory {

	public static String extraPrefix = "com.midedor.ane.AirFacebook.ShareDialogActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String callback = getIntent().getStringExtra(extraPrefix + ".callback");
		FacebookDialog.PendingCall call = createDialog();
		String outcome = call.getResultCode() == RESULT_OK ? "SUCCESS" : "CANCELLED";
		AirFacebookExtension.context.dispatchStatusEventAsync(callback, outcome);
		finish();
	}

	@Override
	public FacebookDialog.PendingCall createDialog() {
		return new FacebookDialog.ShareDialogBuilder(this).build().present();
	}
}
